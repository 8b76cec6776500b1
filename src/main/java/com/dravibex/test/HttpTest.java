/*
 * Android test cases that send one POST with register-style email, password and nick fields and
 * one GET with uid and token through HttpUtils.
 */
package com.dravibex.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.dravibex.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpTest extends AndroidTestCase {
	
	private static final String tag="HttpTest";

	public void testHttpPost(){
		//注册测试
		String path="http://api.host.example/api/register";
		Map<String, String> params=new HashMap<String, String>();
		params.put("email", "tester@mail.example");
		params.put("password", "123456");
		//注册时请求参数
		params.put("nick", "testnick");
		Log.d(tag, "this is test");
		// Nothing is asserted, so the test passes unless the call throws; the reply is not
		// checked.
		HttpUtils.post(path, params);
	}
	
	public void testHttpGet(){
		String path="http://api.host.example/api/users/getinfo";
		Map<String, String> params=new HashMap<String, String>();
		params.put("uid", "1231");
		params.put("token", "123456");
		HttpUtils.get(path, params);
	}
}
