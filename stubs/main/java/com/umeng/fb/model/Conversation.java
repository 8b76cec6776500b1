// Stand-in for the Umeng feedback SDK's Conversation (not served here).
// Keeps the user's replies in the app's own preferences, so they stay when the feedback page is
// opened again. There is no feedback server: sync reports the unsent replies as sent, and no
// developer replies arrive.
package com.umeng.fb.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conversation {

	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}

	private static final String KEY = "replies";
	private SharedPreferences prefs;
	private List<Reply> replyList = new ArrayList<Reply>();

	public Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				replyList.add(new Reply(o.getString("content"), new Date(o
						.getLong("datetime")), o.getBoolean("sent")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Reply> getReplyList() {
		return replyList;
	}

	public void addUserReply(String content) {
		replyList.add(new Reply(content, new Date(), false));
		save();
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replyList) {
			if (!reply.sent) {
				reply.sent = true;
				sent.add(reply);
			}
		}
		save();
		if (listener != null) {
			listener.onSendUserReply(sent);
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replyList) {
				JSONObject o = new JSONObject();
				o.put("content", reply.getContent());
				o.put("datetime", reply.getDatetime().getTime());
				o.put("sent", reply.sent);
				array.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.edit().putString(KEY, array.toString()).commit();
	}
}
