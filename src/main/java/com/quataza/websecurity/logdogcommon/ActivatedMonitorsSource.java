/*
 * Declares a source of activated monitor names as a list and a name-to-count map.
 */
package com.quataza.websecurity.logdogcommon;

import java.util.HashMap;
import java.util.List;

public interface ActivatedMonitorsSource {

    List<String> getActivatedMonitorNamesSortedByTime();

    HashMap<String, Integer> getActivatedMonitorsCountSortedByName();
}
