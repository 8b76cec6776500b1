/*
 * Holds one car model of a brand, filled once through the constructor with its price and saving
 * ranges in yuan. brandId and remark are stored, but no getter exposes them.
 */
package com.dravibex.domain;

/**
 * 某品牌下的一个车型：价格区间和可省金额区间（单位：元）。
 */
public class CarInfo {
	private int id; // 车型编号
	private String modelName; // 车型名
	private int brandId; // 品牌编号
	private String imgUrl; // 图片地址（相对网站根目录）
	private String remark; // 备注
	private float maxPrice; // 最高价
	private float minPrice; // 最低价
	private float maxSave; // 最多可省
	private float minSave; // 最少可省

	/**
	 * Arguments are positional and each range gives its maximum before its minimum (maxPrice then
	 * minPrice, maxSave then minSave), so swapping neighbours silently inverts a range.
	 */
	public CarInfo(int id, String modelName, int brandId, String imgUrl,
			String remark, float maxPrice, float minPrice, float maxSave,
			float minSave) {
		this.id = id;
		this.modelName = modelName;
		this.brandId = brandId;
		this.imgUrl = imgUrl;
		this.remark = remark;
		this.maxPrice = maxPrice;
		this.minPrice = minPrice;
		this.maxSave = maxSave;
		this.minSave = minSave;
	}

	public int getId() {
		return id;
	}

	public String getModelName() {
		return modelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public float getMaxPrice() {
		return maxPrice;
	}

	public float getMinPrice() {
		return minPrice;
	}

	public float getMaxSave() {
		return maxSave;
	}

	public float getMinSave() {
		return minSave;
	}

}
