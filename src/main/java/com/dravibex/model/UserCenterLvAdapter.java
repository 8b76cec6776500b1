/*
 * List adapter for a fixed six-row user centre menu, each row showing an icon, a title and a line
 * of content text. The constructor loads the default content strings, then asks ApiHelper for the
 * apply status and the user's wish-list cars and writes them over indexes 5 and 0. getView only
 * reads these arrays. All three resource arrays must stay the same length, since getCount uses
 * iconRes while getView indexes all of them.
 */
package com.dravibex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.taxfreecar2.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterLvAdapter extends BaseAdapter {

	private Context context;
	private int[] iconRes = new int[] { R.drawable.user_center_my_car,
			R.drawable.user_center_doc, R.drawable.user_center_qualification,
			R.drawable.user_center_question,
			R.drawable.user_center_change_psd, R.drawable.user_center_apply };
	private int[] titleRes = new int[] { R.string.user_center_my_car,
			R.string.user_center_doc, R.string.user_center_qualification,
			R.string.user_center_my_question, R.string.user_center_change_psd,
			R.string.user_center_buy_apply };
	private int[] contentRes = new int[] { R.string.user_center_my_car_content,
			R.string.user_center_doc_content,
			R.string.user_center_qualification_content,
			R.string.user_center_my_question_content,
			R.string.user_center_change_psd_content,
			R.string.user_center_buy_apply_content };
	private String[] content;
	private String selectedCar;
	private String applyStatus;

	public UserCenterLvAdapter(Context ct) {
		context = ct;
		content = new String[contentRes.length];
		for (int i = 0; i < contentRes.length; i++) {
			content[i] = context.getString(contentRes[i]);
		}
		// 获取申请用户信息
		Map<String, String> param = new HashMap<String, String>();
		// With no logged-in user in Constants.userInfo, the map stays empty and both requests are
		// still sent without uid or token.
		PostResponseInfo info = Constants.userInfo;
		if (info != null) {
			param.put("uid", Integer.toString(info.getUid()));
			param.put("token", info.getToken());
		}
		// 得到用户申请状态
		applyStatus = ApiHelper.getApplyStatus(param);
		// The apply status always replaces the default text of the sixth row, the purchase
		// application entry.
		content[5] = applyStatus;
		List<UserCarInfo> userCarInfos = ApiHelper.getUserCarInfo(param);
		if (userCarInfos != null && userCarInfos.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (UserCarInfo userCarInfo : userCarInfos) {
				sb.append(userCarInfo.getModelName() + "、 ");
			}
			// Drops only the trailing space, so models A and B give "A、 B、".
			sb.deleteCharAt(sb.length() - 1);
			selectedCar = sb.toString();
			content[0] = selectedCar;
		}
	}

	public int getCount() {
		return iconRes.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A holder is tagged on each newly inflated row and fetched back from a recycled one, so
		// findViewById runs once per row view.
		Holder holder = new Holder();
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.user_center_lv_item, null);
			holder.img = (ImageView) view.findViewById(R.id.userCenterLvImg);
			holder.tv1 = (TextView) view.findViewById(R.id.userCenterLvTv1);
			holder.tv2 = (TextView) view.findViewById(R.id.userCenterLvTv2);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.img.setImageResource(iconRes[position]);
		holder.tv1.setText(titleRes[position]);
		holder.tv2.setText(content[position]);

		return view;
	}

	class Holder {
		ImageView img;
		TextView tv1;
		TextView tv2;
	}

}
