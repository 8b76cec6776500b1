/*
 * Holds one recommended model's id, name and image address, set once by the constructor; it has no
 * getters.
 */
package com.dravibex.domain;

/**
 * 推荐车型：编号、车型名和图片地址。
 */
public class RecommendCarInfo {
	private int id; // 车型编号
	private String modelName; // 车型名
	private String imageUrl; // 图片地址（相对网站根目录）

	public RecommendCarInfo(int id, String modelName, String imageUrl) {
		this.id = id;
		this.modelName = modelName;
		this.imageUrl = imageUrl;
	}

}
