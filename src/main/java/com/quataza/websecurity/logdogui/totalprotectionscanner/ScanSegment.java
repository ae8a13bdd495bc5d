/*
 * Holds one dial wedge's monitor category, its icon label and the colours used before and after
 * completion; TotalProtectionScannerView reads these public fields directly when drawing.
 */
package com.quataza.websecurity.logdogui.totalprotectionscanner;

import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;

public class ScanSegment {
    public ScanSegment(AvailableMonitor.MonitorCategory category, String label, int color, int completedColor) {
        this.category = category;
        this.label = label;
        this.color = color;
        this.completedColor = completedColor;
    }
    public AvailableMonitor.MonitorCategory category;
    public String label;
    public int color;
    public int completedColor;
}
