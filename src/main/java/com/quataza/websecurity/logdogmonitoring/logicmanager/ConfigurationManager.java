/*
 * Holds the per-service configuration lists that drive monitoring logic and keeps them in
 * monitoring preferences. The constructor loads every list from preferences. fetchConfigurations
 * sends the stored hash revision to the server on a background task; if the reply says an update
 * is needed, updateConfigurations checks the signature, clears and refills every list from the
 * payload, saves them back and stores the new hash. Lookups normalize each stored service name
 * before comparing it with the caller's name, so callers must pass an already-normalized name.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.SignatureVerifier;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic.AcquireLogicConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin.ServiceConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.content.WebContentConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.WebViewConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.monitoringconfig.MonitoringConfigRequest;
import com.quataza.websecurity.logdogmonitoring.logicmanager.settings.WebSettingsConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin.SilentLoginConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.thirdparty.ThirdPartyAppsConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManager {

	/**
	 * Each list is keyed in preferences by its own string; the same key literals appear in
	 * updateConfigurations and loadConfigurations and must stay identical.
	 */
	private ArrayList<LoginConfig> loginConfigs;
	private ArrayList<AcquireLogicConfig> acquireConfigs;
	private ArrayList<SilentLoginConfig> silentLoginConfigs;
	private ArrayList<ThirdPartyAppsConfig> thirdPartyConfigs;
	private ArrayList<ServiceConfig> changePasswordConfigs;
	private ArrayList<WebViewConfig> killSessionsConfigs;
	private ArrayList<WebSettingsConfig> monitorSettingsConfigs;
	private ArrayList<WebContentConfig> contentConfigs;

	public ConfigurationManager() {
		super();
		// Loading happens in the constructor, so every lookup list is non-null from then on: an
		// empty preference yields an empty list.
		this.loadConfigurations();
	}

	/**
	 * Returns the first match in list order, or null; only the stored name is normalized, not the
	 * argument.
	 */
	public synchronized ThirdPartyAppsConfig getThirdPartyConfig(String serviceName) {
		for (ThirdPartyAppsConfig current : thirdPartyConfigs) {
			if (TextUtils.equals(Providers.normalizeProvider(current.getServiceName()), serviceName)) {
				return current;
			}
		}

		return null;
	}

	public synchronized LoginConfig getLoginConfig(String serviceName) {

		for (LoginConfig current : loginConfigs) {
			if (TextUtils.equals(Providers.normalizeProvider(current.getServiceName()), serviceName)) {
				return current;
			}
		}

		return null;
	}

	public synchronized WebViewConfig getKillSessionsConfig(String serviceName) {
		for (WebViewConfig current : killSessionsConfigs) {
			if (TextUtils.equals(Providers.normalizeProvider(current.getServiceName()), serviceName)) {
				return current;
			}
		}

		return null;
	}

	public synchronized SilentLoginConfig getSilentLoginConfig(String serviceName) {
		for (SilentLoginConfig current : silentLoginConfigs) {
			if (TextUtils.equals(Providers.normalizeProvider(current.getServiceName()), serviceName)) {
				return current;
			}
		}

		return null;
	}

	/**
	 * Unlike the single-result lookups, this collects every match, and returns an empty list when
	 * there are none.
	 */
	public synchronized ArrayList<AcquireLogicConfig> getAcquireConfigs(String serviceName) {
		ArrayList<AcquireLogicConfig> result = new ArrayList<>();

		for (AcquireLogicConfig current : acquireConfigs) {
			if (TextUtils.equals(Providers.normalizeProvider(current.getServiceName()), serviceName)) {
				result.add(current);
			}
		}

		return result;
	}

	/**
	 * This lookup and the two below are not synchronized, unlike the methods above.
	 */
	public ServiceConfig getChangePasswordConfig(String serviceName) {
		for (ServiceConfig current : this.changePasswordConfigs) {
			if (TextUtils.equals(Providers.normalizeProvider(current.getServiceName()), serviceName)) {
				return current;
			}
		}

		return null;
	}

	public WebContentConfig getContentConfig(String serviceName) {
		for (WebContentConfig current : this.contentConfigs) {
			if (TextUtils.equals(Providers.normalizeProvider(current.getServiceName()), serviceName)) {
				return current;
			}
		}

		return null;
	}
	
	/**
	 * Both the service name and the settings type must match; a null settingsType matches only a
	 * config whose type is also null.
	 */
	public WebSettingsConfig getMonitorSettingsConfig(String serviceName, String settingsType) {
		for (WebSettingsConfig current : this.monitorSettingsConfigs) {
			if (
					TextUtils.equals(Providers.normalizeProvider(current.getServiceName()), serviceName) && 
					TextUtils.equals(settingsType, current.getSettingsType())) {
				return current;
			}
		}

		return null;
	}

	/**
	 * Returns false when the payload is missing its configuration string or signature, or the
	 * signature does not verify; in those cases the lists are left untouched. Returns true after a
	 * full replace.
	 */
	public synchronized boolean updateConfigurations(JSONObject jsonObject) {
		boolean result = true;

		try {
			Gson gson = new Gson();
			String configurationString = JsonUtils.getStringOrNull(jsonObject, "configuration_string");
			String signature = JsonUtils.getStringOrNull(jsonObject, "signature");
			String hash = JsonUtils.getStringOrNull(jsonObject, "configuration_hash_revision");
			
			// The configuration string is checked against its signature before anything is
			// cleared.
			if (TextUtils.isEmpty(configurationString) || TextUtils.isEmpty(signature) || (!SignatureVerifier.verifySignature(configurationString, signature))) {
				return false;
			}
			
			// Every list is cleared before parsing, so the update is a full replace; a service
			// absent from the new payload loses its config.
			loginConfigs.clear();
			acquireConfigs.clear();
			silentLoginConfigs.clear();
			thirdPartyConfigs.clear();
			this.changePasswordConfigs.clear();
			this.killSessionsConfigs.clear();
			this.monitorSettingsConfigs.clear();
			this.contentConfigs.clear();

			// The configuration string is itself a JSON array, and each element can carry any mix
			// of the eight config keys.
			JSONArray jsonArray = new JSONArray(configurationString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject current = jsonArray.getJSONObject(i);

				// The first three keys hold arrays of configs, and the other five hold a single
				// object per element.
				this.addConfigsFromArray(this.acquireConfigs, current, "http_client_daa_config", AcquireLogicConfig.class);
				this.addConfigsFromArray(this.monitorSettingsConfigs, current, "monitor_manage_settings_config", WebSettingsConfig.class);
				this.addConfigsFromArray(this.contentConfigs, current, "monitor_manage_content_config", WebContentConfig.class);
				this.addConfigFromObject(this.thirdPartyConfigs, current, "monitor_manage_third_party_config", ThirdPartyAppsConfig.class);
				this.addConfigFromObject(this.loginConfigs, current, "http_web_view_login_config", LoginConfig.class);
				this.addConfigFromObject(this.silentLoginConfigs, current, "monitor_silent_login_config", SilentLoginConfig.class);
				this.addConfigFromObject(this.changePasswordConfigs, current, "monitor_change_password_config", ServiceConfig.class);
				this.addConfigFromObject(this.killSessionsConfigs, current, "monitor_kill_sessions_config", WebViewConfig.class);
			}

			// Persisting happens only after every element has parsed, so a JSONException above
			// skips all saves and preferences keep the previous copy, while the in-memory lists
			// keep whatever was added before the failure.
			this.saveConfigList(this.thirdPartyConfigs, "monitors_manage_third_party_apps_configuration_data", new TypeToken<ArrayList<ThirdPartyAppsConfig>>() {
			}.getType());
			this.saveConfigList(this.loginConfigs, "monitors_login_configuration_data", new TypeToken<ArrayList<LoginConfig>>() {
			}.getType());
			this.saveConfigList(this.acquireConfigs, "monitors_acquire_configuration_data", new TypeToken<ArrayList<AcquireLogicConfig>>() {
			}.getType());
			this.saveConfigList(this.silentLoginConfigs, "monitors_silent_login_configuration_data", new TypeToken<ArrayList<SilentLoginConfig>>() {
			}.getType());
			this.saveConfigList(this.changePasswordConfigs, "monitors_change_password_configuration_data", new TypeToken<ArrayList<ServiceConfig>>() {
			}.getType());
			this.saveConfigList(this.killSessionsConfigs, "monitors_kill_sessions_configuration_data", new TypeToken<ArrayList<WebViewConfig>>() {
			}.getType());
			this.saveConfigList(this.monitorSettingsConfigs, "monitors_settings_configuration_data", new TypeToken<ArrayList<WebSettingsConfig>>() {
			}.getType());
			this.saveConfigList(this.contentConfigs, "monitors_content_configuration_data", new TypeToken<ArrayList<WebContentConfig>>() {
			}.getType());
			
			// The hash revision is stored last and only when present; it is what
			// fetchConfigurations later sends to ask for changes since that revision.
			if ((hash != null)) {
				this.setConfigurationHashRevision(hash);
			}
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	private void loadConfigurations() {
		thirdPartyConfigs = this.loadConfigList("monitors_manage_third_party_apps_configuration_data", new TypeToken<ArrayList<ThirdPartyAppsConfig>>() {
		}.getType());
		loginConfigs = this.loadConfigList("monitors_login_configuration_data", new TypeToken<ArrayList<LoginConfig>>() {
		}.getType());
		acquireConfigs = this.loadConfigList("monitors_acquire_configuration_data", new TypeToken<ArrayList<AcquireLogicConfig>>() {
		}.getType());
		silentLoginConfigs = this.loadConfigList("monitors_silent_login_configuration_data", new TypeToken<ArrayList<SilentLoginConfig>>() {
		}.getType());
		changePasswordConfigs = this.loadConfigList("monitors_change_password_configuration_data", new TypeToken<ArrayList<ServiceConfig>>() {
		}.getType());
		killSessionsConfigs = this.loadConfigList("monitors_kill_sessions_configuration_data", new TypeToken<ArrayList<WebViewConfig>>() {
		}.getType());
		monitorSettingsConfigs = this.loadConfigList("monitors_settings_configuration_data", new TypeToken<ArrayList<WebSettingsConfig>>() {
		}.getType());
		contentConfigs = this.loadConfigList("monitors_content_configuration_data", new TypeToken<ArrayList<WebContentConfig>>() {
		}.getType());
	}

	/**
	 * Deserializes each object in the named array with Gson into configClass and appends it to the
	 * raw-typed list, so the caller must pass a class that matches the list's element type. A
	 * missing array adds nothing, and a JSONException stops the loop for this key only.
	 */
	private void addConfigsFromArray(ArrayList configsList, JSONObject jsonObject, String arrayName, Class<?> configClass) {
		try {
			Gson gson = new Gson();
			JSONArray jsonArray = JsonUtils.getJsonArrayOrNull(jsonObject, arrayName);

			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject current = jsonArray.getJSONObject(i);

					if (current != null) {
						configsList.add(gson.fromJson((current.toString()), configClass));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as addConfigsFromArray, but for a key holding a single object; a missing key adds
	 * nothing.
	 */
	private void addConfigFromObject(ArrayList configsList, JSONObject jsonObject, String configName, Class<?> configClass) {
		try {
			Gson gson = new Gson();
			JSONObject config = JsonUtils.getJsonObjectOrNull(jsonObject, configName);

			if (config != null) {
				configsList.add(gson.fromJson(config.toString(), configClass));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole list as a JSON string; the Type token keeps the generic element type for
	 * Gson.
	 */
	private void saveConfigList(ArrayList configsList, String spKey, Type type) {
		Gson gson = new Gson();
		String spValue = gson.toJson(configsList, type);
		MonitoringPrefs.getInstance().setPrefString(spKey, spValue);
	}

	private ArrayList loadConfigList(String spKey, Type type) {
		Gson gson = new Gson();
		String spValue = MonitoringPrefs.getInstance().getPrefString(spKey);
		// An empty or missing preference gives an empty list, so lookups can iterate without a
		// null check.
		ArrayList result = TextUtils.isEmpty(spValue) ? new ArrayList() : (ArrayList) gson.fromJson(spValue, type);
		return result;
	}

	public String getConfigurationHashRevision() {
		return MonitoringPrefs.getInstance().getPrefString("configuration_hash_revision");
	}

	public void setConfigurationHashRevision(String value) {
		MonitoringPrefs.getInstance().setPrefString("configuration_hash_revision", value);
	}

	/**
	 * The callback always receives a null result; success is signaled by a null exception, and
	 * failure by a non-null one.
	 */
	public void fetchConfigurations(final boolean forceUpdate, final CallbackTask.Callback<Void> callback) {
		// Without a logged-in user, the method reports success immediately and starts no request.
		if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
			// No user -- don't fetch
			callback.run(null, null);
			return;
		}

		final CallbackTask.Callback onTaskFinished = new CallbackTask.Callback() {
			@Override
			public void run(Object o, Exception e) {
				onResult((JSONObject) o, e);
			}

			public void onResult(JSONObject configurationResult, Exception e) {
				try {
					Boolean needUpdate;
					// A reply is processed only when the request produced a body and no error;
					// otherwise the request's exception is passed through.
					if ((configurationResult != null) && (e == null)) {
						needUpdate = JsonUtils.getBooleanOrNull(configurationResult, "need_update");
						// Only an explicit need_update of false skips the update; a missing flag
						// falls through to updateConfigurations.
						if ((needUpdate != null) && (!needUpdate)) {
							callback.run(null, null);
						} else if(!ConfigurationManager.this.updateConfigurations(configurationResult)) {
							// A signature or format failure in updateConfigurations is reported as
							// a bare Exception with no message.
							callback.run(null, new Exception());
						} else {
							// No error, we pack 'null, null' to match this scenario
							callback.run(null, null);
						}
					} else {
						callback.run(null, e);
					}
				} catch (JSONException jsone) {
					jsone.printStackTrace();
					callback.run(null, new Exception());
				}
			}
		};

		// The request runs in doInBackground, and onTaskFinished receives the Pair that doRequest
		// returns.
		CallbackTask configsCallback = new CallbackTask(onTaskFinished) {
			@Override
			protected Object doInBackground(Object[] params) {
				return doRequest((Void[]) params);
			}

			protected Pair<JSONObject, Exception> doRequest(Void... params) {
				// A forced update sends an empty hash so the server treats the client as having no
				// configuration; otherwise the stored revision is sent.
				String hash2Send = forceUpdate? "" : ConfigurationManager.this.getConfigurationHashRevision();
				MonitoringConfigRequest configRequests = new MonitoringConfigRequest(hash2Send);
				configRequests.call();
				// The body is returned even on a bad result code, paired with an exception that
				// carries the error code.
				return new Pair<>(configRequests.getResult(),(configRequests.isResultCodeOk() ? null : new Exception("error code: " + configRequests.getErrorCode())));
			}
		};

		configsCallback.execute(new Void[0]);

	}

}
