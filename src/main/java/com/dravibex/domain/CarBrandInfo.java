/*
 * Holds one car brand, set once by the constructor. Id, title and image address are readable
 * through getters, while carsCount is stored with no getter.
 */
package com.dravibex.domain;

/**
 * 汽车品牌：编号、品牌名、车型数和标志图片地址。
 */
public class CarBrandInfo {
	private int id; // 品牌编号
	private String title; // 品牌名
	private int carsCount; // 该品牌的车型数
	private String imageUrl; // 标志图片地址（相对网站根目录）

	public CarBrandInfo(int id, String title, int carsCount, String imageUrl) {
		this.id = id;
		this.title = title;
		this.carsCount = carsCount;
		this.imageUrl = imageUrl;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
