/*
 * Holds two mutable flags, one for an error while acquiring data and one for session expiry, and
 * both start as false.
 */
package com.quataza.monitor.monitors.daa;

public class BasicDaaStatus implements IDaa$IStatus {
	private boolean mHadErrorsAcquiringData;
	private boolean mIsSessionExpired;
	
	// Set default values.
	public BasicDaaStatus() {
		mIsSessionExpired = false;
		mHadErrorsAcquiringData = false;
	}
	
	/**
	 * Returns only the last value set, so earlier errors are not kept.
	 */
	public boolean hadErrorsAcquiringData() {
		return mHadErrorsAcquiringData;
	}
	
	public boolean isSessionExpired() {
		return mIsSessionExpired;
	}

	public void setHadErrorsAcquiringData(boolean mHadErrorsAcquiringData) {
		this.mHadErrorsAcquiringData = mHadErrorsAcquiringData;
	}

	public void setIsSessionExpired(boolean mIsSessionExpired) {
		this.mIsSessionExpired = mIsSessionExpired;
	}

}
