/*
 * Session record that joins the passport id and session key with the channel's uid, token, id and
 * name, the expiry and creation timestamps and an extra string; toString writes these out as JSON
 * with snake_case keys.
 */
package com.wellaza.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession implements Serializable {
	private String fpid; // 通行证id
	private String sessionKey;
	private String channelUid; // 渠道返回得唯一id
	private String channelToken; // 渠道跟sdk交互的token
	private int channelId; // 渠道id
	private String channelName; // 渠道名称
	private long expireIn; // 过期时间戳
	private long fpidCreateTs; // fpid创建时间戳
	private String extra;  //扩展字符串

	private static long serialVersionUID = 10L;

	/**
	 * The uid and token arguments are stored as channelUid and channelToken, and no argument is
	 * checked, so null strings are kept as given.
	 */
	public UserSession(String fpid, String sessionKey, String uid, String token, int channelId, String channelName,
			long expireIn, long fpidCreateTs,String extra) {
		this.fpid = fpid;
		this.sessionKey = sessionKey;
		this.channelUid = uid;
		this.channelToken = token;
		this.channelId = channelId;
		this.channelName = channelName;
		this.expireIn = expireIn;
		this.fpidCreateTs = fpidCreateTs;
		this.extra=extra;
	}

	public String getChannelUid() {
		return channelUid;
	}

	public String getChannelToken() {
		return channelToken;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public long getExpireIn() {
		return expireIn;
	}

	public String getFpid() {
		return fpid;
	}

	public long getFpidCreateTs() {
		return fpidCreateTs;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		JSONObject jsonRet = new JSONObject();

		try {
			// With org.json, putting a null value removes the key, so any null string field is
			// left out of the output instead of being written as null.
			jsonRet.put("fpid", fpid);
			jsonRet.put("session_key", sessionKey);
			jsonRet.put("channel_uid", channelUid);
			jsonRet.put("channel_token", channelToken);
			jsonRet.put("channel_id", channelId);
			jsonRet.put("channel_name", channelName);
			jsonRet.put("expire_in", expireIn);
			jsonRet.put("fpid_create_ts", fpidCreateTs);
			jsonRet.put("extra",extra);

			return jsonRet.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
