/*
 * Request bean that carries a channel user id, a channel token and a method string on top of the
 * fields inherited from CommReq.
 */
package com.wellaza.sdk.core.bean;

public class LoginReq extends CommReq {
	private String platUid; // 渠道唯一ID
	private String platToken; // 渠道访问token
	private String method;

	public String getPlatUid() {
		return platUid;
	}

	public void setPlatUid(String platUid) {
		this.platUid = platUid;
	}

	public String getPlatToken() {
		return platToken;
	}

	public void setPlatToken(String platToken) {
		this.platToken = platToken;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
