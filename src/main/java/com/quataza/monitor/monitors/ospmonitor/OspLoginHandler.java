/*
 * Keeps the DAA container and the login-done listener passed to its constructor.
 */
package com.quataza.monitor.monitors.ospmonitor;

import com.quataza.monitor.monitors.daa.IDaaContainer;

public class OspLoginHandler implements IOspLoginHandler {
	private IDaaContainer mContainer;
	private IOspLoginHandler$OnOspLoginDoneListener mOnOspLoginDoneListener;

	/**
	 * Neither argument is checked for null.
	 */
	public OspLoginHandler(IDaaContainer container, IOspLoginHandler$OnOspLoginDoneListener onOspLoginDoneListener) {

		mContainer = container;
		mOnOspLoginDoneListener = onOspLoginDoneListener;
	}

}
