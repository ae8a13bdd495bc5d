/*
 * Stores, reads and clears OSP credentials by account ID; OspCredentialsPref implements it with
 * preferences.
 */
package com.quataza.monitor.monitors.ospmonitor;

import com.quataza.monitor.monitors.ICredentials;

public interface IOspCredentials extends ICredentials {

	public OspCredentials getCredentials(String accountID);
	public void setCredentials(String accountID, OspCredentials cc);
	public void clearCredentials(String accountID);

}
