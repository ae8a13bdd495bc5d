/*
 * Runs DeviceDataSender on the IntentService worker thread each time the service is started,
 * either by serviceSendDeviceData or by the repeating alarm.
 */
package com.quataza.monitor.monitors.devicedatadaa;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.quataza.network.requests.DeviceDataSender;

public class DeviceDataService extends IntentService {

	public static void serviceSendDeviceData(Context context) {
		Intent cardService = new Intent(context, DeviceDataService.class);
		context.startService(cardService);
	}

	public DeviceDataService() {
		super("DeviceDataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new DeviceDataSender(getApplicationContext()).send();
	}

}
