/*
 * Keeps the home tab's pages as child activities in one container, and switches pages by replacing
 * the container's only view. Each page is started through the local activity manager under a
 * string id, and its window's decor view, stretched to fill, becomes the content. launchActivity
 * moves forward and hides MainActivity's bottom bar. The backActivity overloads return to a page
 * and show the bar again for HOME_TAB. Back presses go to the current child.
 */
package com.dravibex.taxfreecar2;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class FristTabGroup extends ActivityGroup {
    
    /**
     * Ids for the local activity manager; each id names one child record in this group.
     */
    public static final String TAX_FREE_CAR_TAB = "TaxFreeCarActivity";
    public static final String HOME_TAB = "HomeActivity";
    public static final String REGISTER_TAB = "RegisterActivity";
    public static final String QUALIFICATION_TAB = "QualificationActivity";
    public static final String FIND_PSD_TAB = "FindPsdActivity";
    public static final String LOGIN_TAB = "UserLoginActivity";
    public static final String NATION_POLICY_TAB = "NationPolicyActivity";
    public static final String ONE_CAR_BRAND_TAB = "OneCarBrandActivity";
    public static final String ADD_CAR_TAB = "AddCarActivity";
    public static final String MY_LOVE_CAR = "MyLoveCarActivity";
    public static final String QUESTION_TAB = "QuestionActivity.java";
    public static final String DETAIL_STYLE = "DetailStyleActivity";
    public static final String FEED_BACK = "FeedBackActivity";
    public static final String BUY_CAR_PROCESS = "BuyCarProcessActivity";
    public static final String ABOUT_TAB = "AboutActivity";
    
    private LinearLayout containerLayout;
    /**
     * Id of the page last shown; it starts at HOME_TAB because onCreate shows HomeActivity first.
     */
    private String currentTab = HOME_TAB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_container);
        containerLayout = (LinearLayout) findViewById(R.id.container);
        containerLayout.removeAllViews();
        Intent intent = new Intent(FristTabGroup.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window window = getLocalActivityManager().startActivity(
                HOME_TAB, intent);
        View view = window.getDecorView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        containerLayout.addView(view);
    }
    
    /**
     * Forward move: CLEAR_TOP makes the manager tear down any child already under id and start it
     * afresh with the new extras. A null bundle starts the page without extras.
     */
    public void launchActivity(final String id, Class<?> actClass,
            Bundle bundle) {
        containerLayout.removeAllViews();
        Intent intent = new Intent(this, actClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window window = getLocalActivityManager().startActivity(
                id, intent);
        View view = window.getDecorView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        containerLayout.addView(view);
        this.currentTab = id;
        // Precondition: the group is hosted by MainActivity, or this cast throws
        // ClassCastException.
        MainActivity parent = (MainActivity) getParent();
        parent.hideBottom();
    }
    
    public void backActivity(final String id, Class<?> actClass) {
        containerLayout.removeAllViews();
        Intent intent = new Intent(this, actClass);
        // SINGLE_TOP without CLEAR_TOP lets the manager keep an existing child with an equal
        // intent, so the page comes back as it was left.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window window = getLocalActivityManager().startActivity(
                id, intent);
        View view = window.getDecorView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        containerLayout.addView(view);
        this.currentTab = id;
        // == compares references, so the bar returns only when callers pass the HOME_TAB constant
        // itself, as launchMyLoveCar does.
        if (currentTab == HOME_TAB) {
        MainActivity parent = (MainActivity) getParent();
            parent.showBottom();            
        }
    }

    public void backActivity(final String id, Class<?> actClass, Bundle bundle) {
        containerLayout.removeAllViews();
        Intent intent = new Intent(this, actClass);
        if (bundle != null) {
            intent.putExtras(bundle);            
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window window = getLocalActivityManager().startActivity(
                id, intent);
        View view = window.getDecorView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        containerLayout.addView(view);
        MainActivity parent = (MainActivity) getParent();
        // Precondition: bundle is non-null and holds a tab view id under tabTag. A missing key
        // reads as 0, which matches no case in setCurrentTag, so all four tab icons end up
        // unpressed.
        parent.setCurrentTag(bundle.getInt("tabTag"));
        this.currentTab = id;
        if (currentTab == HOME_TAB) {           
            parent.showBottom();
            
        }        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each child decides what back means, for example HomeActivity's quit dialog, and its
        // result becomes the group's.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return getCurrentActivity().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    
   
}
