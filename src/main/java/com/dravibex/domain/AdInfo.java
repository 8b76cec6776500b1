/*
 * Plain data holder for four strings, an area code, a phone number, a company name and a second
 * phone-number field. Each field is read and written through its own getter and setter, with no
 * checks or conversion.
 */
package com.dravibex.domain;

public class AdInfo {
	private String areaNum; // 地区编码
	private String teleNum; // 电话号码
	private String teleName; //公司名称
	private String teleNumTv;//电话号码
	
	public AdInfo() {
		
	}
	
	/**
	 * Sets all four fields in one call, whereas the no-argument constructor leaves every field
	 * null.
	 */
	public AdInfo(String areaNum, String teleNum, String teleName, String teleNumTv) {
		this.areaNum = areaNum;
		this.teleNum = teleNum;
		this.teleName = teleName;
		this.teleNumTv = teleNumTv;
	}
	
	public String getTeleNumTv() {
		return teleNumTv;
	}

	public void setTeleNumTv(String teleNumTv) {
		this.teleNumTv = teleNumTv;
	}

	public String getTeleNum() {
		return teleNum;
	}
	public void setTeleNum(String teleNum) {
		this.teleNum = teleNum;
	}
	public String getTeleName() {
		return teleName;
	}
	public void setTeleName(String teleName) {
		this.teleName = teleName;
	}
	public String getAreaNum() {
		return areaNum;
	}
	public void setAreaNum(String areaNum) {
		this.areaNum = areaNum;
	}
	
}
