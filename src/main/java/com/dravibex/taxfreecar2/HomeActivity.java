/*
 * Shows the home page grid inside FristTabGroup and turns each tile tap into a call on that group,
 * or, for the my-car tile, on the enclosing MainActivity. onCreate wires the tiles, runs the
 * update check, starts push registration and syncs feedback. onResume rebuilds the banner ad and
 * reports the page to MobclickAgent, and onPause closes that report. A back press asks whether to
 * leave the app.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class HomeActivity extends Activity implements View.OnClickListener{
    /**
     * Created in onCreate and synced again on every resume, so onResume relies on onCreate having
     * set it.
     */
    private FeedbackAgent agent;
    private ImageView nationPolicy,question,feedback,myCar,buyProcess,qualification,freeTaxCar,about;
    /**
     * Serves both as the analytics page name and as the activity extra sent with the feedback
     * launch.
     */
    private String tag = "HomeActivity";
    private AdView bannerAD;
    private RelativeLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        initView();
        UmengUpdateAgent.update(this);
        JPushInterface.init(getApplicationContext());
        agent = new FeedbackAgent(this);
        agent.sync();
    }
    
    private void initView() {
        TextView tv = (TextView) findViewById(R.id.home_title_1);
        TextPaint tp = tv.getPaint();
        // Fake bold thickens the title glyphs on its paint without needing a bold typeface.
        tp.setFakeBoldText(true);
        nationPolicy = (ImageView) findViewById(R.id.nationPolicy);
        nationPolicy.setOnClickListener(this);
        question = (ImageView) findViewById(R.id.question);
        question.setOnClickListener(this);
        feedback = (ImageView) findViewById(R.id.feedback);
        feedback.setOnClickListener(this);
        buyProcess = (ImageView) findViewById(R.id.buyProcess);
        buyProcess.setOnClickListener(this);
        myCar = (ImageView) findViewById(R.id.myCar);
        myCar.setOnClickListener(this);
        qualification = (ImageView) findViewById(R.id.qualification);
        qualification.setOnClickListener(this);
        freeTaxCar = (ImageView) findViewById(R.id.freeTaxCar);
        freeTaxCar.setOnClickListener(this);
        about = (ImageView) findViewById(R.id.about);
        about.setOnClickListener(this);
        bannerContainer = (RelativeLayout)findViewById(R.id.bannercontainer_home);
    }
    

    @Override
    public void onClick(View v) {
        // The parent is the hosting group. Every tile except myCar checks that it is a
        // FristTabGroup before launching, so those taps do nothing under any other host.
        ActivityGroup actGroup = (ActivityGroup) getParent();
        // A fresh bundle per tap; only the feedback case passes it on, and every other launch
        // sends null extras.
        Bundle bundle =  new Bundle();
        switch (v.getId()) {
        case R.id.question:
            if (actGroup instanceof FristTabGroup) {
                FristTabGroup group = (FristTabGroup) actGroup;
                group.launchActivity(FristTabGroup.QUESTION_TAB, QuestionActivity.class, null);
            }
            break;
        case R.id.nationPolicy:
            if (actGroup instanceof FristTabGroup) {
                FristTabGroup group = (FristTabGroup) actGroup;
                group.launchActivity(FristTabGroup.NATION_POLICY_TAB, NationPolicyActivity.class, null);
            }            
            break;
        case R.id.feedback:
            bundle.putString("activity", HomeActivity.this.tag);
            if (actGroup instanceof FristTabGroup) {
                FristTabGroup group = (FristTabGroup) actGroup;
                group.launchActivity(FristTabGroup.FEED_BACK, FeedBackActivity.class, bundle);
            }            
            break;
        case R.id.buyProcess:
            if (actGroup instanceof FristTabGroup) {
                FristTabGroup group = (FristTabGroup) actGroup;
                group.launchActivity(FristTabGroup.BUY_CAR_PROCESS, BuyCarProcessActivity.class, null);
            }            
            break;
        case R.id.myCar:
            // The group is itself tab content, so its parent is MainActivity; this switches the
            // outer bar to the user-centre tab.
            MainActivity mainActivity = (MainActivity) actGroup.getParent();
            mainActivity.setCurrentTag(R.id.userCenterTab);
            break;
        case R.id.qualification:
            if (actGroup instanceof FristTabGroup) {
                FristTabGroup group = (FristTabGroup) actGroup;
                group.launchActivity(FristTabGroup.QUALIFICATION_TAB, QualificationActivity.class, null);
            }            
            break;
        case R.id.freeTaxCar:
            bundle.putString("activity", HomeActivity.this.tag);
            if (actGroup instanceof FristTabGroup) {
                FristTabGroup group = (FristTabGroup) actGroup;
                group.launchActivity(FristTabGroup.TAX_FREE_CAR_TAB, TaxFreeCarActivity.class, null);
            }            
            break;
        case R.id.about:
            if (actGroup instanceof FristTabGroup) {
                FristTabGroup group = (FristTabGroup) actGroup;
                group.launchActivity(FristTabGroup.ABOUT_TAB, AboutActivity.class, null);
            }            
            break;
        default:
            break;
        }
        
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The banner is rebuilt on each resume, so a new ad request is made every time the page
        // comes back.
        showBannerAD();
        agent.sync();
        // Paired with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onPageStart(HomeActivity.this.tag);
        MobclickAgent.onResume(this);

    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(HomeActivity.this.tag);
        MobclickAgent.onPause(this);
    }
    
    /**
     * Creates a new AdView whose listener only logs its events, swaps it into the container and
     * starts loading. removeAllViews first drops the banner from the previous resume so banners do
     * not stack.
     */
    private void showBannerAD() {

        bannerAD = new AdView(this, AdSize.BANNER, "YOUR_AD_APP_ID",
                "YOUR_AD_POSITION_ID");
        bannerAD.setAdListener(new AdListener() {
            @Override
            public void onNoAd() {
                Log.i("admsg:", "Banner AD LoadFail");
            }

            @Override
            public void onBannerClosed() {
                Log.i("admsg:", "Banner AD Closed");

            }

            @Override
            public void onAdReceiv() {
                Log.i("admsg:", "Banner AD Ready to show");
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
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAD);
        bannerAD.fetchAd(new AdRequest());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled and key repeats are ignored, so one press opens one
        // dialog. The dialog uses the parent's context because this window is embedded in the
        // group. Confirming ends the process with System.exit; cancelling only closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());
            dialog.setTitle("退出");
            dialog.setMessage("退出留学生免税车");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            dialog.setNegativeButton("取消", null).show();
            // Consuming the press here is what FristTabGroup.onKeyDown returns to its caller.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
