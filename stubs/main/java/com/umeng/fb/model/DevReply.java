// Stand-in for the Umeng feedback SDK's DevReply (not served here): a reply from the developer side.
// There is no developer side in this build; the app only builds its greeting entry through the
// private constructor (by reflection). The ids it passes are not used here.
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {

	private DevReply(String content, String appkey, String userId,
			String feedbackId, String userName) {
		super(content, new Date(), true);
	}
}
