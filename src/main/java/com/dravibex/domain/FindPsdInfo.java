/*
 * Holds the code and message answering a password-reset request. The no-argument constructor
 * leaves code at 0, which never equals the success code 4000.
 */
package com.dravibex.domain;

/**
 * 找回密码请求的应答：应答码和提示信息。
 */
public class FindPsdInfo {
	private int code; // 应答码，4000 表示成功
	private String msg; // 提示信息

	public FindPsdInfo() {

	}

	public FindPsdInfo(int code, String msg) {
		this.code = code;
		this.msg = msg;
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

}
