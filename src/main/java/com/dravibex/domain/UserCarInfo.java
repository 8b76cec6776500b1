/*
 * Holds one style the user picked: its model, brand name and logo, both prices and its detail
 * address. It can be built whole by the constructor, or built empty and filled through setters.
 * Being Serializable lets it travel inside a Bundle. ApiHelperTest reads these back from the
 * favourites list and compares them with the style it chose.
 */
package com.dravibex.domain;

import java.io.Serializable;

/**
 * 用户收藏（选中）的一个款式；放在 Bundle 里传给详情页，所以可序列化。
 */
public class UserCarInfo implements Serializable {
	/**
	 * Kept fixed so serialized instances match this class; changing it makes previously written
	 * forms fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String modelName; // 车型名
	private int styleId; // 款式编号
	private String styleName; // 款式名
	private float marketPrice; // 市场价
	private float dutyfreePrice; // 免税价
	private String brand_name; // 品牌名
	private String brand_logo; // 品牌标志图片地址
	private int car_id; // 车型编号
	private String url; // 详情页地址

	/**
	 * AccountJobsTest builds one this way, setting only the model name, and stores it in Database;
	 * every other field stays null or 0.
	 */
	public UserCarInfo() {

	}

	/**
	 * The argument order differs from CarModelInfo: modelName comes first, and the brand fields,
	 * car_id and url follow the two prices.
	 */
	public UserCarInfo(String modelName, int styleId, String styleName,
			float marketPrice, float dutyfreePrice, String brand_name,
			String brand_logo, int car_id, String url) {
		this.modelName = modelName;
		this.styleId = styleId;
		this.styleName = styleName;
		this.marketPrice = marketPrice;
		this.dutyfreePrice = dutyfreePrice;
		this.brand_name = brand_name;
		this.brand_logo = brand_logo;
		this.car_id = car_id;
		this.url = url;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public int getStyleId() {
		return styleId;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public float getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(float marketPrice) {
		this.marketPrice = marketPrice;
	}

	public float getDutyfreePrice() {
		return dutyfreePrice;
	}

	public void setDutyfreePrice(float dutyfreePrice) {
		this.dutyfreePrice = dutyfreePrice;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public int getCar_id() {
		return car_id;
	}

	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Prints all nine fields in declaration order, including any nulls as the text null.
	 */
	@Override
	public String toString() {
		return "UserCarInfo [modelName=" + modelName + ", styleId=" + styleId
				+ ", styleName=" + styleName + ", marketPrice=" + marketPrice
				+ ", dutyfreePrice=" + dutyfreePrice + ", brand_name="
				+ brand_name + ", brand_logo=" + brand_logo + ", car_id="
				+ car_id + ", url=" + url + "]";
	}

}
