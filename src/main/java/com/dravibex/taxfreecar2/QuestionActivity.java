/*
 * Shows a list of questions that expand to their answers. Titles come from the question_title
 * array and each answer is the entry at the same index in question_lv_child. The tags array
 * records which group is expanded, so group rows pick their fold or unfold icon from it. The
 * expand listener collapses every other group, so at most one answer is open. Navigation acts only
 * when the parent is FristTabGroup, and a fresh banner ad is built on each resume.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

public class QuestionActivity extends Activity implements View.OnClickListener {

	private ImageView backBtn;
	private TextView question;
	private ExpandableListView questionLv;
	private RelativeLayout bannerContainer;
	/**
	 * Set when the instance is constructed; the inner adapter uses it for resources and inflation.
	 */
	Context context = this;
	/**
	 * Holds one slot per group: 1 means expanded and 0 means collapsed. getGroupView reads it to
	 * choose the icon.
	 */
	int[] tags;
	private AdView bannerAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question);
		
		initView();

		questionLv = (ExpandableListView) findViewById(R.id.questionLv);

		QuestionLvAdapter adapter = new QuestionLvAdapter();
		// Sized from the adapter's title count, so the adapter must exist first. A different size
		// would break the indexing in getGroupView and the listeners.
		tags = new int[adapter.questionLvTitle.length];
		for (int i = 0; i < tags.length; i++) {
			tags[i] = 0;
		}
		questionLv.setAdapter(adapter);
		questionLv
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// keep only one group expanded at a time
						tags[groupPosition] = 1;
						for (int i = 0; i < tags.length; i++) {
							if (i != groupPosition) {
								// Collapsing a group that was expanded passes through the collapse
								// listener below, which clears that group's tag.
								questionLv.collapseGroup(i);
							}
						}
					}

				});
		questionLv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				tags[groupPosition] = 0;
			}
		});

	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		question = (TextView) findViewById(R.id.question);
		question.setOnClickListener(this);
		bannerContainer = (RelativeLayout) findViewById(R.id.bannercontainer_question);
	}

	@Override
	public void onResume() {
		super.onResume();
		showBannerAD();
		MobclickAgent.onPageStart("QuestionActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QuestionActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			back();
			break;
		case R.id.question:
			ActivityGroup group = (ActivityGroup) this.getParent();
			Bundle bundle = new Bundle();
			// Tells FeedBackActivity which screen opened it.
			bundle.putString("activity", "QuestionActivity.java");
			// Under any other parent, this tap does nothing.
			if (group instanceof FristTabGroup) {
				((FristTabGroup) group).launchActivity("FeedBackActivity",
						FeedBackActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}

	private void back() {
		// Only a FristTabGroup parent is handled; anywhere else back does nothing, though
		// onKeyDown still consumes the key.
		ActivityGroup group = (ActivityGroup) this.getParent();
		if (group instanceof FristTabGroup) {
			((FristTabGroup) group).backActivity("HomeActivity",
					HomeActivity.class);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class QuestionLvAdapter extends BaseExpandableListAdapter {

		String[] questionLvTitle = {};
		String[][] childs;

		public QuestionLvAdapter() {
			questionLvTitle = context.getResources().getStringArray(
					R.array.question_title);
			// Each group has exactly one answer cell, which is why getChildrenCount returns 1 and
			// getChildId can return 0.
			childs = new String[questionLvTitle.length][1];
			String[] temp = context.getResources().getStringArray(
					R.array.question_lv_child);
			// The answer array must be at least as long as the titles array; a shorter one throws
			// here during onCreate.
			for (int i = 0; i < childs.length; i++) {
				childs[i][0] = temp[i];
			}
		}

		@Override
		public int getGroupCount() {
			return questionLvTitle.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return questionLvTitle[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs[groupPosition][childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			// A new row is inflated only when there is none to recycle. The holder stored in the
			// tag saves repeated findViewById calls on reused rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.nation_lv_item, null);
				holder = new GroupHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.nationLvIv);
				holder.tv = (TextView) convertView.findViewById(R.id.nationLvTv);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// The icon follows tags rather than isExpanded, so the listeners must keep tags
			// current.
			if (tags[groupPosition] == 1) {
				holder.img.setImageResource(R.drawable.fold);
			} else {
				holder.img.setImageResource(R.drawable.unfold);
			}
			holder.tv.setText(questionLvTitle[groupPosition]);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows are inflated fresh on every call; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nation_lv_child_item, null);
			TextView tv = (TextView) convertView
					.findViewById(R.id.nationLvChildTv);
			tv.setText(childs[groupPosition][childPosition]);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class GroupHolder {
			ImageView img;
			TextView tv;
		}
	}

	private void showBannerAD() {
		// Rebuilt on each resume, like QualificationActivity's banner. The container is cleared
		// before the new ad is added.
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_AD_APP_ID", "YOUR_AD_POSITION_ID");
		bannerAD.setAdListener(new AdListener() {

			public void onNoAd() {
				Log.i("admsg:", "Banner AD LoadFail");
			}

			public void onBannerClosed() {
				Log.i("admsg:", "Banner AD Closed");
			}

			public void onAdReceiv() {
				Log.i("admsg:", "Banner AD Ready to show");
			}

			public void onAdExposure() {
				Log.i("admsg:", "Banner AD Exposured");
			}

			public void onAdClicked() {
				Log.i("admsg:", "Banner AD Clicked");
			}
		});
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(new AdRequest());
	}
}
