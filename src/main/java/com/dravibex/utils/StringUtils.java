/*
 * Looks up area data by plain keys. checkProvinceCity compares a city id's leading digits with a
 * province id. checkGetCarArea reads a fixed map from pickup areas to AdInfo entries, filled once
 * in a static block.
 */
package com.dravibex.utils;

import com.dravibex.domain.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 地区相关的字符串/编号工具类
 */
public class StringUtils {

	/**
	 * 提车地区（省名直接接市名，与地区选择框显示的一样）对应的咨询热线。
	 * 名称和号码都是示例占位。
	 */
	private static final Map<String, AdInfo> GET_CAR_AREA_TELS = new HashMap<String, AdInfo>();
	static {
		GET_CAR_AREA_TELS.put("北京北京", new AdInfo("1101", "4000000001", "某某汽车服务(示例)", "400-000-0001"));
		GET_CAR_AREA_TELS.put("上海上海", new AdInfo("3101", "4000000002", "某某汽车销售(示例)", "400-000-0002"));
		GET_CAR_AREA_TELS.put("广东广州", new AdInfo("4401", "4000000003", "某某进口车服务(示例)", "400-000-0003"));
		GET_CAR_AREA_TELS.put("广东深圳", new AdInfo("4403", "4000000004", "某某汽车贸易(示例)", "400-000-0004"));
	}

	/**
	 * 城市是否属于该省份：省份编号两位，城市编号四位，城市编号的前两位是所属省份的编号
	 */
	public static boolean checkProvinceCity(int provinceId, int cityId) {
		// Integer division drops the last two digits: 1101 / 100 = 11 matches province 11, while
		// 4403 / 100 = 44 does not.
		return cityId / 100 == provinceId;
	}

	/**
	 * 返回提车地区的咨询热线，没有对应热线的地区返回 null
	 */
	public static AdInfo checkGetCarArea(String area) {
		// Keys must match exactly, with nothing between the province and city names; "北京 北京" with
		// a space finds nothing and gives null.
		return GET_CAR_AREA_TELS.get(area);
	}

}
