/*
 * Item animator for the scan result list: added rows slide in from the left, and removed rows are
 * first restyled to their fixed look, then slide off to the right after an extra 2000 ms delay.
 * Both directions use a DecelerateInterpolator with factor 3, stored in the inherited interpolator
 * field.
 */
package com.quataza.websecurity.logdogui.scanresult;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.animator.BaseItemAnimator;

public class SlideItemAnimator extends BaseItemAnimator {

    public SlideItemAnimator() {
        interpolator = new DecelerateInterpolator(3.f);
    }

    // keeps the item in its fixed state on screen before it slides out
    @Override
    protected long getRemoveDelay(RecyclerView.ViewHolder holder) {
        return super.getRemoveDelay(holder) + 2000;
    }

    @Override
    protected void animateRemove(RecyclerView.ViewHolder holder) {
        // The cast limits this animator to lists whose holders are
        // ScanResultAdapter.ScanResultViewHolder.
        ScanResultAdapter.ScanResultViewHolder scanHolder = (ScanResultAdapter.ScanResultViewHolder) holder;

        // Moving by the full screen width takes the row completely off screen.
        int width = ViewUtils.getScreenWidth(scanHolder.itemView.getContext());
        int color = UiContext.getInstance().getContext().getResources().getColor(AppResources.Color2.scan_result_screen_item_title_color_after_fixed);

        // The row is restyled before the slide starts, so it shows the fixed title, details and
        // color for the whole remove delay.
        scanHolder.logoBackgroundView.setBackgroundColor(color);
        scanHolder.bellView.setVisibility(View.GONE);

        scanHolder.titleView.setTextColor(color);
        scanHolder.titleView.setText(scanHolder.fixedTitle);

        scanHolder.detailsView.setTextColor(color);
        scanHolder.detailsView.setText(scanHolder.fixedDetails);

        scanHolder.actionButtonView.setVisibility(View.GONE);

        ViewCompat.animate(scanHolder.itemView)
                .translationX(width)
                .setDuration(getRemoveDuration())
                .setInterpolator(interpolator)
                .setListener(new RemoveAnimatorListener(scanHolder))
                .setStartDelay(getRemoveDelay(scanHolder))
                .start();
    }

    @Override
    protected void prepareForAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Places the row one root-view width to the left, so animateAdd slides it from off screen
        // back to 0.
        ViewCompat.setTranslationX(view, -view.getRootView().getWidth());
    }

    @Override
    protected void animateAdd(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .translationX(0)
                .setDuration(getAddDuration())
                .setInterpolator(interpolator)
                .setListener(new AddAnimatorListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start();
    }
}
