/*
 * Runs the in-app feedback chat, shown inside a tab ActivityGroup. It lists the SDK conversation,
 * sends user messages tagged with a chosen pickup region, and shows a hotline for that region.
 * onCreate starts a background thread that fetches the profile when logged in, then posts to the
 * handler. The handler restores the region from preferences or the profile, and either forces the
 * region picker or looks up the hotline. The picker fills province and city spinners from the raw
 * area JSON; confirming saves the region locally or posts it to the server. Back navigation
 * returns to the screen named in the "activity" intent extra.
 */
package com.dravibex.taxfreecar2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravibex.domain.AdInfo;
import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.UserInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.utils.FileIOUtils;
import com.dravibex.utils.JsonParse;
import com.dravibex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Conversation.SyncListener;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends Activity {
	private FeedbackAgent agent;
	private Conversation defaultConversation;
	private ReplyListAdapter adapter;
	EditText userReplyContentEdit;
	private ListView replyListView;
	private static final String TAG = ConversationActivity.class.getName();
	private InputMethodManager imm;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Set to true once a region comes from preferences, the profile or the picker. It decides
	 * whether the handler forces the picker and whether the picker offers a cancel button.
	 */
	private boolean hasGetCarArea = false;
	private TextView telNum;
	private TextView callTeleName;
	private RelativeLayout callTeleLayout;
	private ImageView callTele;
	/**
	 * Province and city names chosen in the spinners or restored. The region text is their
	 * concatenation: province "X" and city "Y" give "XY".
	 */
	protected String selectProvince;
	protected String selectCity;
	private View areaView;
	/**
	 * Province names for the spinner and a name-to-id map, rebuilt by initAreaView each time the
	 * picker opens.
	 */
	private List provinceList;
	private Map<String, Integer> provinceData;
	/**
	 * City names and a name-to-id map for the current province, rebuilt by ProvinceSelect on each
	 * province selection.
	 */
	public Map<String, Integer> cityData;
	public List cityList;
	/**
	 * Ids read from the profile or picked in the spinners, and posted with the profile update when
	 * a logged-in user confirms a region.
	 */
	private int provinceId;
	private int cityId;

	private SharedPreferences sharedPreferences;
	private UserInfo userInfo;
	protected AdInfo adInfo;
	/**
	 * Raw area JSON loaded by chooseCarArea and reused by initAreaView and ProvinceSelect while
	 * the picker is open.
	 */
	private String areaString;

	private String tag = "feedback";
	/**
	 * Measured header height, the header's original top padding and the last touch-down Y, shared
	 * by the pull-down header handlers in setListViewHeader.
	 */
	int headerHeight;

	int headerPaddingOriginal;
	RelativeLayout header;
	private int mLastMotionY;
	private TextView getCarArea;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.feedback);
		getCarArea = (TextView) findViewById(R.id.getCarArea);
		callTeleLayout = (RelativeLayout) findViewById(R.id.callTeleLayout);
		callTele = (ImageView) findViewById(R.id.callTele);
		telNum = (TextView) findViewById(R.id.telNum);
		callTeleName = (TextView) findViewById(R.id.callTeleName);
		// The call button works only after a region has resolved to an AdInfo. It asks for
		// confirmation, then dials that number with ACTION_CALL.
		callTele.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adInfo != null) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getParent());
					builder.setTitle("拨打咨询热线");
					builder.setMessage(adInfo.getTeleNum());
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel://"
															+ adInfo.getTeleNum()));
									startActivity(intent);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}

			}
		});

		// Shown on the parent activity, as the other dialogs are. The handler dismisses it once
		// the profile thread reports back. Users may also cancel it by touching outside.
		progressDialog = ProgressDialog.show(getParent(), null, "加载中...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Created on the main thread, so handleMessage runs on the UI thread. The profile thread
		// sends it a single message to continue setup there.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				progressDialog.dismiss();

				// Must run before the hasGetCarArea check, because it is what sets the flag from
				// saved or profile data.
				initGetCarArea();
				if (!hasGetCarArea) {
					chooseCarArea();
				} else {
					// Maps the region text to its hotline data. A null result means the region has
					// no hotline, so the call row is hidden.
					adInfo = StringUtils.checkGetCarArea(getCarArea.getText()
							.toString());

					if (adInfo != null) {

						telNum.setText(adInfo.getTeleNumTv());
						callTeleName.setText(adInfo.getTeleName());
						callTeleLayout.setVisibility(View.VISIBLE);
					} else {
						callTeleLayout.setVisibility(View.GONE);
					}
				}

			}

		};
		// The profile request runs off the main thread. Both branches post message 0, so the
		// handler continues whether or not the user is logged in.
		new Thread() {

			@Override
			public void run() {
				super.run();
				if (Constants.isLogined) {
					PostResponseInfo postResponse = Constants.userInfo;

					Map<String, String> params = new HashMap<String, String>();
					// uid and token are only sent when a login response is stored.
					if (postResponse != null) {
						params.put("uid", Integer.toString(postResponse.getUid()));
						params.put("token", postResponse.getToken());
					}
					userInfo = ApiHelper.getUserInfo(params);
					System.out.println("info-->" + userInfo.toString());
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

		// If any part of the feedback setup throws, the trace is printed and the screen closes.
		try {
			this.agent = new FeedbackAgent(this);
			this.defaultConversation = agent.getDefaultConversation();

			this.replyListView = (ListView) this
					.findViewById(R.id.umeng_fb_reply_list);
			// Touching the list hides the keyboard. Returning false lets the list still handle
			// scrolling.
			replyListView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					closeInput();
					return false;
				}
			});

			// The adapter must exist before sync(), because the sync listener notifies it.
			this.adapter = new ReplyListAdapter(this);
			replyListView.setAdapter(adapter);

			sync();
			this.findViewById(R.id.umeng_fb_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							back();
						}
					});
			this.findViewById(R.id.umeng_fb_conversation_contact_entry)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							chooseCarArea();

						}
					});
			this.userReplyContentEdit = (EditText) this
					.findViewById(R.id.umeng_fb_reply_content);
			this.findViewById(R.id.umeng_fb_send).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							closeInput();
							Editable content = userReplyContentEdit.getEditableText();
							String contentstr = content.toString().trim();
							// Blank or whitespace-only input is ignored and nothing is sent.
							if (!TextUtils.isEmpty(contentstr)) {

								// Before the reply is added and synced, the current region text is
								// stored under a fixed key in the agent's contact map. A new user
								// info object or map is created when none exists.
								com.umeng.fb.model.UserInfo info = agent.getUserInfo();
								if (info == null)
									info = new com.umeng.fb.model.UserInfo();
								Map<String, String> contact = info.getContact();
								if (contact == null)
									contact = new HashMap<String, String>();
								contact.put("提车地区", getCarArea.getText()
										.toString());
								info.setContact(contact);
								agent.setUserInfo(info);

								defaultConversation.addUserReply(contentstr);
								userReplyContentEdit.setText("");
								// Uploads the new reply. The listener then refreshes the list, and
								// the edit box has already been cleared.
								sync();

								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								if (imm != null)
									imm.hideSoftInputFromWindow(
											userReplyContentEdit
													.getWindowToken(), 0);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}

	}

	/**
	 * Any view's window token identifies this window. The region label's token is used to hide the
	 * keyboard.
	 */
	private void closeInput() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCarArea.getWindowToken(), 0);
		}
	}

	/**
	 * Fills the region label and the selected names from saved data. When logged out, it reads the
	 * "userInfo" preferences, and an empty "getcararea" value means nothing was saved. When logged
	 * in, it resolves the profile's province and city ids to names. hasGetCarArea is set only when
	 * both steps succeed.
	 */
	private void initGetCarArea() {
		if (!Constants.isLogined) {
			sharedPreferences = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			String getCarAreaStr = sharedPreferences.getString("getcararea", "");
			if (!getCarAreaStr.equals("")) {
				getCarArea.setText(getCarAreaStr);
				selectProvince = sharedPreferences.getString("selectprovince", "");
				selectCity = sharedPreferences.getString("selectcity", "");

				hasGetCarArea = true;
			}
		} else {
			if (userInfo != null) {
				provinceId = userInfo.getProvinceId();
				cityId = userInfo.getCityId();
				String areaString = FileIOUtils.getString(this.getResources()
						.openRawResource(R.raw.area));
				// Element 2 of the parsed result holds a single id-to-name map. The raw cast
				// treats it as Map<Integer, String>.
				Map<Integer, List> data = JsonParse.parseProvince(areaString);

				Map<Integer, String> provinceData = (Map) data.get(2).get(0);
				// The city id-to-name map is taken from parseCity called with province id 0.
				data = JsonParse.parseCity(areaString, 0);
				Map<Integer, String> cityData = (Map) data.get(2).get(0);
				// If either id has no name, hasGetCarArea stays false and the handler opens the
				// picker.
				if (provinceData.get(userInfo.getProvinceId()) != null
						&& cityData.get(userInfo.getCityId()) != null) {
					selectProvince = provinceData.get(userInfo.getProvinceId());
					selectCity = cityData.get(userInfo.getCityId());
					getCarArea.setText(selectProvince + selectCity);
					hasGetCarArea = true;
				}

			}
		}
	}

	/**
	 * Builds the region picker. areaString and areaView must be set before initAreaView, which
	 * parses the one and searches the other for the spinners. Confirming stores the region,
	 * updates the hotline row and persists the choice in the background.
	 */
	private void chooseCarArea() {

		areaString = FileIOUtils.getString(this.getResources().openRawResource(
				R.raw.area));
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		areaView = LayoutInflater.from(getParent()).inflate(
				R.layout.areapick_pop_window, null);
		builder.setTitle("选择提车地区");
		builder.setView(areaView);
		this.initAreaView();
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Saved in a final local so the background thread writes the same text
						// that was shown.
						final String getCarAreaString = selectProvince
								+ selectCity;
						getCarArea.setText(getCarAreaString);
						hasGetCarArea = true;
						adInfo = StringUtils.checkGetCarArea(getCarArea
								.getText().toString());

						if (adInfo != null) {

							telNum.setText(adInfo.getTeleNumTv());
							callTeleName.setText(adInfo.getTeleName());
							callTeleLayout.setVisibility(View.VISIBLE);
						} else {
							callTeleLayout.setVisibility(View.GONE);
						}
						new Thread() {

							@Override
							public void run() {
								super.run();
								// Logged-out users keep the region in the same preference keys
								// that initGetCarArea reads back.
								if (!Constants.isLogined) {

									sharedPreferences = getSharedPreferences(
											"userInfo", Context.MODE_PRIVATE);
									Editor editor = sharedPreferences.edit();
									editor.putString("getcararea",
											getCarAreaString);
									editor.putString("selectprovince",
											selectProvince);
									editor.putString("selectcity", selectCity);
									editor.commit();

								} else {
									// Logged-in users post the profile with the spinner-chosen
									// ids. Name and mobile are added only when present, and
									// uid/token only when a login response exists.
									Map<String, String> params = new HashMap<String, String>();
									PostResponseInfo postResponse = Constants.userInfo;
									params.put("nick", userInfo.getNick());
									params.put("gender",
											Integer.toString(userInfo.getGender()));
									params.put("province_id",
											Integer.toString(provinceId));
									params.put("city_id",
											Integer.toString(cityId));
									if (userInfo.getName() != null) {
										params.put("name",
												userInfo.getName());
									}

									if (userInfo.getMobile() != null) {
										params.put("mobile",
												userInfo.getMobile());
									}
									if (postResponse != null) {
										params.put("uid", Integer.toString(postResponse.getUid()));
										params.put("token", postResponse.getToken());
									}
									ApiHelper.postUserInfo(params);
									// Sets a global flag after the profile post.
									Constants.isUpdate2 = true;

								}

							}
						}.start();

					}
				});
		// Without a known region, the dialog offers only the confirm button.
		if (hasGetCarArea) {
			builder.setNegativeButton("取消", null);
		}
		builder.create().show();
	}

	/**
	 * Loads the province spinner. Element 0 of the parse result is the name list, and element 1
	 * holds the name-to-id map. A prior selection is moved to the front, so the spinner's initial
	 * item is the previous choice. That first selection fires ProvinceSelect, which fills the city
	 * spinner.
	 */
	private void initAreaView() {

		Spinner spProvince = (Spinner) areaView.findViewById(R.id.province);
		Map<Integer, List> data = JsonParse.parseProvince(areaString);
		provinceList = data.get(0);

		provinceData = (Map) data.get(1).get(0);
		if (selectProvince != null) {
			provinceList.remove(selectProvince);
			provinceList.add(0, selectProvince);
		}
		ArrayAdapter provinceAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, provinceList);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProvince.setAdapter(provinceAdapter);
		spProvince.setOnItemSelectedListener(new ProvinceSelect());
	}

	/**
	 * Runs on each province selection, including the initial one. It looks up the province id by
	 * name, parses that province's cities and rebinds the city spinner. A previously chosen city
	 * is moved to the front only when it exists in the new list.
	 */
	class ProvinceSelect implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			selectProvince = (String) provinceList.get(position);
			// The map value is unboxed into the int field.
			provinceId = provinceData.get(provinceList.get(position));
			Map<Integer, List> data = JsonParse.parseCity(areaString, provinceId);
			cityList = data.get(0);
			cityData = (Map) data.get(1).get(0);
			if (selectCity != null && cityList.contains(selectCity)) {
				cityList.remove(selectCity);
				cityList.add(0, selectCity);
			}

			Spinner spCity = (Spinner) areaView.findViewById(R.id.city);
			ArrayAdapter cityAdapter = new ArrayAdapter(FeedBackActivity.this,
					android.R.layout.simple_spinner_item, cityList);
			cityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCity.setAdapter(cityAdapter);
			spCity.setOnItemSelectedListener(new CitySelect());

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Records the chosen city's name and its id from the current province's city map.
	 */
	class CitySelect implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			selectCity = (String) cityList.get(position);
			cityId = cityData.get(selectCity);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking for analytics, paired with the calls in onPause.
		MobclickAgent.onPageStart("feedbackactivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("feedbackactivity");
		MobclickAgent.onPause(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first, non-repeated back press is handled. Returning true stops the default
		// handling that would finish this activity inside the group.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the "activity" extra naming the screen that opened this one. It asks the hosting tab
	 * group to return to it, matching the exact strings each group knows. An unmatched name, or
	 * any other group type, does nothing.
	 */
	private void back() {
		closeInput();
		Bundle extras = getIntent().getExtras();
		String activityName = extras.getString("activity");
		ActivityGroup group = (ActivityGroup) getParent();
		if (group instanceof FristTabGroup) {
			if (activityName.equals("NationPolicyActivity")) {
				((FristTabGroup) group).backActivity("NationPolicyActivity", NationPolicyActivity.class);

			} else if (activityName.equals("HomeActivity")) {
				((FristTabGroup) group).backActivity("HomeActivity", HomeActivity.class);
			} else if (activityName.equals("QuestionActivity.java")) {
				((FristTabGroup) group).backActivity("QuestionActivity.java",QuestionActivity.class);
			} else if (activityName.equals("BuyCarProcessActivity")) {
				((FristTabGroup) group).backActivity("BuyCarProcessActivity",BuyCarProcessActivity.class);
			} else if (activityName.equals("QualificationActivity")) {
				((FristTabGroup) group).backActivity("QualificationActivity",QualificationActivity.class);
			} else if (activityName.equals("AboutActivity")) {
				((FristTabGroup) group).backActivity("AboutActivity", AboutActivity.class);
			} else if (activityName.equals("AddCarActivity")) {
				((FristTabGroup) group).backActivity("AddCarActivity",AddCarActivity.class);
			}
		} else if (group instanceof ThridTabGroup) {
			// The third tab group recognises a smaller set of return targets.
			if (activityName.equals("AddCarActivity")) {
				((ThridTabGroup) group).backActivity("AddCarActivity", AddCarActivity.class);

			} else if (activityName.equals("UserCenterActivity")) {
				((ThridTabGroup) group).backActivity("UserCenterActivity",UserCenterActivity.class);
			} else if (activityName.equals("QualificationActivity")) {
				((ThridTabGroup) group).backActivity("QualificationActivity",QualificationActivity.class);
			}
		}
	}

	/**
	 * Adds a pull-down header hidden by a negative top padding equal to its measured height. On
	 * touch-down the handler records the Y position, and on move it sets the padding from the
	 * finger's travel. On release it either collapses the header or snaps it to its original
	 * padding.
	 */
	private void setListViewHeader() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		header = (RelativeLayout) inflater.inflate(R.layout.umeng_fb_list_header, replyListView, false);
		replyListView.addHeaderView(header);

		measureView(header);
		headerHeight = header.getMeasuredHeight();

		headerPaddingOriginal = header.getPaddingTop();

		header.setPadding(header.getPaddingLeft(), -headerHeight, header.getPaddingRight(), header.getPaddingBottom());
		header.setVisibility(View.GONE);

		replyListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pull handling applies only when the list's adapter reports at least two rows.
				if (replyListView.getAdapter().getCount() >= 2) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mLastMotionY = (int) event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						applyHeaderPadding(event);
						break;
					case MotionEvent.ACTION_UP:
						if (replyListView.getFirstVisiblePosition() == 0) {
							// The header collapses when pulled less than 20 pixels past its full
							// height. The list then jumps to row 1, the first row after the
							// header. Otherwise the header stays open with its original padding.
							if (header.getBottom() < headerHeight + 20 && header.getTop() <= 0) {

								replyListView.setSelection(1);
								header.setVisibility(View.GONE);
								header.setPadding(
										header.getPaddingLeft(),
										-headerHeight,
										header.getPaddingRight(),
										header.getPaddingBottom());

							} else {
								header.setVisibility(View.VISIBLE);

								header.setPadding(
										header.getPaddingLeft(),
										headerPaddingOriginal,
										header.getPaddingRight(),
										header.getPaddingBottom());

							}
						}
						break;
					default:
						break;
					}
				}
				return false;
			}

			private void applyHeaderPadding(MotionEvent ev) {

				int historySize = ev.getHistorySize();

				for (int h = 0; h < historySize; h++) {
					if (replyListView.getFirstVisiblePosition() == 0) {

						// Travel is damped by 1.7 and truncated. For example, headerHeight 60,
						// down at Y 100 and a historical Y of 270 give (270-100-60)/1.7 ≈ 64.7, so
						// the padding is 64.
						int topPadding = (int) (((int) ev.getHistoricalY(h) - mLastMotionY - headerHeight) / 1.7);

						header.setVisibility(View.VISIBLE);
						header.setPadding(header.getPaddingLeft(), topPadding,
								header.getPaddingRight(), header.getPaddingBottom());

					}
				}

			}

		});

		replyListView.setOnScrollListener(new OnScrollListener() {
			private int mScrollState;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// The last scroll state is recorded, but no action is taken during a fling.
				if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {

				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

		});

	}

	/**
	 * Measures a view that has not been laid out yet, so getMeasuredHeight is valid right after.
	 * Width comes from the layout width against a zero parent size. Height is exact when a
	 * positive height is set; otherwise it is unspecified, so the view takes its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;

		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	/**
	 * The same listener refreshes the list when user replies are sent and when developer replies
	 * arrive. It runs once at setup and after each send.
	 */
	void sync() {
		SyncListener listener = new SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				adapter.notifyDataSetChanged();
			}
		};
		this.defaultConversation.sync(listener);
	}

	/**
	 * Row 0 is a built-in greeting. Row n is the conversation reply at index n-1, so the count is
	 * replies plus one, or 1 when the list is null.
	 */
	class ReplyListAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public ReplyListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		// DevReply has no public constructor, so the greeting entry is built via reflection
		private DevReply createInitDevReply(String content) {
			DevReply reply = null;
			try {
				// The greeting text goes in the first argument; the other four are fixed strings.
				// On any reflection error the trace is printed and null is returned.
				Class<DevReply> clazz = DevReply.class;
				Constructor<DevReply> constructor = clazz
						.getDeclaredConstructor(String.class, String.class,
								String.class, String.class, String.class);
				constructor.setAccessible(true);
				reply = constructor.newInstance(content, "appkey", "userid",
						"feedback_id", "user_name");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reply;
		}

		@Override
		public int getCount() {
			List<Reply> replyList = defaultConversation.getReplyList();
			return replyList == null ? 1 : (replyList.size() + 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and new ones are inflated only when no view is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.feedback_list_item,
						null);
			}
			TextView contentTv = (TextView) convertView.findViewById(R.id.content);

			Reply reply = null;
			if (position == 0) {

				reply = createInitDevReply("您好！欢迎使用留学生免税车APP！请务必选择提车地区，以便获得更准确的服务，海关政策因地制宜，且关系到您提车的4S店区域");

			} else {
				reply = defaultConversation.getReplyList().get(position - 1);
			}
			// Fresh layout params are used on every call, because a recycled row may still carry
			// the opposite alignment rule.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			String text = "";
			// Developer replies, including the greeting, align left with the support label and
			// left bubble. User replies align right with the self label and right bubble.
			if (reply instanceof DevReply) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				contentTv.setLayoutParams(lp);
				contentTv.setBackgroundResource(R.drawable.umeng_fb_reply_left_bg);
				// The label and time use the default-locale date-time format, and the HTML is
				// rendered with Html.fromHtml.
				text = "<small color=\"#888888\" >客服小萌&nbsp;&nbsp;" + 
				SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()) + 
					"</small><br><font color=\"#333333\">" + reply.getContent() +
					"</font>";
				contentTv.setText(Html.fromHtml(text));
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				contentTv.setLayoutParams(lp);
				contentTv.setBackgroundResource(R.drawable.umeng_fb_reply_right_bg);
				text = "<small color=\"#888888\" >我&nbsp;&nbsp;" + 
						SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()) + 
							"</small><br><font color=\"#333333\">" + reply.getContent() +
							"</font>";
				contentTv.setText(Html.fromHtml(text));
			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			// Row 0 is the built-in greeting, which is not in the reply list.
			return position == 0 ? null : defaultConversation.getReplyList().get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

	}

}
