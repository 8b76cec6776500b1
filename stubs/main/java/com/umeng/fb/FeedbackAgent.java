// Stand-in for the Umeng feedback SDK's FeedbackAgent (not served here).
// Gives the app its one conversation and the user's contact info, both kept in the app's own
// preferences. There is no feedback server: sync only marks the user's replies as sent.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

	private static final String KEY_CONTACT = "contact";
	private SharedPreferences prefs;

	public FeedbackAgent(Context context) {
		prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(prefs);
	}

	public void sync() {
		getDefaultConversation().sync(null);
	}

	public UserInfo getUserInfo() {
		String json = prefs.getString(KEY_CONTACT, null);
		if (json == null)
			return null;
		Map<String, String> contact = new HashMap<String, String>();
		try {
			JSONObject o = new JSONObject(json);
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				contact.put(key, o.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserInfo info = new UserInfo();
		info.setContact(contact);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		prefs.edit().putString(KEY_CONTACT, new JSONObject(info.getContact()).toString()).commit();
	}
}
