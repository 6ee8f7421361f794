/*
 * Lets a logged-in user pick a shop and then one of its vector maps from the remote platform, then
 * start a test with the chosen map id. Each list is fetched with OkHttp using the user's cookie
 * and parsed with Gson into a bean field. The result is posted through a Handler, which fills one
 * shared ListView with either shopAdapter or mapAdapter. The selectShop flag tells row taps and
 * the confirm button which bean is showing. Rows are marked by a state flag on each bean item, and
 * confirm copies the flagged item into currShopId or currMapId. A shop must be confirmed before
 * maps can be requested, and animationExecute blocks cancel and confirm while the bottom sheet
 * slides.
 */
package io.dcloud.H5E219DFF.activity.wifi.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.dcloud.H5E219DFF.activity.wifi.WiFiTestActivity;
import io.dcloud.H5E219DFF.adapter.MapAdapter;
import io.dcloud.H5E219DFF.adapter.ShopAdapter;
import io.dcloud.H5E219DFF.bean.OasisMapsBean;
import io.dcloud.H5E219DFF.bean.OasisShopInfoBean;
import io.dcloud.H5E219DFF.bean.OasisUserInfoBean;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.H5E219DFF.view.LoadingView;
import io.dcloud.dianxin.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * oasis 平台
 */

public class IpalmapPager extends WifiTestBasePager implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView shopSelectView;
    private TextView mapSelectView;
    private View startTestView;
    private View noLoginLayout;
    private TextView noLoginMsgView;
    private View selectShopMapLayout;
    private View popuLayout;
    private ListView shopMapListView;
    private View selectLayout;
    private View noMapLayout;
    private TextView noMapMsgView;
    private LoadingView loadingView;

    private ShopAdapter shopAdapter;
    private MapAdapter mapAdapter;

    /**
     * -1 means no shop is chosen, and the map button refuses to fetch while it holds -1;
     * onGetShopSuccess and the confirm button set it, and the shop button resets it.
     */
    private long currShopId = -1;
    /**
     * -1 means no map is chosen; the start button passes the value as it stands, so a test can be
     * started with -1.
     */
    private int currMapId = -1;
    /**
     * True only between the start and end of a sheet slide; cancel and confirm presses are dropped
     * while it is set.
     */
    private boolean animationExecute = false;
    /**
     * True while the sheet lists shops, false while it lists maps; onItemClick and the confirm
     * branch read it to pick the bean to work on.
     */
    private boolean selectShop = true;

    /**
     * Read from the bundle under "user_info"; null or not logged in blocks both select buttons,
     * and its cookie and user name go into every request.
     */
    private OasisUserInfoBean oasisUserInfoBean;//用户信息

    /**
     * Holds the last parsed map response, or null after a read or parse error; its items' state
     * flags record the highlighted row.
     */
    private OasisMapsBean oasisMapsBean;
    private OasisShopInfoBean oasisShopInfoBean;

    /** The platform host; the system property platform.url points it elsewhere. */
    private static final String PLATFORM_URL = "https://oasis.h3c.com";

    public IpalmapPager(Context context) {
        super(context);
    }

    /**
     * The Handler is bound to the looper of the thread that builds the pager, and every network
     * callback reaches the views through it.
     */
    public IpalmapPager(Context context, Bundle bundle) {
        super(context, bundle);
        handler = new Handler();
        oasisUserInfoBean = bundle.getParcelable("user_info");
    }

    private Handler handler;

    @Override
    protected int getContentLayout() {
        return R.layout.pager_wifi_test_ipalmap;
    }

    @Override
    protected void initView() {
        // Runs each time the views are built, so a start press before a new map is confirmed
        // passes -1.
        currMapId = -1;
        speedServiceLayout = findViewById(R.id.ipalmap_speed_service_layout);
        // Stays invisible until one of the base class's speed-service callbacks makes it visible.
        speedServiceLayout.setVisibility(View.INVISIBLE);
        speedServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getServiceSuccess comes from the base class callbacks; until a lookup has
                // succeeded, a tap asks for the service again instead of moving on.
                if(getServiceSuccess){
                    ((WiFiTestActivity)mContext).nextSpeedServiceActivity();
                }else{
                    ((WiFiTestActivity)mContext).getSpeedService();
                }
            }
        });

        serviceView = (TextView) findViewById(R.id.ipalmap_service);
        imageView = findViewById(R.id.ipalmap_image_view);
        startTestView = findViewById(R.id.ipalmap_start_test);
        // The test starts with whatever currMapId holds, including -1 when no map has been
        // confirmed.
        startTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WiFiTestActivity) mContext).nextActivity(true,currMapId,null);
            }
        });
        noLoginLayout = findViewById(R.id.no_login_layout);
        // Consuming every touch makes this overlay block the controls beneath it while it is
        // shown.
        noLoginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        noLoginMsgView = (TextView) findViewById(R.id.no_login_msg);
        // The overlay stays up unless user info exists and reports a login; the select buttons
        // repeat the same check before any request uses the cookie.
        if (oasisUserInfoBean == null || !oasisUserInfoBean.isLogined()) {
            noLoginLayout.setVisibility(View.VISIBLE);
            noLoginMsgView.setText("该功能暂未开放，敬请期待");
        } else {
            noLoginLayout.setVisibility(View.GONE);
        }
        shopSelectView = (TextView) findViewById(R.id.shop_select);
        mapSelectView = (TextView) findViewById(R.id.map_select);
        shopSelectView.setOnClickListener(this);
        mapSelectView.setOnClickListener(this);

        selectShopMapLayout = findViewById(R.id.select_shop_map_layout);
        selectShopMapLayout.setVisibility(View.GONE);
        selectShopMapLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        popuLayout = findViewById(R.id.popu_layout);

        selectLayout = findViewById(R.id.select_layout);

        noMapLayout = findViewById(R.id.no_map_layout);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.sure).setOnClickListener(this);
        shopMapListView = (ListView) findViewById(R.id.shop_map_list);
        shopMapListView.setOnItemClickListener(this);
        // Both adapters start without data; the fetch callbacks give them their lists and attach
        // them to the single ListView.
        shopAdapter = new ShopAdapter(mContext, null);
        mapAdapter = new MapAdapter(mContext, null);
        noMapMsgView = (TextView) findViewById(R.id.no_map_msg);

        loadingView = (LoadingView) findViewById(R.id.loading);
        // While visible, the loading view swallows touches, so rows cannot be tapped during a
        // fetch.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        loadingView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shop_select:
                if (oasisUserInfoBean == null || !oasisUserInfoBean.isLogined()) {
                    ToastUtils.showSystemToast(mContext, "请先登录");
                    return;
                }
                // Picking a shop again clears both ids and labels, because a map choice belongs to
                // the previous shop.
                currShopId = -1;
                currMapId = -1;
                selectShop = true;
                shopSelectView.setText("");
                mapSelectView.setText("");
                selectShopMapLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setLoadingMsg("获取场所..");
                // Confirm stays disabled until a fetch succeeds; the fail callbacks leave it
                // disabled, so only cancel closes the sheet then.
                findViewById(R.id.sure).setEnabled(false);
                showFromBottom();
                getShopInfo();
                break;
            case R.id.map_select:
                if (oasisUserInfoBean == null || !oasisUserInfoBean.isLogined()) {
                    ToastUtils.showSystemToast(mContext, "请先登录");
                    return;
                }
                // The map choice and label are cleared before the shop check, so even a rejected
                // press empties them.
                currMapId = -1;
                mapSelectView.setText("");
                if (currShopId == -1) {
                    ToastUtils.showSystemToast(mContext, "请先选择场所");
                    return;
                }
                selectShop = false;
                selectShopMapLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setLoadingMsg("获取地图..");
                findViewById(R.id.sure).setEnabled(false);
                showFromBottom();
                getMapInfo();
                break;
            case R.id.cancel:
                // Presses during a slide are ignored, so the sheet cannot be closed halfway in.
                if (!animationExecute)
                    hiddenToBottom();
                break;
            case R.id.sure:
                if (!animationExecute) {
                    hiddenToBottom();
                    if (selectShop) {
                        if (hasShopInfo()) {
                            // Takes the flagged item; with several flagged the last one wins, and
                            // with none the id and label keep their earlier values.
                            for (OasisShopInfoBean.ShopList.ShopInfo shopInfo : oasisShopInfoBean.getData().getData()) {
                                if (shopInfo.isState()) {
                                    currShopId = shopInfo.getId();
                                    shopSelectView.setText(shopInfo.getShopName());
                                }
                            }
                        }
                    } else {
                        if (hasMapInfo()) {
                            for (OasisMapsBean.VectorMaps vectorMaps : oasisMapsBean.getVectorMaps()) {
                                if (vectorMaps.isState()) {
                                    currMapId = vectorMaps.getVectorMapId();
                                    mapSelectView.setText(vectorMaps.getMapName());
                                }
                            }
                        }
                    }
                }

                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position matches the list index because the adapter was given this same list.
        if (selectShop) {
            // Clears every flag and then flags the tapped row, so one item ends up marked;
            // notifyDataSetChanged makes the adapter redraw the highlight.
            if (hasShopInfo()) {
                for (OasisShopInfoBean.ShopList.ShopInfo shopInfo : oasisShopInfoBean.getData().getData()) {
                    shopInfo.setState(false);
                }
                oasisShopInfoBean.getData().getData().get(position).setState(true);
                shopAdapter.notifyDataSetChanged();
            }
        } else {
            if (hasMapInfo()) {
                for (OasisMapsBean.VectorMaps vectorMaps : oasisMapsBean.getVectorMaps()) {
                    vectorMaps.setState(false);
                }
                oasisMapsBean.getVectorMaps().get(position).setState(true);
                mapAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Slides the sheet from one own height below its resting place up to it over 500 ms, raising
     * animationExecute for the duration.
     */
    private void showFromBottom() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationExecute = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationExecute = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The animation is attached before the view turns visible, so it runs when the sheet is
        // next drawn.
        popuLayout.setAnimation(translateAnimation);
        popuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the sheet down by its own height over 500 ms; the outer layout is set GONE only when
     * the animation ends.
     */
    private void hiddenToBottom() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(500);
        popuLayout.setAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationExecute = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationExecute = false;
                selectShopMapLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popuLayout.setVisibility(View.GONE);
    }

    /**
     * Called on the handler thread only after hasShopInfo() is true, so get(0) exists. It
     * preselects the first shop and stores its id: with shops A (id 7) and B (id 9), currShopId
     * becomes 7, and tapping B and then confirming makes it 9.
     */
    public void onGetShopSuccess() {
        findViewById(R.id.sure).setEnabled(true);
        noMapLayout.setVisibility(View.GONE);
        OasisShopInfoBean.ShopList.ShopInfo shopInfo = oasisShopInfoBean.getData().getData().get(0);
        currShopId = shopInfo.getId();
        shopInfo.setState(true);
        shopMapListView.setVisibility(View.VISIBLE);
        shopAdapter.setDataList(oasisShopInfoBean.getData().getData());
        shopMapListView.setAdapter(shopAdapter);
        loadingView.hideLoading();
    }

    /**
     * Shows the message in place of the list; the previously set adapter stays attached but
     * hidden.
     */
    public void onGetShopFail() {
        noMapLayout.setVisibility(View.VISIBLE);
        noMapMsgView.setText("没有获取到场所信息");
        shopMapListView.setVisibility(View.GONE);
        loadingView.hideLoading();
    }

    /**
     * Also preselects the first row, but unlike the shop path it leaves currMapId alone; the map
     * id is taken only on confirm.
     */
    public void onGetMapSuccess() {
        findViewById(R.id.sure).setEnabled(true);
        noMapLayout.setVisibility(View.GONE);
        shopMapListView.setVisibility(View.VISIBLE);
        OasisMapsBean.VectorMaps vectorMaps = oasisMapsBean.getVectorMaps().get(0);
        vectorMaps.setState(true);
        mapAdapter.setDataList(oasisMapsBean.getVectorMaps());
        shopMapListView.setAdapter(mapAdapter);
        loadingView.hideLoading();
    }

    public void onGetMapFail() {
        noMapLayout.setVisibility(View.VISIBLE);
        noMapMsgView.setText("没有获取到地图信息");
        shopMapListView.setVisibility(View.GONE);
        loadingView.hideLoading();
    }

    /**
     * Builds a new client per call and queues a GET for up to 1000 shops ordered by name, sending
     * the user's cookie; OkHttp runs the callbacks off the UI thread.
     */
    private void getShopInfo() {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(System.getProperty("platform.url", PLATFORM_URL) + "/v3/ace/oasis/oasis-rest-shop/restshop/shopModel/shops?queryCondition=&start=0&size=1000&orderby=shopName&order=asc&ascending=true")
                .addHeader("Cookie", oasisUserInfoBean.getCookie())
                .header("Content-Type", "application/json; charset=utf-8")
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends in onGetShopFail on the handler thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onGetShopFail();
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A read or parse error is logged and drops the earlier bean. The outcome is then
                // judged from the stored bean by hasShopInfo().
                try {
                    // OkHttp delivers any HTTP status here, error codes included, so the body is
                    // parsed without checking the code.
                    String result = response.body().string();
                    Log.e("result", result);
                    oasisShopInfoBean = new Gson().fromJson(result, OasisShopInfoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    oasisShopInfoBean = null;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasShopInfo())
                            onGetShopSuccess();
                        else
                            onGetShopFail();
                    }
                });
            }
        });
    }

    /**
     * POSTs a JSON body such as {"shopId":9,"userName":...} built from currShopId at call time,
     * with the cookie, and hands the result to the handler thread.
     */
    private void getMapInfo() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();

        JsonObject query = new JsonObject();
        query.addProperty("shopId", currShopId);
        query.addProperty("userName", oasisUserInfoBean.getUserName());
        RequestBody body = RequestBody.create(JSON, query.toString());
        Request request = new Request.Builder()
                .url(System.getProperty("platform.url", PLATFORM_URL) + "/v3/ace/oasis/oasis-rest-map/restapp/midaZa/queryvectormaps")
                .addHeader("Cookie", oasisUserInfoBean.getCookie())
                .post(body)
                .build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onGetMapFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A read or parse error nulls the bean, so hasMapInfo() routes the result to
                // onGetMapFail.
                try {
                    String result = response.body().string();
                    Log.e("result", result);
                    oasisMapsBean = new Gson().fromJson(result, OasisMapsBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    oasisMapsBean = null;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasMapInfo())
                            onGetMapSuccess();
                        else
                            onGetMapFail();
                    }
                });

            }
        });
    }

    /**
     * True only when the nested shop list exists and is non-empty; it guards every get(0) and
     * get(position) on that list.
     */
    private boolean hasShopInfo() {
        return oasisShopInfoBean != null && oasisShopInfoBean.getData() != null
                && oasisShopInfoBean.getData().getData() != null
                && oasisShopInfoBean.getData().getData().size() != 0;
    }

    /**
     * True only when the map list exists and is non-empty; it guards the get(0) and get(position)
     * calls on it.
     */
    private boolean hasMapInfo() {
        return oasisMapsBean != null
                && oasisMapsBean.getVectorMaps() != null
                && oasisMapsBean.getVectorMaps().size() != 0;
    }
}
