/*
 * Carries a POST reply's code, message, token, uid and expiry, each set through a setter after the
 * no-argument constructor. Unset fields stay 0 or null, so a reply that was never filled never
 * reads as success 4000. The same object also serves as the logged-in session, with psd added on
 * the device.
 */
package com.dravibex.domain;

/**
 * 服务器对 POST 请求（注册、登录、改密码等）的应答；也作为当前登录用户的会话信息
 * （Constants.userInfo，另存密码 psd）。
 */
public class PostResponseInfo {
	private int code; // 应答码，4000 表示成功
	private String msg; // 失败时的提示信息
	private String token;
	private int uid;
	/**
	 * ApiHelperTest checks this against System.currentTimeMillis()/1000, so it holds seconds since
	 * the epoch, not milliseconds.
	 */
	private int expireDate; // 过期时间
	private String psd; // 当前用户密码（本地保存，不由服务器返回）

	public PostResponseInfo() {

	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(int expireDate) {
		this.expireDate = expireDate;
	}

	public String getPsd() {
		return psd;
	}

	public void setPsd(String psd) {
		this.psd = psd;
	}

}
