/*
 * Holds one style under a car model: market and duty-free prices in yuan, a detail-page address,
 * and the names of its model and brand plus the brand's image, all set once by the constructor.
 */
package com.dravibex.domain;

/**
 * 车型下的一个款式：市场价和免税价（单位：元）、详情页地址及所属车型、品牌。
 */
public class CarModelInfo {
	private int id; // 款式编号
	private int carId; // 车型编号
	private String name; // 款式名
	private float marketPrice; // 市场价
	private float dutyFreePrice; // 免税价
	private String url; // 详情页地址
	private String modelName; // 车型名
	private String brandName; // 品牌名
	private String brandImage; // 品牌标志图片地址

	/**
	 * marketPrice precedes dutyFreePrice. ApiHelperTest compares the first style's difference of
	 * the two with its model's minSave within 0.5, for example 300000 − 240000 = 60000.
	 */
	public CarModelInfo(int id, int carId, String name, float marketPrice,
			float dutyFreePrice, String url, String modelName,
			String brandName, String brandImage) {
		this.id = id;
		this.carId = carId;
		this.name = name;
		this.marketPrice = marketPrice;
		this.dutyFreePrice = dutyFreePrice;
		this.url = url;
		this.modelName = modelName;
		this.brandName = brandName;
		this.brandImage = brandImage;
	}

	public int getId() {
		return id;
	}

	public int getCarId() {
		return carId;
	}

	public String getName() {
		return name;
	}

	public float getMarketPrice() {
		return marketPrice;
	}

	public float getDutyFreePrice() {
		return dutyFreePrice;
	}

	public String getUrl() {
		return url;
	}

	public String getModelName() {
		return modelName;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandImage() {
		return brandImage;
	}

}
