/*
 * Single shared referral manager that registers itself with DataSyncManager under the
 * "referral_program" key when first built, and owns its own encrypted preference store.
 */
package com.quataza.websecurity.logdogcommon.referral;

import com.quataza.websecurity.logdogcommon.datasync.DataChangeListener;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReferralManager implements DataChangeListener {

  public static int referralLimit = 3;
  private static ReferralManager instance = null;

  private ReferralPrefs prefs = new ReferralPrefs();
  private ArrayList<Object> referrals = new ArrayList<>();

  /**
   * The first call builds the instance, which registers the listener; every later call returns
   * that same object.
   */
  public static ReferralManager getInstance() {
    if (instance == null) {
      instance = new ReferralManager();
    }
    return instance;
  }

  /**
   * Registration lives here, so it happens once per instance.
   */
  private ReferralManager() {
    DataSyncManager.getInstance().addListener(this, "referral_program");
  }

  @Override
  public void dataChanged(JSONObject data) {
  }
}
