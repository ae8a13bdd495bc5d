/*
 * Tells DiffUtil how to match two MonitorResult lists. Entries are the same item when their
 * monitor name and account id are equal, and they need rebinding when risk level, priority, title
 * or details differ. A null list counts as empty.
 */
package com.quataza.websecurity.logdogui.scanresult;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.quataza.websecurity.logdogui.scanresults.model.MonitorResult;

import java.util.List;

public class ScanResultDiffCallback extends DiffUtil.Callback {

    private List<MonitorResult> oldList;
    private List<MonitorResult> newList;

    public ScanResultDiffCallback(List<MonitorResult> oldItems, List<MonitorResult> newItems) {
        this.oldList = oldItems;
        this.newList = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int i, int i1) {
        MonitorResult oldItem = oldList.get(i);
        MonitorResult newItem = newList.get(i1);
        // TextUtils.equals treats two nulls as equal. So aggregate entries with a null account id,
        // such as the single data-breaches item, match on name alone.
        return TextUtils.equals(oldItem.getMonitorName(), newItem.getMonitorName())
                && TextUtils.equals(oldItem.getAccountId(), newItem.getAccountId());

    }

    @Override
    public boolean areContentsTheSame(int i, int j) {
        MonitorResult oldLink = oldList.get(i);
        MonitorResult newLink = newList.get(j);

        // Category is not compared. Only these four fields decide whether a row is redrawn.
        if (oldLink.getRiskLevel() != newLink.getRiskLevel()) {
            return false;
        }

        if (oldLink.getPriority() != newLink.getPriority()) {
            return false;
        }

        if (!TextUtils.equals(newLink.getTitle(), oldLink.getTitle())) {
            return false;
        }

        if (!TextUtils.equals(newLink.getDetails(), oldLink.getDetails())) {
            return false;
        }
        return true;
    }
}
