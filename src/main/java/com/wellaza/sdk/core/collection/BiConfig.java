package com.wellaza.sdk.core.collection;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BiConfig implements Serializable {
	private String BiAppId;
	private String BiAppTag;
	private String BiServerUrl;
	private String DataVersion;
	private String debug;

	/**
	 * Keys are read in order; the first missing key stops reading, leaving that field and later
	 * ones null, and the error is only printed.
	 */
	public BiConfig(JSONObject jsonObject) {
		try {
			// BiAppId comes from the bi_app_key entry.
			this.BiAppId = jsonObject.getString("bi_app_key");
			this.BiAppTag = jsonObject.getString("bi_app_tag");
			this.DataVersion = jsonObject.getString("data_version");
			this.debug = jsonObject.getString("debug");
			this.BiServerUrl = jsonObject.getString("log_server_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBiAppId() {
		return BiAppId;
	}

	public String getBiAppTag() {
		return BiAppTag;
	}

	public String getBiServerUrl() {
		return BiServerUrl;
	}

	/**
	 * @return the dataVersion
	 */
	public String getDataVersion() {
		return DataVersion;
	}

	public String getDebug() {
		return debug;
	}
}
