// Stand-in for the Umeng feedback SDK's Reply (not served here): one message of a conversation.
// Replies made here are the user's; the sent flag tells which ones sync has not reported yet.
package com.umeng.fb.model;

import java.util.Date;

public class Reply {

	private String content;
	private Date datetime;
	boolean sent;

	Reply(String content, Date datetime, boolean sent) {
		this.content = content;
		this.datetime = datetime;
		this.sent = sent;
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return datetime;
	}
}
