/*
 * Title and subtitle for one row drawn by SummaryGenericDataListLayout.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary;

public class DataListItem
{
    public String title;
    public String subtitle;
}
