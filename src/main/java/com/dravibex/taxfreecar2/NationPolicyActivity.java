/*
 * Shows expandable groups whose titles come from the nation_title string array, each with one HTML
 * child taken from Constants.NATION_LV_CHILD_HTML at the same index. Opening a group collapses all
 * the others, and the tags array tracks which groups are open so that getGroupView can pick the
 * fold or unfold icon. The back button and the back key ask a FristTabGroup parent to return to
 * HomeActivity. The question text asks it to launch FeedBackActivity. Each resume rebuilds the
 * banner ad and reports a page start to Umeng analytics, matched by a page end on pause.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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

import com.dravibex.model.Constants;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

public class NationPolicyActivity extends Activity implements View.OnClickListener {
	
	private AdView bannerAD;
	private RelativeLayout bannerContainer;
	private ImageView backBtn;
	private TextView question;
	private ExpandableListView nationLv;
	Context context=this;
	/**
	 * One entry per group, 1 while that group is expanded and 0 otherwise. The expand and collapse
	 * listeners write it, and getGroupView reads it to choose the row icon.
	 */
	int[] tags;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nation_policy);
		
		initView();
		nationLv=(ExpandableListView)findViewById(R.id.nationLv);
		NationLvAdapter nationLvAdapter=new NationLvAdapter();
		// Sized from the adapter's title count so that every groupPosition the listeners receive
		// is a valid index. The adapter must therefore be built before this line.
		tags=new int[nationLvAdapter.nationLvTitle.length];
		for(int i=0;i<tags.length;i++){
			tags[i]=0;
		}
		nationLv.setAdapter(nationLvAdapter);
		nationLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing every other index keeps at most one group open, and each collapse
				// clears that group's tag. For example, with group 2 open, opening group 4 sets
				// tags[4]=1, then collapses 2, so tags[2] becomes 0.
				tags[groupPosition]=1;
				for(int i=0;i<tags.length;i++){
					if(i!=groupPosition){
						nationLv.collapseGroup(i);
					}
				}
			}
		});
		nationLv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				tags[groupPosition]=0;
			}
		});

	}

	
	private void initView(){
		backBtn=(ImageView)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		question=(TextView)findViewById(R.id.question);
		question.setOnClickListener(this);
		bannerContainer=(RelativeLayout)findViewById(R.id.bannercontainer_nation_policy);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			back();
			break;
		case R.id.question:
			// The bundle names this screen under the key "activity". Only a FristTabGroup parent
			// acts on the click; under any other parent the click does nothing.
			ActivityGroup group=(ActivityGroup) getParent();
			Bundle bundle=new Bundle();
			bundle.putString("activity", "NationPolicyActivity");
			if(group instanceof FristTabGroup){
				FristTabGroup fristGroup=(FristTabGroup)group;
				fristGroup.launchActivity("FeedBackActivity", FeedBackActivity.class, bundle);
			}
			break;
		}

	}
	
	/**
	 * Navigation goes through the hosting FristTabGroup rather than finish(). Under a different
	 * parent, back has no effect.
	 */
	private void back(){
		ActivityGroup group=(ActivityGroup) getParent();
		if(group instanceof FristTabGroup){
			FristTabGroup fristGroup=(FristTabGroup)group;
			fristGroup.backActivity("HomeActivity", HomeActivity.class);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// A new AdView is built on every resume, and showBannerAD empties the container first, so
		// only one banner is attached at a time.
		showBannerAD();
		MobclickAgent.onPageStart("NationPolicyActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("NationPolicyActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Requiring a repeat count of 0 means holding the key triggers back() once. Returning true
		// consumes the event, so the default back handling does not also run.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			back();
			ret=true;
		}
		else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * The listener only logs each ad event.
	 */
	private void showBannerAD(){
		// 创建广告View
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_GDT_APP_ID",
				"YOUR_GDT_NATION_BANNER_POS_ID");
		bannerAD.setAdListener(new AdListener() {
			// 当有广告返回时调用
			@Override
			public void onAdReceiv() {
				Log.i("admsg:", "Banner AD Ready to show");
			}

			// 当广告条被点击时调用
			@Override
			public void onAdClicked() {
				Log.i("admsg:", "Banner AD Clicked");
			}

			// 当开发者调用FetchAd后，没有广告返回时调用
			@Override
			public void onNoAd() {
				Log.i("admsg:", "Banner AD LoadFail");
			}

			@Override
			public void onBannerClosed() {
				Log.i("admsg:", "Banner AD Closed");
			}

			@Override
			public void onAdExposure() {
				Log.i("admsg:", "Banner AD Exposured");
			}
		});
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(new AdRequest());
	}
	
	/**
	 * Each group has exactly one child, the HTML string stored at childs[group][0]. The
	 * constructor needs NATION_LV_CHILD_HTML to hold at least as many entries as nation_title, or
	 * the copy loop indexes past its end.
	 */
	class NationLvAdapter extends BaseExpandableListAdapter{
		
		String[] nationLvTitle=new String[]{};
		String[][] childs;
		
		public NationLvAdapter(){
			nationLvTitle=context.getResources().getStringArray(R.array.nation_title);
			childs=new String[nationLvTitle.length][1];
			String[] temp=new Constants().NATION_LV_CHILD_HTML;
			for(int i=0;i<childs.length;i++){
				childs[i][0]=temp[i];
			}
		}
		
		@Override
		public int getGroupCount() {
			return nationLvTitle.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return nationLvTitle[groupPosition];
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
			GroupHolder holder=null;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.nation_lv_item, null);
				holder=new GroupHolder();
				holder.img=(ImageView)convertView.findViewById(R.id.nationLvIv);
				holder.tv=(TextView)convertView.findViewById(R.id.nationLvTv);
				convertView.setTag(holder);
			}
			else{
				holder=(GroupHolder)convertView.getTag();
			}
			// The icon follows the tags array, not the isExpanded argument. tags is updated by the
			// expand and collapse listeners.
			if(tags[groupPosition]==1)
				holder.img.setImageResource(R.drawable.fold);
			else 
				holder.img.setImageResource(R.drawable.unfold);
			holder.tv.setText(nationLvTitle[groupPosition]);
			return convertView;
		}
		
		class GroupHolder{
			ImageView img;
			TextView tv;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new child view is inflated on every call instead of reusing convertView.
			// Html.fromHtml turns the stored markup into styled text.
			View content=LayoutInflater.from(context).inflate(R.layout.nation_lv_child_item,null);
			TextView tv=(TextView)content.findViewById(R.id.nationLvChildTv);
			tv.setText(Html.fromHtml(childs[groupPosition][childPosition]));
			return content;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

}
