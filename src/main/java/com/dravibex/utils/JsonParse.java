/*
 * Turns server JSON strings into the app's domain objects and lists. Each method catches
 * exceptions raised while reading the JSON, so a bad field gives a partly filled object, a
 * shortened or empty list, an empty string or -1. List parsers keep the items read before the
 * first bad element. The address parsers return a map whose key 0 holds display names, key 1 a
 * one-element list with a name-to-id map, and key 2 a one-element list with an id-to-name map.
 */
package com.dravibex.utils;

import android.util.Log;

import com.dravibex.domain.CarBrandInfo;
import com.dravibex.domain.CarInfo;
import com.dravibex.domain.CarModelInfo;
import com.dravibex.domain.FindPsdInfo;
import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.RecommendCarInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.domain.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json 数据解析工具类
 */
public class JsonParse {
	
	/**
	 * Used as the log tag by parseUserInfo.
	 */
	public static String tag="JsonParse";
	/**
	 * 返回PostResponse对象
	 */
	public static PostResponseInfo postJsonParse(String jsonStr){
		JSONTokener jsonTokener = new JSONTokener(jsonStr);
		PostResponseInfo responseInfo=new PostResponseInfo();
		try {
			JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
			// Only code 4000 leads to reading token, uid and expire_date; any other code reads
			// msg. Example: {"code":4001,"msg":"x"} gives code 4001 and msg x. A missing field
			// leaves its default, and a top value that is not an object makes the cast fail, so
			// the default object is returned.
			responseInfo.setCode(jsonObject.getInt("code"));
			if(responseInfo.getCode()==4000){
				responseInfo.setToken(jsonObject.getString("token"));
				responseInfo.setUid(jsonObject.getInt("uid"));
				responseInfo.setExpireDate(jsonObject.getInt("expire_date"));
			}else{
				responseInfo.setMsg(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
		}
		return responseInfo;
	}
	
	/**
	 * 解析并获取FindPsdInfo对象
	 */
	public static FindPsdInfo parseFindPsdInfo(String jsonStr){
		JSONTokener jsonTokener = new JSONTokener(jsonStr);
		FindPsdInfo findPsdInfo=null;
		JSONObject jsonObject=null;
		try {
			jsonObject=(JSONObject) jsonTokener.nextValue();
			// The two-argument constructor needs both code and msg; if either read fails, the
			// block below retries with code alone.
			findPsdInfo=new FindPsdInfo(jsonObject.getInt("code"),jsonObject.getString("msg"));
		} catch (Exception e) {
		}
		// If the input was an object without msg, only code is set. If the first parse never
		// assigned jsonObject, getInt throws, the trace is printed, and an empty FindPsdInfo is
		// returned.
		if(findPsdInfo==null){
			findPsdInfo=new FindPsdInfo();
			try {
				findPsdInfo.setCode(jsonObject.getInt("code"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return findPsdInfo;
	}
	/**
	 * 解析返回msg信息
	 */
	public static String qualify(String jsonStr){
		JSONTokener jsonTokener = new JSONTokener(jsonStr);
		// An empty string is returned both when parsing fails and when msg is missing, so callers
		// cannot tell these apart from an empty msg.
		String msg="";
		try {
			JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
			msg=jsonObject.getString("msg");
		} catch (Exception e) {
		}
		return msg;
	}
	/**
	 * 解析获取RecommendCarInfo集合
	 */
	public static List<RecommendCarInfo> parseRecommendCarInfos(String jsonStr){
		List<RecommendCarInfo> recommendCarInfos=new ArrayList<RecommendCarInfo>();
		try {
			JSONArray jsonArray=new JSONArray(jsonStr);
			RecommendCarInfo recommendCarInfo;
			for(int i=0;i<jsonArray.length();i++){
				// Each element is turned back into text and parsed again; one element missing a
				// field stops the loop, and only the elements before it are returned.
				JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				recommendCarInfo=new RecommendCarInfo(jsonObject.getInt("id"), 
						jsonObject.getString("model_name"), jsonObject.getString("image"));
				recommendCarInfos.add(recommendCarInfo);
			}
		} catch (Exception e) {
		}
		return recommendCarInfos;
	}
	/**
	 * 解析获取CarBrandInfo集合
	 */
	public static List<CarBrandInfo> parseCarBrandInfos(String jsonStr){
		List<CarBrandInfo> carBrandInfos=new ArrayList<CarBrandInfo>();
		try {
			JSONArray jsonArray=new JSONArray(jsonStr);
			CarBrandInfo carBrandInfo;
			for(int i=0;i<jsonArray.length();i++){
				JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				// Fields are passed in the constructor's order: id, title, cars_count and image.
				carBrandInfo=new CarBrandInfo(jsonObject.getInt("id"), 
						jsonObject.getString("title"), jsonObject.getInt("cars_count"), jsonObject.getString("image"));
				carBrandInfos.add(carBrandInfo);
			}
		} catch (Exception e) {
		}
		return carBrandInfos;
	}
	/**
	 * 解析获取CarInfo集合
	 */
	public static List<CarInfo> parseCarInfos(String jsonStr){
		List<CarInfo> carInfos=new ArrayList<CarInfo>();
		try {
			JSONArray jsonArray=new JSONArray(jsonStr);
			CarInfo carInfo;
			for(int i=0;i<jsonArray.length();i++){
				JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				// Prices go through their text and Float.valueOf, so "12.5" and 12.5 both give
				// 12.5f. A JSON null becomes the text "null" and throws, which ends the loop.
				carInfo=new CarInfo(jsonObject.getInt("id"), 
						jsonObject.getString("model_name"), jsonObject.getInt("brand_id"), jsonObject.getString("image"), 
						jsonObject.getString("remark"), Float.valueOf(""+jsonObject.get("max_price")), 
						Float.valueOf(""+jsonObject.get("min_price")), Float.valueOf(""+jsonObject.get("max_save")), 
						Float.valueOf(""+jsonObject.get("min_save")));
				carInfos.add(carInfo);
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return carInfos;
	}
	/**
	 * 解析获取CarModelInfo集合
	 */
	public static List<CarModelInfo> parseCarModelInfos(String jsonStr){
		List<CarModelInfo> carModelInfos=new ArrayList<CarModelInfo>();
		try {
			JSONArray jsonArray=new JSONArray(jsonStr);
			CarModelInfo carModelInfo;
			for(int i=0;i<jsonArray.length();i++){
				JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				// Arguments follow the CarModelInfo constructor's order: id, car_id, name, the two
				// prices, url, then the model and brand fields.
				carModelInfo=new CarModelInfo(jsonObject.getInt("id"), 
						jsonObject.getInt("car_id"), jsonObject.getString("name"), 
						Float.valueOf(""+jsonObject.get("market_price")),Float.valueOf(""+jsonObject.get("dutyfree_price")), 
						jsonObject.getString("url"), jsonObject.getString("model_name"), jsonObject.getString("brand_name"),
						jsonObject.getString("brand_image"));
				carModelInfos.add(carModelInfo);
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return carModelInfos;
	}
	/**
	 * 解析获取UserCarInfo集合
	 */
	public static List<UserCarInfo> parseUserCarInfos(String jsonStr){
		List<UserCarInfo> userCarInfos=new ArrayList<UserCarInfo>();
		try {
			JSONArray jsonArray=new JSONArray(jsonStr);
			UserCarInfo userCarInfo;
			for(int i=0;i<jsonArray.length();i++){
				JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				// style_id and car_id go through Integer.valueOf on their text, so "7" and 7 both
				// give 7, but 7.0 throws and ends the loop.
				userCarInfo=new UserCarInfo(jsonObject.getString("model_name"), 
						Integer.valueOf(""+jsonObject.get("style_id")), jsonObject.getString("style_name"), 
						Float.valueOf(""+jsonObject.get("market_price")), Float.valueOf(""+jsonObject.get("dutyfree_price")), 
						jsonObject.getString("brand_name"), jsonObject.getString("brand_logo"), 
						Integer.valueOf(""+jsonObject.get("car_id")), jsonObject.getString("url"));
				userCarInfos.add(userCarInfo);
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return userCarInfos;
	}
	/**
	 * 解析获取申请状态
	 */
	public static String parseApplyStatus(String jsonStr){
		JSONTokener jsonTokener = new JSONTokener(jsonStr);
		String applyStatus="";
		try {
			JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
			// An empty string stands for both a missing apply_status and unreadable input.
			applyStatus=jsonObject.getString("apply_status");
		} catch (Exception e) {
		}
		return applyStatus;
	}
	/**
	 * 解析获取userInfo对象
	 */
	public static UserInfo parseUserInfo(String jsonStr){
		UserInfo userInfo=null;
		JSONTokener jsonTokener;
		JSONObject jsonObject = null;
		try {
			jsonTokener = new JSONTokener(jsonStr);
			jsonObject=(JSONObject) jsonTokener.nextValue();
			userInfo=new UserInfo();
			// The first pass reads every field. Name and mobile are skipped when the server sends
			// JSON null, which getString returns as the text "null". A failure after this point
			// leaves userInfo partly filled but non-null.
			userInfo.setEmail(jsonObject.getString("email"));
			userInfo.setNick(jsonObject.getString("nick"));
			if(!jsonObject.getString("name").equals("null"))
			userInfo.setName(jsonObject.getString("name"));
			userInfo.setProvinceId(Integer.valueOf(""+jsonObject.get("province_id")));
			userInfo.setCityId(Integer.valueOf(""+jsonObject.get("city_id")));
			if(!jsonObject.getString("mobile").equals("null"))
			userInfo.setMobile(jsonObject.getString("mobile"));
			userInfo.setGraduate(Integer.valueOf(""+jsonObject.get("graduate")));
			userInfo.setInbound(Integer.valueOf(""+jsonObject.get("inbound")));
			userInfo.setGender(Integer.valueOf(""+jsonObject.get("gender")));
		} catch (Exception e) {
			e.getMessage();
		}
		// Reached only when the first pass failed before new UserInfo(), that is while parsing the
		// string or casting it to an object. It parses the same string again and needs all six
		// constructor fields.
		if(userInfo==null){
			try {
				jsonTokener = new JSONTokener(jsonStr);
				jsonObject=(JSONObject) jsonTokener.nextValue();
				userInfo=new UserInfo(jsonObject.getString("email"),jsonObject.getString("nick"),
						jsonObject.getString("name"), Integer.valueOf(""+jsonObject.get("province_id")), 
						Integer.valueOf(""+jsonObject.get("city_id")), jsonObject.getString("mobile"));
			} catch (Exception e) {
				e.getMessage();
			}
		}
		// The last fallback always yields a non-null UserInfo, so the log below never sees null.
		// It copies email and nick, plus graduate and inbound when they are not 0, from jsonObject
		// as the passes above left it; a null jsonObject leaves the object empty.
		if(userInfo==null){
			userInfo=new UserInfo();
			try {
				userInfo.setEmail(jsonObject.getString("email"));
				userInfo.setNick(jsonObject.getString("nick"));
				if(Integer.valueOf(""+jsonObject.get("graduate"))!=0)
				userInfo.setGraduate(Integer.valueOf(""+jsonObject.get("graduate")));
				if(Integer.valueOf(""+jsonObject.get("inbound"))!=0)
				userInfo.setInbound(Integer.valueOf(""+jsonObject.get("inbound")));
			} catch (Exception e) {
			}
		}
		Log.d(tag, userInfo.toString());
		return userInfo;
	}
	/**
	 * 解析获取剩余天数
	 */
	public static int parseLeftDays(String jsonStr){
		// -1 marks a missing or unreadable left_days; for example {"left_days":5} gives 5 and {}
		// gives -1.
		int leftDays=-1;
		try {
			JSONObject jsonObject=new JSONObject(jsonStr);
			leftDays=jsonObject.getInt("left_days");
		} catch (Exception e) {
		}
		return leftDays;
	}
	/**
	 * 解析获取省份或者直辖市
	 */
	public static Map<Integer, List> parseProvince(String jsonStr){
		JSONTokener jsonTokener = new JSONTokener(jsonStr);
		List<String> pList=new ArrayList<String>();
		List<Map<String, Integer>> pDataList = new ArrayList<Map<String, Integer>>();
		Map<String, Integer> itemMap = new HashMap<String, Integer>();
		Map<Integer, List> addressMap=new HashMap<Integer, List>();
		
		List<Map<Integer, String>> pDataList2 = new ArrayList<Map<Integer, String>>();
		Map<Integer, String> itemMap2 = new HashMap<Integer, String>();
		
		try {
			JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
			JSONArray jsonArray=jsonObject.getJSONArray("province");//省
			// Example: [{"id":1,"text":"A"},{"id":2,"text":"B"}] yields key 0 [A,B], key 1
			// [{A=1,B=2}] and key 2 [{1=A,2=B}]. A repeated text keeps the last id in the
			// name-to-id map.
			for(int i=0;i<jsonArray.length();i++){
				jsonTokener=new JSONTokener(jsonArray.getString(i));
				JSONObject jsonObject2=(JSONObject) jsonTokener.nextValue();
				pList.add(jsonObject2.getString("text"));
				itemMap.put(jsonObject2.getString("text"), jsonObject2.getInt("id"));
				itemMap2.put(jsonObject2.getInt("id"), jsonObject2.getString("text"));
			}
		} catch (Exception e) {
		}
		// The three entries are added even when parsing fails, so callers get empty lists and maps
		// instead of missing keys.
		pDataList.add(itemMap);
		pDataList2.add(itemMap2);
		addressMap.put(0, pList);//province
		addressMap.put(1, pDataList);//province's data
		addressMap.put(2, pDataList2);//data province
		return addressMap;
	}
	/**
	 * 解析获取城市
	 */
	public static Map<Integer, List> parseCity(String jsonStr,int provinceId){
		JSONTokener jsonTokener = new JSONTokener(jsonStr);
		List<String> pList=new ArrayList<String>();
		List<Map<String, Integer>> pDataList = new ArrayList<Map<String, Integer>>();
		Map<String, Integer> itemMap = new HashMap<String, Integer>();
		Map<Integer, List> addressMap=new HashMap<Integer, List>();
		
		List<Map<Integer, String>> pDataList2 = new ArrayList<Map<Integer, String>>();
		Map<Integer, String> itemMap2 = new HashMap<Integer, String>();
		
		try {
			JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();		
			JSONArray jsonArray=jsonObject.getJSONArray("city");//城市
			for(int i=0;i<jsonArray.length();i++){
				jsonTokener = new JSONTokener(jsonArray.getString(i));
				JSONObject jsonObject2=(JSONObject) jsonTokener.nextValue();
				int cityId=jsonObject2.getInt("id");
				// Only cities that StringUtils.checkProvinceCity accepts for provinceId go into
				// the name list and the name-to-id map, while the id-to-name map at key 2 keeps
				// every city read.
				if(StringUtils.checkProvinceCity(provinceId, cityId)){
					pList.add(jsonObject2.getString("text"));
					itemMap.put(jsonObject2.getString("text"), jsonObject2.getInt("id"));
				}
				itemMap2.put(jsonObject2.getInt("id"), jsonObject2.getString("text"));
			}
		} catch (Exception e) {
		}
		pDataList.add(itemMap);
		pDataList2.add(itemMap2);
		addressMap.put(0, pList);//city
		addressMap.put(1, pDataList);//city data
		addressMap.put(2, pDataList2);//data city
		return addressMap;
	}

}
