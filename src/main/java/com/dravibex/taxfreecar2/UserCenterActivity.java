/*
 * Personal-center screen hosted inside ThridTabGroup. On a worker thread it loads the profile, the
 * chosen car series and the remaining tax-free days, then a main-thread Handler dismisses the
 * loading dialog and fills the views in init(). Logged-in users get data from ApiHelper using
 * their uid and token; others get car series from the local Database. The same load reruns in
 * onResume when Constants.isUpdate2 is set. Row taps open sibling screens through the group's
 * launchActivity, open a share popup, or confirm logout and cache clearing.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravibex.domain.ImageRes;
import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.domain.UserInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.Database;
import com.dravibex.model.ReminderDialog;
import com.dravibex.utils.ImageUtils;
import com.dravibex.utils.ShareSdkUtils;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心
 *
 */
public class UserCenterActivity extends Activity implements View.OnClickListener {

    private TextView title;// 标题
    private TextView mycarContent, qualifyContent;// 车系  资格
    private RelativeLayout login, freeQuestion, myCar, qualify, clear;// 登陆 免费咨询 我的车系 资格
    private RelativeLayout changePsd, shareLayout, logOut;// 修改密码 分享 退出
    /**
     * Holds a single banner, because showBannerAD empties it before each add.
     */
    private RelativeLayout bannerContainer;

    private ProgressDialog progressDialog;

    /**
     * This is the same object as this; ShareListener uses it because inside the listener, this
     * refers to the listener.
     */
    private Context context = this;
    private AdView bannerAD;// 广告

    /**
     * popuwindow
     */
    private ImageView qqBtn, qqZoneBtn, chatBtn, sinaBtn, friendsBtn,
            renrenBtn, cancelBtn;// 分享图片：qq好友 QQ空间 微信 微信朋友圈 新浪 人人  取消按钮
    private TextView shelter;// 遮罩层

    private PopupWindow popupWindow;
    private View popupWindowView;// popuwindow带的view

    private UserInfo userInfo;// 用户信息
    /**
     * 资格状态字段
     */
    private String applyStatus = null;

    /**
     * It is created in onCreate on the main thread, so handleMessage runs there; worker threads
     * only send it message 0.
     */
    private Handler handler;// 用于初始化数据
    /**
     * When no cars are found it stays null, or keeps the resource text set in onResume, so init
     * does not overwrite the layout's text with an empty list.
     */
    private String selectedCar = null;// 已经添加的车系

    /**
     * Comes from the "qualify" preferences: -1 when the key is absent, 0 leaves the qualification
     * text untouched, and a positive value is shown as the count.
     */
    private int mleftDays = 0;// 资格免税剩余天数

    /**
     * Local car store, read when the user is not logged in and emptied on logout.
     */
    Database database = new Database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_center);

        ShareSdkUtils.initSharePlatform(this);

        initView();

        // Built on the parent's context because this activity's window is embedded in the group.
        // Cancelling only hides the dialog; the worker still finishes and init still runs.
        progressDialog = ProgressDialog.show(this.getParent(), null, "加载中...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog.dismiss();

                init();

            }
        };

        // Network and database work stays off the main thread. The fields written here are read by
        // init only after the message below is handled.
        new Thread() {
            public void run() {
                super.run();

                Map<String, String> params = new HashMap<String, String>();

                if (Constants.isLogined) {
                    // 获取用户信息
                    PostResponseInfo postInfo = Constants.userInfo;

                    // Without a stored login, uid and token are simply left out of the request
                    // map.
                    if (postInfo != null) {
                        params.put("uid", Integer.toString(postInfo.getUid()));
                        params.put("token", postInfo.getToken());
                    }

                    userInfo = ApiHelper.getUserInfo(params);

                    // 资格状态
                    Map<String, String> cs = new HashMap<String, String>();

                    if (postInfo != null) {
                        cs.put("uid", Integer.toString(postInfo.getUid()));
                        cs.put("token", postInfo.getToken());
                    }
                    applyStatus = ApiHelper.getApplyStatus(cs);

                    // get已选车型
                    List<UserCarInfo> userCarInfos = ApiHelper.getUserCarInfo(cs);

                    if (userCarInfos != null && userCarInfos.size() > 0) {
                        StringBuilder carBuilder = new StringBuilder();

                        for (UserCarInfo userCarInfo : userCarInfos) {
                            carBuilder.append(userCarInfo.getModelName() + "、 ");
                        }

                        // For models A and B the builder holds "A、 B、 ". Removing the last char
                        // drops only the trailing space, giving "A、 B、".
                        carBuilder.deleteCharAt(carBuilder.length() - 1);

                        selectedCar = carBuilder.toString();

                    }

                } else {

                    // 先检查是否已导有择车信息（离线）
                    List<UserCarInfo> userCarInfos = database.queryAll();

                    if (userCarInfos != null && userCarInfos.size() > 0) {
                        StringBuilder carBuilder = new StringBuilder();

                        for (UserCarInfo userCarInfo : userCarInfos) {
                            carBuilder.append(userCarInfo.getModelName() + "、 ");
                        }

                        carBuilder.deleteCharAt(carBuilder.length() - 1);

                        selectedCar = carBuilder.toString();

                    }

                }

                // 获取剩余天数
                SharedPreferences sp = getSharedPreferences("qualify", Context.MODE_PRIVATE);

                // A missing key gives -1, which init shows as the default qualification text.
                mleftDays = sp.getInt("leftdays", -1);

                // Sent only after every field is written, so init sees a complete result.
                handler.sendEmptyMessage(0);
            }
        }.start();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new banner is requested on every resume, including the first.
        showBannerAD();

        // Closes a share popup left open when the user navigated away.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // The flag is cleared before reloading, so one change triggers one reload; the loading
        // dialog reused here is the one created in onCreate.
        if (Constants.isUpdate2) {
            Constants.isUpdate2 = false;

            progressDialog.show();

            new Thread() {
                public void run() {
                    super.run();

                    // With no cars left the text goes back to the layout's own.
                    selectedCar = getString(R.string.user_center_my_car_content);

                    // Same load as in onCreate, except selectedCar was already reset above.
                    if (Constants.isLogined) {

                        Map<String, String> params = new HashMap<String, String>();

                        // 获取用户信息
                        PostResponseInfo postInfo = Constants.userInfo;

                        if (postInfo != null) {
                            params.put("uid", Integer.toString(postInfo.getUid()));
                            params.put("token", postInfo.getToken());
                        }

                        userInfo = ApiHelper.getUserInfo(params);

                        Map<String, String> cs = new HashMap<String, String>();

                        if (postInfo != null) {
                            cs.put("uid", Integer.toString(postInfo
                                    .getUid()));
                            cs.put("token", postInfo.getToken());
                        }

                        // 资格状态
                        applyStatus = ApiHelper.getApplyStatus(cs);

                        // get已选车型
                        List<UserCarInfo> userCarInfos = ApiHelper.getUserCarInfo(cs);

                        if (userCarInfos != null && userCarInfos.size() > 0) {
                            StringBuilder carBuilder = new StringBuilder();

                            for (UserCarInfo userCarInfo : userCarInfos) {
                                carBuilder.append(userCarInfo.getModelName() + "、 ");
                            }

                            carBuilder.deleteCharAt(carBuilder.length() - 1);

                            selectedCar = carBuilder.toString();

                        }

                    } else {

                        // 先检查是否有已添加车系（离线）
                        List<UserCarInfo> userCarInfos = database.queryAll();

                        if (userCarInfos != null && userCarInfos.size() > 0) {
                            StringBuilder carBuilder = new StringBuilder();

                            for (UserCarInfo userCarInfo : userCarInfos) {
                                carBuilder.append(userCarInfo.getModelName() + "、 ");
                            }

                            carBuilder.deleteCharAt(carBuilder.length() - 1);

                            selectedCar = carBuilder.toString();

                        }
                    }

                    // 获取剩余天数
                    SharedPreferences sp = getSharedPreferences("qualify", Context.MODE_PRIVATE);

                    mleftDays = sp.getInt("leftdays", -1);

                    handler.sendEmptyMessage(0);

                }
            }.start();

        }

        // Page timing is paired with onPageEnd under the same name in onPause.
        MobclickAgent.onPageStart("UserCenterActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserCenterActivity");
        MobclickAgent.onPause(this);
    }

    private void initView() {

        title = (TextView) findViewById(R.id.title);
        mycarContent = (TextView) findViewById(R.id.mycarContent);// 车系内容
        qualifyContent = (TextView) findViewById(R.id.qualifyContent);

        login = (RelativeLayout) findViewById(R.id.login);
        login.setOnClickListener(this);
        freeQuestion = (RelativeLayout) findViewById(R.id.freeQuestion);
        freeQuestion.setOnClickListener(this);
        myCar = (RelativeLayout) findViewById(R.id.myCar);
        myCar.setOnClickListener(this);
        qualify = (RelativeLayout) findViewById(R.id.qualify);
        qualify.setOnClickListener(this);
        changePsd = (RelativeLayout) findViewById(R.id.changePsd);
        changePsd.setOnClickListener(this);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(this);
        logOut = (RelativeLayout) findViewById(R.id.exit);
        logOut.setOnClickListener(this);
        bannerContainer = (RelativeLayout) findViewById(R.id.bannercontainer_usercenter);

        // Logged in: login is hidden and change-password and logout are shown. Logged out: the
        // reverse.
        if (Constants.isLogined) {
            login.setVisibility(View.GONE);
        } else {
            login.setVisibility(View.VISIBLE);
        }

        if (Constants.isLogined) {
            changePsd.setVisibility(View.VISIBLE);
        } else {
            changePsd.setVisibility(View.GONE);
        }

        if (Constants.isLogined) {
            logOut.setVisibility(View.VISIBLE);
        } else {
            logOut.setVisibility(View.GONE);
        }

        clear = (RelativeLayout) findViewById(R.id.clear);
        clear.setOnClickListener(this);
    }

    private void init() {
        // A logged-in user whose fetched profile has no email gets the login reminder instead, and
        // no field is filled.
        if (Constants.isLogined && userInfo != null && userInfo.getEmail() == null) {
            ReminderDialog.LoginDialog(this.getParent());

        } else {
            if (userInfo != null) {
                title.setText(userInfo.getNick());
            }

            // 车系内容
            if (selectedCar != null) {
                mycarContent.setText(selectedCar);
            }

            // A value of 0 leaves the layout's text as is.
            if (mleftDays != 0) {
                if (mleftDays > 0) {
                    // For 12 days the markup is 购车免税福利还有<font color="#ff0000">12</font>天到期, and
                    // Html.fromHtml renders the 12 in red.
                    StringBuilder sb = new StringBuilder();
                    sb.append("购车免税福利还有");
                    sb.append("<font color=\"#ff0000\">");
                    sb.append(mleftDays);
                    sb.append("</font>");
                    sb.append("天到期");

                    qualifyContent.setText(Html.fromHtml(sb.toString()));
                } else {
                    // Negative values, such as -1 when nothing was stored, show the default
                    // qualification text.
                    qualifyContent.setText(getString(R.string.user_center_qualification_content));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The parent is the tab group. Each navigation below runs only when it is a ThridTabGroup;
        // otherwise those rows do nothing.
        ActivityGroup activityGroup = (ActivityGroup) this.getParent();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.login:// 登录
                if (!Constants.isLogined) {
                    // Login starts LoginGroup as a separate activity and finishes this one, rather
                    // than switching children inside the group.
                    intent.setClass(this, LoginGroup.class);
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.freeQuestion:// 意见反馈
                // The target receives this screen's name under "activity".
                bundle.putString("activity", "UserCenterActivity");
                if (activityGroup instanceof ThridTabGroup) {
                    ThridTabGroup tabGroup = (ThridTabGroup) activityGroup;
                    tabGroup.launchActivity(ThridTabGroup.FEED_BACK,
                            FeedBackActivity.class, bundle);
                }
                break;
            case R.id.myCar:// 添加车系
                if (activityGroup instanceof ThridTabGroup) {
                    ThridTabGroup tabGroup = (ThridTabGroup) activityGroup;
                    tabGroup.launchActivity(
                            ThridTabGroup.MY_LOVE_CAR,
                            MyLoveCarActivity.class, null);
                }

                break;
            case R.id.qualify:// 我的资格

                bundle.putString("activity", "UserCenterActivity");

                intent.putExtras(bundle);

                if (activityGroup instanceof ThridTabGroup) {
                    ThridTabGroup tabGroup = (ThridTabGroup) activityGroup;
                    tabGroup.launchActivity(
                            ThridTabGroup.QUALIFICATION_TAB,
                            QualificationActivity.class, bundle);
                }
                break;
            case R.id.changePsd:// 修改密码
                if (activityGroup instanceof ThridTabGroup) {
                    ThridTabGroup tabGroup = (ThridTabGroup) activityGroup;
                    tabGroup.launchActivity(
                            ThridTabGroup.CHANGE_PSD_TAB,
                            ChangePsdActivity.class, null);
                }
                break;
            case R.id.shareLayout:
                // The popup is inflated anew on each tap. The field then points at the newest one,
                // which the cancel button, onResume and onKeyDown act on.
                popupWindowView = LayoutInflater.from(this).inflate(
                        R.layout.pop_window, null);
                popupWindow = new PopupWindow(popupWindowView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setAnimationStyle(R.style.popupAnimation);
                // initPopupView must run first, because it assigns cancelBtn, which is passed as
                // the anchor view to showAtLocation.
                initPopupView();
                popupWindow.showAtLocation(cancelBtn, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.cancelBtn:// 取消
                // Reached because initPopupView makes this activity cancelBtn's listener.
                popupWindow.dismiss();
                break;
            case R.id.exit:

                // Built on the parent's context, like the other dialogs of this embedded screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
                builder.setMessage("你确定退出当前账户");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();

                        // Credentials are cleared before MainActivity is started, so the new
                        // screens start logged out.
                        clearUserInfo();

                        intent.setClass(UserCenterActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog dialog = builder.create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();

                break;
            case R.id.clear:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getParent());
                builder1.setMessage("你确定清除缓存");
                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clear();
                    }
                });
                builder1.setNegativeButton("取消", null);
                AlertDialog dialog1 = builder1.create();
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.show();

                break;
            default:
                break;
        }
    }

    /**
     * 清除缓存
     */
    private void clear() {

        // Only the three static image maps in ImageRes are emptied; the confirmation is shown
        // right after.
        ImageRes.carBrandMap.clear();
        ImageRes.carMap.clear();
        ImageRes.recommendCarMap.clear();

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
        builder.setMessage("清除完成");
        builder.setPositiveButton("确定", null);
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

    }

    // 退出登陆时，清除用户数据
    private void clearUserInfo() {
        // The stored login is overwritten rather than removed: empty token and password, uid 0,
        // expire_date -1. commit writes these synchronously.
        SharedPreferences sp = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", "");
        editor.putInt("uid", 0);
        editor.putInt("expire_date", -1);
        editor.putString("psd", "");
        editor.commit();

        // The in-memory login is dropped and the offline car list is deleted; isLogined is cleared
        // last.
        Constants.userInfo = null;

        database.deleteAll();

        Constants.isLogined = false;
    }

    /**
     * 初始化popu
     */
    private void initPopupView() {
        cancelBtn = (ImageView) popupWindowView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        // A single listener serves the six share buttons and the shelter, and dispatches on view
        // id.
        ShareListener listener = new ShareListener();

        qqBtn = (ImageView) popupWindowView.findViewById(R.id.qqShareBtn);
        ImageUtils.highlight(qqBtn);

        qqBtn.setOnClickListener(listener);

        chatBtn = (ImageView) popupWindowView.findViewById(R.id.chatShareBtn);
        ImageUtils.highlight(chatBtn);

        chatBtn.setOnClickListener(listener);

        sinaBtn = (ImageView) popupWindowView.findViewById(R.id.sinaShareBtn);
        ImageUtils.highlight(sinaBtn);

        sinaBtn.setOnClickListener(listener);

        qqZoneBtn = (ImageView) popupWindowView
                .findViewById(R.id.qqZoneShareBtn);
        ImageUtils.highlight(qqZoneBtn);

        qqZoneBtn.setOnClickListener(listener);

        friendsBtn = (ImageView) popupWindowView
                .findViewById(R.id.FriendsShareBtn);
        ImageUtils.highlight(friendsBtn);

        friendsBtn.setOnClickListener(listener);

        renrenBtn = (ImageView) popupWindowView.findViewById(R.id.renrenShareBtn);
        ImageUtils.highlight(renrenBtn);

        renrenBtn.setOnClickListener(listener);

        // Tapping the shelter closes the popup through ShareListener.
        shelter = (TextView) popupWindowView.findViewById(R.id.shelter);
        shelter.setOnClickListener(listener);
    }

    /**
     * For the tapped target, passes title, content and site strings from resources to the matching
     * ShareSdkUtils method. The chatShareBtn and FriendsShareBtn cases pass the activity itself
     * instead of context.
     */
    class ShareListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qqShareBtn:// qq

                    ShareSdkUtils.qqShare(context, context
                                    .getString(R.string.share_title),
                            context.getString(R.string.site_ads), context
                                    .getString(R.string.share_content));

                    break;
                case R.id.qqZoneShareBtn:// QQ空间
                    ShareSdkUtils.qqZoneShare(context, context
                                    .getString(R.string.share_title), context
                                    .getString(R.string.site_ads), context
                                    .getString(R.string.share_content),
                            context.getString(R.string.site_name), context
                                    .getString(R.string.site_ads));

                    break;
                case R.id.chatShareBtn:// 微信

                    ShareSdkUtils.wechatShare(UserCenterActivity.this, context
                                    .getString(R.string.share_title),
                            context.getString(R.string.share_content));

                    break;
                case R.id.FriendsShareBtn:// 微信朋友圈

                    ShareSdkUtils.friendsShare(UserCenterActivity.this, context
                                    .getString(R.string.share_title),
                            context.getString(R.string.share_content));

                    break;
                case R.id.sinaShareBtn:// 新浪
                    ShareSdkUtils.sinaShare(context, context
                            .getString(R.string.share_content));
                    break;
                case R.id.renrenShareBtn://人人网分享 
                    ShareSdkUtils.renrenShare(context, context
                                    .getString(R.string.share_title), context
                                    .getString(R.string.site_ads), context
                                    .getString(R.string.share_content));
                    break;
                case R.id.shelter:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Each call builds a new AdView and empties the container first, so at most one banner is
     * attached. The listener below only logs ad events.
     */
    private void showBannerAD() {

        // 创建Banner广告AdView对象
        bannerAD = new AdView(this, AdSize.BANNER, "YOUR_APP_ID",
                "YOUR_POS_ID"); // 请用您的appId和posId初始化这个广告条

        bannerAD.setAdListener(new AdListener() {

            @Override
            public void onBannerClosed() {
                Log.i("admsg:", "Banner AD Closed");

            }

            @Override
            public void onAdReceiv() {
                Log.i("admsg:", "Banner AD Ready to show");
            }

            @Override
            public void onNoAd() {
                Log.i("admsg:", "Banner AD LoadFail");
            }

            @Override
            public void onAdExposure() {
                Log.i("admsg:", "Banner AD Exposured");
            }

            @Override
            public void onAdClicked() {
                Log.i("admsg:", "Banner AD Clicked");
            }
        });

        // 将这个BannerAD加入程序界面显示
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAD);

        // 拉取并展示广告
        bannerAD.fetchAd(new AdRequest());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false unless an open popup is closed.
        boolean flag = false;
        // Only the first back event acts. Repeats and other keys return false without the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // An open popup is closed and the key is consumed.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                flag = true;
            } else {
                // Otherwise the grandparent MainActivity switches to the home tab, and false is
                // returned through ThridTabGroup's onKeyDown.
                MainActivity activity = (MainActivity) this.getParent().getParent();
                activity.setCurrentTag(R.id.homeTab);
            }
            return flag;
        }

        return flag;
    }
}
