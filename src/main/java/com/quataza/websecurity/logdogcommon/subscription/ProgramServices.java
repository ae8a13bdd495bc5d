/*
 * Gson model of the services a program grants: ad removal, an accounts-plus flag, authorization
 * and a monitor allowance.
 */
package com.quataza.websecurity.logdogcommon.subscription;

import com.google.gson.annotations.SerializedName;

public class ProgramServices {
  @SerializedName("no_ads")
  private boolean noAds;
  @SerializedName("accounts_plus")
  private boolean accountsPlus;
  @SerializedName("monitors_count")
  private int monitorsCount;
  @SerializedName("authorized")
  private boolean authorized;

  public boolean hasNoAds() {
    return noAds;
  }

  public boolean hasAccountsPlus() {
    return accountsPlus;
  }

  public int getMonitorsCount() {
    return monitorsCount;
  }

  public boolean isAuthorized() {
    return authorized;
  }

  /**
   * A monitors_count of -1 means unlimited; any other value, 0 included, is a finite cap.
   */
  public boolean hasUnlimitedMonitors() {
    return monitorsCount == -1;
  }
}
