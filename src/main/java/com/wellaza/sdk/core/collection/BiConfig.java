/*
 * Reads analytics settings (app key, tag, server URL, data version and debug flag) from a JSON
 * object once, when the object is built, and exposes them through getters.
 */
package com.wellaza.sdk.core.collection;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BiConfig implements Serializable {
	private String biAppKey;
	private String biAppTag;
	private String biServerUrl;
	private String dataVersion;
	private String debug;

	public BiConfig(JSONObject jsonObject) {
		// getString throws at the first missing key, so fields read after it stay null while
		// earlier ones keep their values; the exception is only printed.
		try {
			this.biAppKey = jsonObject.getString("bi_app_key");
			this.biAppTag = jsonObject.getString("bi_app_tag");
			this.dataVersion = jsonObject.getString("data_version");
			this.debug = jsonObject.getString("debug");
			this.biServerUrl = jsonObject.getString("log_server_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBiAppKey() {
		return biAppKey;
	}

	public String getBiAppTag() {
		return biAppTag;
	}

	public String getBiServerUrl() {
		return biServerUrl;
	}

	/**
	 * @return the dataVersion
	 */
	public String getDataVersion() {
		return dataVersion;
	}

	public String getDebug() {
		return debug;
	}
}
