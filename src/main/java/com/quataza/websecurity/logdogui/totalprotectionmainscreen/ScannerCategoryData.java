package com.quataza.websecurity.logdogui.totalprotectionmainscreen;

import android.graphics.Point;

import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;

import java.util.ArrayList;

/**
 * A data object that holds the needed values to build a category details panel based on the scan's
 * result, e.g. risky monitor results count, name of the category, and the categories breakdown titles
 * with risk levels symbols.
 */
public class ScannerCategoryData {
    public ArrayList<String> details;
    public String title;
    public int count;
    public AvailableMonitor.MonitorCategory category;
    public Point badgePoint;

    /**
     * count is the number of risky results, and details holds one marked line per result in the
     * category.
     */
    public ScannerCategoryData(AvailableMonitor.MonitorCategory category, String title, int count, ArrayList<String> details, Point badgePoint) {
        this.title = title;
        this.count = count;
        this.details = details;
        this.badgePoint = badgePoint;
        this.category = category;
    }
}
