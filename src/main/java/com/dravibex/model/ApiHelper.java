/*
 * Static client for the server's HTTP API, where each method appends an endpoint path to API_PATH,
 * sends the caller's parameter map through HttpUtils and hands the response text to the matching
 * JsonParse method. Account and wish-list changes go out as POST, lookups as GET. No state is kept
 * between calls, so callers put any credentials into the map on every request. The return type
 * follows the parser used: a PostResponseInfo, a domain list, a string, a number or a boolean
 * success flag.
 */
package com.dravibex.model;

import com.dravibex.domain.CarBrandInfo;
import com.dravibex.domain.CarInfo;
import com.dravibex.domain.CarModelInfo;
import com.dravibex.domain.FindPsdInfo;
import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.RecommendCarInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.domain.UserInfo;
import com.dravibex.http.HttpUtils;
import com.dravibex.utils.JsonParse;

import java.util.List;
import java.util.Map;

public class ApiHelper {

	/**
	 * Base URL ending in a slash, read once from the taxcar.api system property when the class
	 * loads and falling back to the built-in address. Every endpoint path is appended directly to
	 * it.
	 */
	public static final String API_PATH = System.getProperty("taxcar.api", "https://www.taxcar.example/api/");
	
	public static PostResponseInfo register(Map<String, String> param) {
		String path = API_PATH + "register";
		return JsonParse.postJsonParse(HttpUtils.post(path, param));
	}

	public static PostResponseInfo login(Map<String, String> param) {
		String path = API_PATH + "login";
		return JsonParse.postJsonParse(HttpUtils.post(path, param));
	}
	
	public static PostResponseInfo changePsd(Map<String, String> param) {
		String path = API_PATH + "users/change_password";
		return JsonParse.postJsonParse(HttpUtils.post(path, param));
	}
	
	public static String qualification(Map<String, String> param) {
		String path = API_PATH + "users/qualify";
		return JsonParse.qualify(HttpUtils.post(path, param));
	}
	
	/**
	 * Turns the parsed response into a boolean that is true only when its code is exactly 4000, so
	 * any other code gives false.
	 */
	public static boolean onLineSubmit(Map<String, String> param) {
		String path = API_PATH + "users/apply";
		PostResponseInfo postResponseInfo = JsonParse.postJsonParse(HttpUtils
				.post(path, param));
		return postResponseInfo.getCode() == 4000;
	}
	
	public static PostResponseInfo chooseCar(Map<String, String> param){
		String path = API_PATH + "wishlist";
		return JsonParse.postJsonParse(HttpUtils.post(path, param));
	}
	
	/**
	 * Uses the same success test as onLineSubmit, sending the caller's parameters to remove_style.
	 */
	public static boolean deleteCar(Map<String, String> param) {
		String path = API_PATH + "remove_style";
		PostResponseInfo postResponseInfo = JsonParse.postJsonParse(HttpUtils
				.post(path, param));
		return postResponseInfo.getCode() == 4000;
	}
	
	public static FindPsdInfo findPsd(Map<String, String> param) {
		String path = API_PATH + "reset_password";
		return JsonParse.parseFindPsdInfo(HttpUtils.post(path, param));
	}
	
	public static PostResponseInfo postUserInfo(Map<String, String> param){
		String path = API_PATH + "users/info";
		return JsonParse.postJsonParse(HttpUtils.post(path, param));
	}
	
	/**
	 * Takes no parameters and passes null to HttpUtils.get, as getCarBrandInfo does too.
	 */
	public static List<RecommendCarInfo> getRecommendCarInfo(){
		String path = API_PATH + "suggest_cars";
		return JsonParse.parseRecommendCarInfos(HttpUtils.get(path, null));
	}
	
	public static List<CarBrandInfo> getCarBrandInfo(){
		String path = API_PATH + "brands";
		return JsonParse.parseCarBrandInfos(HttpUtils.get(path, null));
	}
	
	public static List<CarInfo> getCarInfo(Map<String, String> param) {
		String path = API_PATH + "cars";
		return JsonParse.parseCarInfos(HttpUtils.get(path, param));
	}
	
	public static List<CarModelInfo> getCarModelInfo(Map<String, String> param) {
		String path = API_PATH + "styles";
		return JsonParse.parseCarModelInfos(HttpUtils.get(path, param));
	}
	
	public static List<UserCarInfo> getUserCarInfo(Map<String, String> param) {
		String path = API_PATH + "users/wishlist";
		return JsonParse.parseUserCarInfos(HttpUtils.get(path, param));
	}
	
	public static String getApplyStatus(Map<String, String> param) {
		String path = API_PATH + "users/applyinfo";
		return JsonParse.parseApplyStatus(HttpUtils.get(path, param));
	}
	
	public static UserInfo getUserInfo(Map<String, String> param){
		String path = API_PATH + "users/getinfo";
		return JsonParse.parseUserInfo(HttpUtils.get(path, param));
	}
	
	public static int getLeftDays(Map<String, String> param) {
		String path = API_PATH + "users/left_days";
		return JsonParse.parseLeftDays(HttpUtils.get(path, param));
	}
}
