package com.quataza.monitor.monitors.ospmonitor;

/**
 * an enumeration of all the possible results of silent login.
 * SUCCESS - returned when logged in successfully. 
 * FAILURE_GENERAL - returned when the login failed due to some problem
 *                   that's not related to Two-Factor-Authentication.
 * FAILURE_2FA - returned when the failure to login is related
 *               to Two-Factor-Authentication.
 */
public enum IOspHttpConnection$SilentLoginResult {
	/**
	 * Declaration order defines ordinal(); reordering changes any value stored by ordinal.
	 */
	SUCCESS,
	FAILURE_2FA,
	FAILURE_GENERAL,

}
