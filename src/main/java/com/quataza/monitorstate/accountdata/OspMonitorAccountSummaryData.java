/*
 * Keeps one account's monitoring summary: its alerts, frequent locations, frequent devices, last
 * activity and session count, all filled from a JSON object by setAccountSummaryData. Alerts are
 * merged across refreshes, so alerts already held keep their local dismissed, ignored and handled
 * flags, while locations and devices are replaced on each refresh. setAlertHandle sends a handling
 * reason to one of four helpers, and each of them sets those flags and then re-sorts the alerts
 * with OspAlertComparator. getHighestSeverityAlert and getMonitorActiveAlerts read the same three
 * flags to decide which alerts still count as open.
 */
package com.quataza.monitorstate.accountdata;

import android.text.TextUtils;

import com.google.a.a.b_2;
import com.quataza.util.HashUtils;
import com.quataza.util.JsonHelper;
import com.quataza.monitorstate.MonitorStateManager.AlertHandleReason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorAccountSummaryData implements IAccountSummary {

	/**
	 * Alerts survive from one refresh to the next. The list is re-sorted by OspAlertComparator
	 * after each merge and each change to an alert's flags.
	 */
	@b_2(a = "alerts")
	private List<OspMonitorAlertData> alerts = Collections.synchronizedList(new ArrayList<OspMonitorAlertData>());

	@b_2(a = "locations")
	private ArrayList<OspMonitorLocationData> locations = new ArrayList<OspMonitorLocationData>();

	@b_2(a = "devices")
	private ArrayList<OspMonitorDeviceData> devices = new ArrayList<OspMonitorDeviceData>();
	
	@b_2(a = "last_activity")
	private OspMonitorLastActivityData ospMonitorLastActivityData = new OspMonitorLastActivityData();
	
	@b_2(a = "sessions_count")
	private int mSessionsCount = 0;

	/**
	 * Each step reads its own key: "alerts", "frequent_locations", "frequent_devices",
	 * "last_activity" and "session_count_total". A JSONException raised in this block skips every
	 * step after it, and the fields already set keep their new values.
	 */
	public void setAccountSummaryData(JSONObject json) {
		try {
			setAlerts(JsonHelper.getJSONArray(json, "alerts"));
			setLocations(JsonHelper.getJSONArray(json, "frequent_locations"));
			setDevices(JsonHelper.getJSONArray(json, "frequent_devices"));
			final JSONObject jsonLastActivity = JsonHelper.getJSONObject(json, "last_activity");
			ospMonitorLastActivityData.setLastActivityData(jsonLastActivity);
			
			Integer sessionCount = JsonHelper.getInteger(json, "session_count_total");
			// A missing count resets the field to 0 instead of keeping the previous value.
			if(sessionCount != null) {
				mSessionsCount = sessionCount.intValue();
			}
			else {
				mSessionsCount= 0;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null array leaves the held alerts unchanged. Incoming alerts whose id is already held are
	 * skipped, and held alerts missing from the array are never removed. For example, held [A
	 * dismissed] plus incoming [A, B] gives [A still dismissed, B]. A repeated id inside one array
	 * keeps only its first copy.
	 */
	private void setAlerts(JSONArray jsonArray) {
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); ++i) {
					final OspMonitorAlertData alert = new OspMonitorAlertData(jsonArray.getJSONObject(i));
					final IMonitorAlertData existingAlert = getAlert(alert.mId);
					if (existingAlert == null) { // we are not already holding a
												    // copy of this alert (and
												    // the variable modifications
												    // made to it)
						alerts.add(alert);
					}
				}
				// Sorting after the merge puts newly added open alerts ahead of any done ones.
				Collections.sort(alerts, new OspAlertComparator());
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing happens before parsing, so a JSONException partway through leaves only the entries
	 * read so far.
	 */
	private void setLocations(JSONArray jsonArray) {
		if (jsonArray != null) {
			try {
				locations.clear();
				for (int i = 0; i < jsonArray.length(); ++i) {
					final OspMonitorLocationData location = new OspMonitorLocationData(jsonArray.getJSONObject(i));
					locations.add(location);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works like setLocations: a null array keeps the old devices, and any other array replaces
	 * them.
	 */
	private void setDevices(JSONArray jsonArray) {
		if (jsonArray != null) {
			try {
				devices.clear();
				for (int i = 0; i < jsonArray.length(); ++i) {
					final OspMonitorDeviceData location = new OspMonitorDeviceData(jsonArray.getJSONObject(i));
					devices.add(location);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getSessionsCount() {
		return mSessionsCount;
	}

	@Override
	public List<OspMonitorAlertData> getAlerts() {
		return alerts;
	}

	@Override
	public MonitorAlertSeverity getHighestSeverityAlert() {
		MonitorAlertSeverity severity = MonitorAlertSeverity.NONE;
		if (alerts.size() != 0) {
			severity = MonitorAlertSeverity.WARNING;
			for (OspMonitorAlertData alert : alerts) {
				if (alert.mDismissed == false && alert.mIgnored == false && alert.mHandled == false) {
					if (TextUtils.equals(alert.mSeverity, "alert")) {
						severity = MonitorAlertSeverity.ALERT;
						break;
					}
				}
			}
		}
		return severity;
	}

	@Override
	public IMonitorAlertData getAlert(String alertId) {
		IMonitorAlertData theAlert = null;
		for (OspMonitorAlertData alert : alerts) {
			if (TextUtils.equals(alertId, alert.mId)) {
				theAlert = alert;
				break;
			}
		}
		return theAlert;
	}

	@Override
	public int getMonitorActiveAlerts() {
		int count = 0;
		if (alerts != null) {
			for (OspMonitorAlertData alert : alerts) {
				if(alert.mDismissed == false && alert.mIgnored == false && alert.mHandled == false) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the field itself, so changes made by a caller show up in this object.
	 */
	public ArrayList<OspMonitorDeviceData> getDevices() {
		return devices;
	}

	public ArrayList<OspMonitorLocationData> getLocations() {
		return locations;
	}
	
	public OspMonitorLastActivityData getLastActivityData(){
		return ospMonitorLastActivityData;
	}
	
	 /**
	  * Because && binds tighter than ||, an alert whose time doesn't parse is marked handled
	  * whatever its type. Otherwise an alert is marked only when alertDate.getTime() <= date and
	  * its type is not "third_party_app". For example, a "login" alert at or before date is
	  * handled, but a "third_party_app" alert at the same time is left alone.
	  */
	 private void updateMonitorHandledAlerts(long date) {
        for (int i = 0; i < alerts.size(); i++) {
            final Date alertDate = HashUtils.parseDate(alerts.get(i).mTimeString);
            if (null == alertDate || alertDate.getTime() <= date && false == TextUtils.equals(alerts.get(i).mType, "third_party_app")) {
                alerts.get(i).setAlertHandled();
            }
        }
        Collections.sort(alerts, new OspAlertComparator());
    }
    
    /**
     * This is the mirror of updateMonitorHandledAlerts: it marks "third_party_app" alerts whose
     * time is at or before date. Any alert whose time doesn't parse is marked here too.
     */
    private void updateMonitorThirdPartyAlerts(long date) {
        for (int i = 0; i < alerts.size(); i++) {
            Date d = HashUtils.parseDate(alerts.get(i).mTimeString);
            if (null == d || (d.getTime() <= date && TextUtils.equals(alerts.get(i).mType, "third_party_app"))) {
                alerts.get(i).setAlertHandled();
            }
        }
        Collections.sort(alerts, new OspAlertComparator());
    }
    
    /**
     * Only the first alert with a matching id is changed. When no id matches, nothing is flagged
     * and the list is not re-sorted.
     */
    private void setAlertDismissed(String id) {
        for (int i = 0; i < alerts.size(); i++) {
            if (TextUtils.equals(alerts.get(i).mId, id)) {
                alerts.get(i).setAlertDismissed();
                Collections.sort(alerts, new OspAlertComparator());
                break;
            }
        }
    }
    
    private void setIgnoredAlert(String id) {
        for (int i = 0; i < alerts.size(); i++) {
            if (TextUtils.equals(alerts.get(i).mId, id)) {
                alerts.get(i).setAlertIgnored();
                Collections.sort(alerts, new OspAlertComparator());
                break;
            }
        }
    }

    @Override
    public void setAlertHandle(String alertId, AlertHandleReason reason, long timeOfManageActionInSecs) {
        if (reason == AlertHandleReason.CHANGED_PASSWORD) {
            updateMonitorHandledAlerts(timeOfManageActionInSecs);
        }
        else if (reason == AlertHandleReason.MANAGE_APP) {
            updateMonitorThirdPartyAlerts(timeOfManageActionInSecs);
        }
        else if (reason == AlertHandleReason.DISMISSED) {
            setAlertDismissed(alertId);
        }
        else if (reason == AlertHandleReason.IGNORED) {
            setIgnoredAlert(alertId);
        }
    }

	/**
	 * Order: open alerts first, then "alert" before "warning" before other severities, then newest
	 * first. Two done alerts compare as 0. Equal times compare as 0.
	 */
	public class OspAlertComparator implements Comparator<OspMonitorAlertData> {

		/**
		 * Any other value, including null, ranks 2 and sorts after "warning".
		 */
		private int severityRank(String severity) {
			if (TextUtils.equals(severity, "alert")) {
				return 0;
			}
			if (TextUtils.equals(severity, "warning")) {
				return 1;
			}
			return 2;
		}

		@Override
		public int compare(OspMonitorAlertData lhs, OspMonitorAlertData rhs) {
			int retval = 0;
			boolean lDone = (lhs.mHandled || lhs.mDismissed || lhs.mIgnored);
			boolean rDone = (rhs.mHandled || rhs.mDismissed || rhs.mIgnored);
			// not done items come first
			if (lDone == false && rDone == true) {
				retval = -1;
			}
			else if (lDone == true && rDone == false) {
				retval = 1;
			}
			else // both done or both not done
			{
				// sort by severity, "alert" comes first, if same severity then
				// sort by time with latest coming first
				if (lDone == false && rDone == false) {
					if (severityRank(lhs.mSeverity) < severityRank(rhs.mSeverity)) {
						retval = -1;
					}
					else if (severityRank(lhs.mSeverity) > severityRank(rhs.mSeverity)) {
						retval = 1;
					}
					else {
						final Date lDate = HashUtils.parseDate(lhs.mTimeString);
						final Date rDate = HashUtils.parseDate(rhs.mTimeString);
						// Among open alerts of the same rank, an alert whose time doesn't parse
						// sorts after one whose time does.
						if (lDate == null && rDate == null) {
							retval = 0;
						}
						else if (lDate == null) {
							retval = 1;
						}
						else if (rDate == null) {
							retval = -1;
						}
						else if (lDate.getTime() > rDate.getTime()) {
							retval = -1;
						}
						else if (lDate.getTime() < rDate.getTime()) {
							retval = 1;
						}
					}
				}
			}
			return retval;
		}
	}
}
