/*
 * Holds a user profile. The six-argument constructor covers contact and location, while graduate,
 * inbound and gender are set only through setters. Graduate and inbound have no getters and appear
 * only in toString. ApiHelperTest sends province 11 with city 1101, the two-digit and four-digit
 * pairing that StringUtils.checkProvinceCity checks.
 */
package com.dravibex.domain;

/**
 * 用户资料；未返回的字段保持 null 或 0。
 */
public class UserInfo {
	private String email; // 邮箱
	private String nick; // 昵称
	private String name; // 真实姓名
	private int provinceId; // 省份编号
	private int cityId; // 城市编号
	private String mobile; // 手机号
	private int graduate; // 毕业时间
	private int inbound; // 回国时间
	private int gender; // 性别

	public UserInfo() {

	}

	/**
	 * Gender, graduate and inbound stay 0 after this constructor, and ApiHelperTest expects name
	 * to be null for a user who has not applied yet.
	 */
	public UserInfo(String email, String nick, String name, int provinceId,
			int cityId, String mobile) {
		this.email = email;
		this.nick = nick;
		this.name = name;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setGraduate(int graduate) {
		this.graduate = graduate;
	}

	public void setInbound(int inbound) {
		this.inbound = inbound;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Prints all nine fields, including graduate and inbound, which no getter exposes.
	 */
	@Override
	public String toString() {
		return "UserInfo [email=" + email + ", nick=" + nick + ", name="
				+ name + ", provinceId=" + provinceId + ", cityId=" + cityId
				+ ", mobile=" + mobile + ", graduate=" + graduate
				+ ", inbound=" + inbound + ", gender=" + gender + "]";
	}

}
