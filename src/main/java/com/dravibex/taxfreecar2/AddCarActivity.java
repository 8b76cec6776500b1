/*
 * Lists the styles of one car and lets the user mark them as favourites, keeping favourites on the
 * server when logged in and in a local Database table otherwise. A loader thread started in
 * onCreate fetches the style list into infos and the favourites into carInfos, then messages the
 * UI-thread handler, which builds the ListAdapter. The adapter and the item click consult carInfos
 * through isCollection to pick icons and flags. chooseCar and deleteCar change favourites, reload
 * carInfos and raise Constants.isUpdate2, which makes onResume refetch favourites. Navigation goes
 * through the parent ActivityGroup, so the activity expects to run inside one of the tab groups.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravibex.domain.CarModelInfo;
import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.Database;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosted inside an ActivityGroup: getParent() is cast to a group for navigation and used as the
 * Context for dialogs and the progress dialog.
 */
@SuppressWarnings("deprecation")
public class AddCarActivity extends Activity implements View.OnClickListener
{
    
    private ImageView backBtn;
    private TextView carName;
    private TextView question;
    private ImageView myLoveCar;
    private Handler handler;
    private ListView lv;
    private ListAdapter adapter;  
    /**
     * Styles of the current car, filled by the loader thread from ApiHelper.getCarModelInfo; list
     * positions index into this list.
     */
    private List<CarModelInfo> infos;
    /**
     * Favourites of the user. Worker threads and local queries replace it as a whole rather than
     * editing it, and isCollection scans it.
     */
    private List<UserCarInfo> carInfos = new ArrayList<UserCarInfo>();
    private ProgressDialog progressDialog;
    private ImageView selectedCarImg;
    /**
     * Intent extras; car_id, model_name and car_brand are read from it.
     */
    private Bundle bundle;
    Database database = new Database(this);
    private AdView bannerAD;
    private RelativeLayout bannerContainer;
    
    /**
     * Set once the first load has reached the handler, so onResume only builds an adapter when
     * infos holds data.
     */
    private boolean isLoaded = false;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.add_car);
        bundle = getIntent().getExtras();
        
        initView();
        // Built with the parent's context because this activity is embedded in a group; cancelling
        // it only hides the dialog, and the load carries on.
        progressDialog =    ProgressDialog.show(AddCarActivity.this.getParent(), null, "加载中...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        
        // Created on the UI thread, so handleMessage runs on the main looper and may touch the
        // dialog and list. The loader thread started below posts to this field when it finishes.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Every message from either loader thread lands here; the message content is
                // ignored. The adapter is rebuilt from infos so the icons follow the newly loaded
                // carInfos.
                super.handleMessage(msg);
                progressDialog.dismiss();
                adapter = new ListAdapter(infos);
                lv.setAdapter(adapter);
                
                isLoaded = true;
            }
        };
        
        
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                
                // Only a placeholder until the API call on the next lines replaces the list.
                infos = new ArrayList<CarModelInfo>();
                
                Map<String, String> params1 = new HashMap<String, String>();
                // Bundle.getInt returns 0 when car_id is absent, so the request then carries "0".
                params1.put("car_id", Integer.toString(bundle.getInt("car_id")));
                infos = ApiHelper.getCarModelInfo(params1);
                
                if(Constants.isLogined)
                {
                    // If no user info is held, the favourites request is sent without uid and
                    // token.
                    Map<String, String> params = new HashMap<String, String>();
                    PostResponseInfo responseInfo = Constants.userInfo; 
                    if(responseInfo != null)
                    {
                        params.put("uid", Integer.toString(responseInfo.getUid()));
                        params.put("token", responseInfo.getToken());
                    }
                    
                    // 登录后把本地收藏的车型同步到服务器，上传成功的才从本地删除
                    List<UserCarInfo> temp = database.queryAll();
                    
                    // Each locally stored favourite is uploaded once. Only a response with code
                    // 4000 removes the local row, so rows that fail or get no response stay for
                    // the next login.
                    for (int i = 0; i < temp.size(); i++)
                    {
                        Map<String, String> params2 = new HashMap<String, String>();
                        params2.put("style_id", Integer.toString(temp.get(i).getStyleId()));
                        params2.put("uid", Integer.toString(Constants.userInfo.getUid()));
                        params2.put("token", Constants.userInfo.getToken());
                        PostResponseInfo uploaded = ApiHelper.chooseCar(params2);
                        if(uploaded != null && uploaded.getCode() == 4000)
                        {
                            database.delete(Integer.toString(temp.get(i).getStyleId()));
                        }
                    }
                    
                    // Fetched after the upload loop so the server list already includes the styles
                    // just synced.
                    carInfos = ApiHelper.getUserCarInfo(params);
                }
                else
                {
                    // Logged out, the favourites are the rows of the local table.
                    carInfos = database.queryAll();
                }
                // Must come last: the handler reads infos and carInfos as set above.
                handler.sendEmptyMessage(0);
            }            
        }.start();
    }
        
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // A new banner is built on each resume; showBannerAD clears the container first.
        showBannerAD();
        // Rebuilding the adapter redraws every icon against the current carInfos, for example
        // after a favourite changed while the screen was away.
        if(isLoaded)
        {
            adapter = new ListAdapter(infos);
            lv.setAdapter(adapter);
        }
        
        // The flag is cleared before the thread starts, so one change causes one refetch per
        // resume.
        if (Constants.isUpdate2)
        {
            Constants.isUpdate2 = false;
            // Reuses the dialog from onCreate; the handler dismisses it when the refetch posts its
            // message.
            progressDialog.show();
            new Thread()
            {
                
                @Override
                public void run()
                {
                    super.run();
                    
                    if (Constants.isLogined)
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        PostResponseInfo responseInfo = Constants.userInfo;
                        if(responseInfo != null)
                        {
                            params.put("uid", Integer.toString(responseInfo.getUid()));
                            params.put("token", responseInfo.getToken());
                        }
                        
                        // Only carInfos is refreshed here; the handler rebuilds the adapter from
                        // the existing infos.
                        carInfos = ApiHelper.getUserCarInfo(params);
                    }
                    else
                    {
                        carInfos = database.queryAll();
                    }
                    handler.sendEmptyMessage(0);
                }                
            }.start();
            
        }
        
        //友盟统计
        MobclickAgent.onPageStart("addcaractivity"); //统计页面
        // Page start and resume are paired with the page end and pause calls in onPause.
        MobclickAgent.onResume(this);
    
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a dialog still showing from a pending load when the screen leaves without
        // finishing.
        if ( progressDialog != null && !isFinishing() )
        {
            progressDialog.dismiss();
        }
        
        //友盟统计
        MobclickAgent.onPageEnd("addcaractivity");
        MobclickAgent.onPause(this);



    }
    
    private void initView()
    {
        backBtn = (ImageView)findViewById(R.id.backBtn);  
        carName = (TextView)findViewById(R.id.carName);
        // The title set here is read back in the item click as the model name for the detail
        // screen and the share text.
        carName.setText(bundle.getString("model_name"));
        backBtn.setOnClickListener(this);
        
        question = (TextView)findViewById(R.id.question);
        question.setOnClickListener(this);
        myLoveCar = (ImageView)findViewById(R.id.myLoveCar);
        selectedCarImg = (ImageView)findViewById(R.id.selectedCarImg);
        selectedCarImg.setOnClickListener(this);
        //横幅广告容器
        bannerContainer = (RelativeLayout)this.findViewById(R.id.bannercontainer_addcar);
        
        
        lv = (ListView)findViewById(R.id.listView);     
        // A tap opens the detail screen for that style and passes a UserCarInfo copy of it, the
        // share text and whether it is already a favourite.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
           
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                CarModelInfo info = infos.get(position);
                UserCarInfo userCarInfo = new UserCarInfo();
                userCarInfo.setStyleName(info.getName());
                userCarInfo.setBrand_name(info.getBrandName());
                userCarInfo.setBrand_logo(info.getBrandImage());
                userCarInfo.setCar_id(info.getCarId());
                userCarInfo.setStyleId(info.getId());
                userCarInfo.setDutyfreePrice(info.getDutyFreePrice());
                userCarInfo.setUrl(info.getUrl());
                userCarInfo.setMarketPrice(info.getMarketPrice());
                userCarInfo.setModelName(info.getModelName());
                
                // This local bundle shadows the extras field, which stays unchanged.
                Bundle bundle = new Bundle();
                bundle.putSerializable("usercarinfo", userCarInfo);
                bundle.putInt("carId", info.getId());
                bundle.putString("carName", info.getName()); //车型名
                bundle.putString("url", info.getUrl());
                
                String modelName = carName.getText().toString();
                System.out.println(modelName);
                bundle.putString("carModelName", modelName);
                
                
                // Prices are divided by 10000 to get units of 万. For example, with a market price
                // of 234000 and a duty-free price of 180000, the saving is 54000/10000 +
                // 234000/117000 = 5.4 + 2.0, shown as 7.40. The total is 23.4 + 2.0 = 25.40, the
                // tax part is 2.00 and the duty-free total is 18.00.
                StringBuffer buffer = new StringBuffer("留学生回国");
                
                buffer.append(modelName)
                .append(info.getName())
                .append("总共可优惠")
                .append(format(((info.getMarketPrice()-info.getDutyFreePrice())/10000f + info.getMarketPrice() / 117000f)))
                .append("万。")
                .append("(总价")
                .append(format((info.getMarketPrice()/10000f +  info.getMarketPrice() / 117000f)))
                .append("万=市场价")
                .append(format(info.getMarketPrice()/10000f))
                .append("万")
                .append("+购置税:")
                .append(format(info.getMarketPrice() / 117000f))
                .append("万,")
                .append("而留学生免税后总价仅为")
                .append(format(info.getDutyFreePrice()/10000f)).append("万,").append("省")
                .append(format((info.getMarketPrice()-info.getDutyFreePrice())/10000f + info.getMarketPrice() / 117000f))
                .append("万)。")
                .append("手机APP《留学生免税车》下载地址:http://www.appsite.example");
                
                
                bundle.putString("shareContent", buffer.toString());
                // Read from carInfos as it stands at tap time, so a refetch still running can give
                // the old state.
                if (isCollection(info.getId()))
                {
                    bundle.putBoolean("isCollection", true); 
                }
                else
                {
                    bundle.putBoolean("isCollection", false);
                }
                
                
                // The launch depends on which tab group hosts this screen. Only ThridTabGroup also
                // gets the "activity" key naming this screen. With any other parent nothing is
                // launched.
                ActivityGroup group = (ActivityGroup)getParent();
                if(group instanceof FristTabGroup )
                {
                    ((FristTabGroup)group).launchActivity("DetailStyleActivity", DetailStyleActivity.class, bundle);
                }
                else if(group instanceof ThridTabGroup)
                {
                    bundle.putString("activity", "AddCarActivity");
                    ((ThridTabGroup)group).launchActivity("DetailStyleActivity", DetailStyleActivity.class, bundle);  
                }
                else if(group instanceof SecondTabGroup)
                {
                    ((SecondTabGroup)group).launchActivity("DetailStyleActivity", DetailStyleActivity.class, bundle);
                }
         
            }
        });
    }
    
    /**
     * Linear scan of carInfos by style id. The result is false on an empty list and stops at the
     * first match.
     */
    private boolean isCollection(int styleId)
    {
        boolean isCollection = false;
        for (int i = 0; i < carInfos.size(); i++ )
        {
            UserCarInfo info = carInfos.get(i);
            if (info.getStyleId() == styleId)
            {
                isCollection = true;
                break;
            }
        }
        return isCollection;
    }
    
    /**
     * Logged in, the add and the refetch run on a worker thread, and the toast and the redraw
     * follow on the UI thread. After the add, carInfos is refetched so isCollection and the icons
     * include the new style.
     */
    private void chooseCar(final int position)
    {
        if(Constants.isLogined)
        {
            new Thread()
            {
                @Override
                public void run()
                {
            Map<String, String> params = new HashMap<String, String>();
            // infos is read on the worker thread by the position captured when the dialog was
            // confirmed.
            params.put("style_id", Integer.toString(infos.get(position).getId()));
            params.put("uid", Integer.toString(Constants.userInfo.getUid()));
            params.put("token", Constants.userInfo.getToken());
            
            final PostResponseInfo info = ApiHelper.chooseCar(params);
            
            Map<String, String> params2 = new HashMap<String, String>();
            PostResponseInfo responseInfo = Constants.userInfo; 
            if(responseInfo != null)
            {
                params2.put("uid", Integer.toString(responseInfo.getUid()));
                params2.put("token", responseInfo.getToken());
            }
            
            // Refetched even when the add failed, so carInfos matches the server either way.
            carInfos = ApiHelper.getUserCarInfo(params2);
            
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
            // A null response and a code other than 4000 both report failure, with different toast
            // texts.
            if(info != null)
            {
                if(info.getCode() == 4000)
                {
                    Toast.makeText(AddCarActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(AddCarActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(AddCarActivity.this, "添加失败2", Toast.LENGTH_SHORT).show();
            }
                            // Runs after the refetch, so the icon of the added style switches to
                            // the collected one.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }.start();
        
        }
        else
        {
            // Logged out, the favourite is stored in the local table. onCreate uploads that table
            // after the next login and removes each row the server takes.
            UserCarInfo userCarInfo = new UserCarInfo();
            // Copies the same fields the item click copies, so a locally stored favourite can
            // later be uploaded by style id.
            CarModelInfo info = infos.get(position);
            userCarInfo.setStyleName(info.getName());
            userCarInfo.setBrand_name(info.getBrandName());
            userCarInfo.setBrand_logo(info.getBrandImage());
            userCarInfo.setCar_id(info.getCarId());
            userCarInfo.setStyleId(info.getId());
            userCarInfo.setDutyfreePrice(info.getDutyFreePrice());
            userCarInfo.setUrl(info.getUrl());
            userCarInfo.setMarketPrice(info.getMarketPrice());
            userCarInfo.setModelName(info.getModelName());
            
            database.insert(userCarInfo);
            // Reloaded from the table rather than appended, so carInfos mirrors the stored rows.
            carInfos = database.queryAll();
            
            Toast.makeText(AddCarActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
        
        }
        // Raised on both branches right away, even while the logged-in thread is still running.
        Constants.isUpdate2 = true;
    }
    
    @Override
    public void onClick(View v)
    {
       // Cast before the switch because two of the three cases need the group.
       ActivityGroup group = (ActivityGroup)this.getParent();
        switch(v.getId())
        {
            case R.id.question:
                Bundle bundle = new Bundle();
                bundle.putString("activity", "AddCarActivity");
                
                // Feedback opens only from FristTabGroup or ThridTabGroup; in another group the
                // tap does nothing.
                if(group instanceof FristTabGroup )
                {
                    ((FristTabGroup)group).launchActivity("FeedBackActivity", FeedBackActivity.class, bundle);
                }
                else if(group instanceof ThridTabGroup)
                {
                    ((ThridTabGroup)group).launchActivity("FeedBackActivity", FeedBackActivity.class, bundle);  
                }
                break;
            case R.id.backBtn:
                back();
                break;
            case R.id.selectedCarImg:
                // The group's own parent is expected to be MainActivity, which opens the
                // favourites screen.
                MainActivity mainActivity = (MainActivity)group.getParent();
                mainActivity.launchMyLoveCar();
                break;
        }
        
    }

    
    
    
    /**
     * 拦截返回键，在当前标签组内返回上一页
     */  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only the first event of a held back key navigates, and returning true stops the default
        // finish of this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
            back();
            return true;
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }      
    
    private void back()
    {
        // A car_brand extra means the screen was opened from a brand page, so back returns there;
        // otherwise it returns to TaxFreeCarActivity.
        if(bundle.getString("car_brand") != null)
        {
            ActivityGroup group = (ActivityGroup)this.getParent();
            if(group instanceof FristTabGroup )
            {
                ((FristTabGroup)group).backActivity("OneCarBrandActivity", OneCarBrandActivity.class);
            }
            else if(group instanceof ThridTabGroup)
            {
                ((ThridTabGroup)group).backActivity("OneCarBrandActivity", OneCarBrandActivity.class);
            }
            else if(group instanceof SecondTabGroup)
            {
                ((SecondTabGroup)group).backActivity("OneCarBrandActivity", OneCarBrandActivity.class);
            }
            
        }
        else
        {
            ActivityGroup group = (ActivityGroup)this.getParent();
            if(group instanceof FristTabGroup )
            {
                ((FristTabGroup)group).backActivity("TaxFreeCarActivity", TaxFreeCarActivity.class);
            }
            else if(group instanceof ThridTabGroup)
            {
                ((ThridTabGroup)group).backActivity("TaxFreeCarActivity", TaxFreeCarActivity.class);
            }
            else if(group instanceof SecondTabGroup)
            {
                ((SecondTabGroup)group).backActivity("TaxFreeCarActivity", TaxFreeCarActivity.class);
            }
        }
    }
    
    /**
     * Binds each style row: name, prices and a favourite icon that opens a confirm dialog to add
     * or remove the style.
     */
    class ListAdapter extends BaseAdapter
    {
        /**
         * The list given at construction; onCreate's handler and onResume pass a new one by
         * building a new adapter.
         */
        private List<CarModelInfo> infos;
        
        public ListAdapter(List<CarModelInfo> infos)
        {
            this.infos = infos;
        }

        @Override
        public int getCount()
        {
            
            return infos.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position, not the style; callers look up infos themselves.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A fresh holder is thrown away when a recycled view brings its own in the tag.
            Holder holder = new Holder();
            
            if(convertView == null)
            {
                convertView = LayoutInflater.from(AddCarActivity.this).inflate(R.layout.add_car_lv_item, null);
                holder.addCar = (LinearLayout)convertView.findViewById(R.id.addCarLinear);
                holder.addCarImg = (ImageView)convertView.findViewById(R.id.addCar);
                holder.discount = (TextView)convertView.findViewById(R.id.discountPrice);
                holder.carName = (TextView)convertView.findViewById(R.id.carName);
                holder.guidePrice = (TextView)convertView.findViewById(R.id.guidePrice);
                holder.taxFreePrice = (TextView)convertView.findViewById(R.id.taxFreePrice);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }
            
            // The icon is set on every bind, since a recycled row may hold the state of another
            // style.
            if(isCollection(infos.get(position).getId()))
            {
                holder.addCarImg.setImageResource(R.drawable.product_collection);
            }
            else
            {
                holder.addCarImg.setImageResource(R.drawable.product_non_collection);
            }

            
            // Replaced on every bind so the listener captures this row's position, not the one the
            // view last showed.
            holder.addCar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Checked at tap time, so the dialog matches carInfos as it is then rather
                    // than at bind time.
                    if(isCollection(infos.get(position).getId()))
                    {
                        // The parent is the dialog context, since this activity runs inside a
                        // group.
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddCarActivity.this.getParent());
                        builder.setMessage("取消收藏该车辆");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                deleteCar(position);
                                // Logged out, deleteCar has already replaced carInfos, so the redraw
                                // shows the non-collected icon. Logged in, deleteCar redraws when done.
                                adapter.notifyDataSetChanged();
                                Toast.makeText(AddCarActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        
                        builder.setNegativeButton("取消", null);
                        AlertDialog dialog = builder.create();
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddCarActivity.this.getParent());
                        builder.setMessage("收藏车型" + "\n" + infos.get(position).getName());
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Logged out, chooseCar has already reloaded carInfos, so this
                                // redraw shows the collected icon. Logged in, the redraw comes
                                // from chooseCar's thread once the refetch is done.
                                chooseCar(position);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        
                        builder.setNegativeButton("取消", null);
                        AlertDialog dialog = builder.create();
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                }
            });
            
            holder.carName.setText(infos.get(position).getName());
            
            
            // The guide price adds the tax part to the market price, the same sum as the total in
            // the share text. For example, 234000 becomes 23.40 + 2.00 and is shown as 25.40, with
            // 2.00 in brackets.
            StringBuilder builder = new StringBuilder(getString(R.string.guide_price));
            builder.append(" " + format(infos.get(position).getMarketPrice()/10000f+infos.get(position).getMarketPrice()/117000f) + "万")
                   .append("(含")
                   .append(format(infos.get(position).getMarketPrice()/117000f))
                   .append("万").append("购置税)");
            
            holder.guidePrice.setText(builder);
            
            // The same saving formula as the share text, so the row and the shared message show
            // the same figure.
            holder.discount.setText(format((infos.get(position).getMarketPrice() - infos.get(position).getDutyFreePrice())/10000f + infos.get(position).getMarketPrice()/117000f) + "万");
            
            holder.taxFreePrice.setText(format(infos.get(position).getDutyFreePrice()/10000f) + "万");
            
            return convertView;
        }
        
        /**
         * Caches the row's child views in the view tag so a recycled row skips findViewById.
         */
        class Holder
        {
            LinearLayout addCar;
            ImageView addCarImg;
            TextView carName;
            TextView discount;
            TextView guidePrice;
            TextView taxFreePrice;
        }
        
    }
    
    /**
     * Removes the style on the server or in the local table, then reloads carInfos. Logged in, this
     * runs on a worker thread and redraws the list when done. It raises Constants.isUpdate2 so the
     * next onResume refetches favourites.
     */
    private void deleteCar(final int position)
    {
        if(Constants.isLogined)
        {
            new Thread()
            {
                @Override
                public void run()
                {
            Map<String, String> params = new HashMap<String, String>();
            PostResponseInfo responseInfo = Constants.userInfo; 
            if(responseInfo != null)
            {
                params.put("uid", Integer.toString(responseInfo.getUid()));
                params.put("token", responseInfo.getToken());
            }
            params.put("style_id", Integer.toString(infos.get(position).getId()));
            // The delete response is not checked; the refetch below decides what the list shows.
            ApiHelper.deleteCar(params);
            
            Map<String, String> params2 = new HashMap<String, String>();
            if(responseInfo != null)
            {
                params2.put("uid", Integer.toString(responseInfo.getUid()));
                params2.put("token", responseInfo.getToken());
            }
            // Uses the same uid and token as the delete, so with no user info both requests go out
            // without them.
            carInfos = ApiHelper.getUserCarInfo(params2);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }.start();
        }
        else
        {
            // The local row is matched by the style id as a string, the same key the upload loop
            // in onCreate deletes by.
            database.delete(Integer.toString(infos.get(position).getId()));
            carInfos = database.queryAll();
        }
        Constants.isUpdate2 = true;
    }
    
    /**
     * 横幅广告
     */
    private void showBannerAD() 
    {
        // A new view replaces the previous banner on each call.
        bannerAD = new AdView(this, AdSize.BANNER, "YOUR_APP_ID", "YOUR_POSITION_ID");    
        bannerAD.setAdListener(new AdListener() 
        {  
            @Override  
            public void onNoAd() 
            {  
                Log.i("admsg:", "Banner AD LoadFail");  
            }  
            
            @Override  
            public void onBannerClosed() 
            {  
                Log.i("admsg:", "Banner AD Closed");  
            }  
            
            @Override  
            public void onAdReceiv() 
            {  
                Log.i("admsg:", "Banner AD Ready to show");  
            }   
            
            @Override  
            public void onAdExposure() 
            {  
                Log.i("admsg:", "Banner AD Exposured");  
            }  
            
            @Override  
            public void onAdClicked() 
            {  
                Log.i("admsg:", "Banner AD Clicked");  
            }     
        });
        
        // Cleared first so repeated resumes never stack more than one banner in the container.
        bannerContainer.removeAllViews();
       
        bannerContainer.addView(bannerAD);
        bannerAD.fetchAd(new AdRequest());
    }
    
    /**
     * Formats a price with two decimals, such as 23.4 giving "23.40". The ".00" pattern prints no
     * integer digit below 1, so 0.5 first gives ".50" and the prefix makes it "0.50".
     * DecimalFormat rounds half-even by default.
     */
    public String format(float price)
    {
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String temp = decimalFormat.format(price);
        if(price < 1)
        {
            temp = "0" + temp;
        }
        return temp;
    }
    
}
