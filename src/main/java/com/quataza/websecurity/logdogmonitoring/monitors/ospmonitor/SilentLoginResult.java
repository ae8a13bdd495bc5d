package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

/**
 * consts for the results of the silent login process
 */
public enum SilentLoginResult
{
	/**
	 * Outcomes of the silent login process; NOT_STARTED means no attempt was made.
	 */
	SUCCESS,
	FAILURE_2FA,
	FAILURE_NO_PASSWORD_LOGIN,
	FAILURE_GENERAL,
	NOT_STARTED,
	STOPPED_ON_VISIBLE_UI,
}
