/*
 * Lets the user place a test point by tapping an indoor map. initView starts the map for the map
 * id passed in the arguments. Once loading ends, it draws a pin for each earlier test point in
 * "history". Each tap turns the screen position into world coordinates, adds a numbered MarkView
 * and reports the point to WifiTestSelectPointActivity. Two counters track progress:
 * finishPointCount counts tested points, and currClickedPointCount also counts a placed point
 * still waiting for its test. A test result recolours the newest marker and commits the count.
 * cancelClick drops the newest marker, and onDestroyView removes all markers and drops the map.
 */
package io.dcloud.H5E219DFF.activity.wifi.fragment;

import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.view.MapOptions;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;
import com.obrilio.nagrand.view.overlay.OverlayCell;

import io.dcloud.H5E219DFF.activity.wifi.WifiTestSelectPointActivity;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.view.MarkView;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试点选择 -- 从ipalmap里面选
 */
public class SelectPointIpalmapFragment extends BaseWifiTestFragment {

    /** 地图相关 */
    protected MapView mapView;
    private MapOptions mMapOptions;
    /**
     * Markers are only appended, and only the last one is ever removed, so the last element is
     * always the newest marker; tap, cancel and finish all act on it.
     */
    private List<OverlayCell> mMarkViewList; //选中点的覆盖物列表，用于计数累加等


    //地图ID
    private int currMapId;
    //当前再次点击测试点的的总数
    private int currClickedPointCount;
    //当前测试了多少个测试点　
    private int finishPointCount;

    /**
     * Earlier test points, drawn as pins once the map reports that loading has ended.
     */
    private ArrayList<WifiTestBean> historyList;

    RelativeLayout mMapOverlayContainer;

    @Override
    protected int getContentView() {
        return R.layout.fragment_wifi_test_ipalmap;
    }

    @Override
    protected void initView() {
        final Bundle bundle = getArguments();

        mapView = (MapView) findViewById(R.id.mapView);

        mMapOverlayContainer = (RelativeLayout) findViewById(R.id.overlay_container);

        mapView.start();

        mMarkViewList = new ArrayList<>();

        mMapOptions = new MapOptions();
        mapView.setMapOptions(mMapOptions);
        //关闭地图旋转
        mMapOptions.setSkewEnabled(false);

        mapView.setOverlayContainer(mMapOverlayContainer);

        // 2217 is used only when the arguments carry no "mapId".
        currMapId = bundle.getInt("mapId", 2217);
        //已测试点的数量
        finishPointCount = bundle.getInt("finishPointCount");
        //已测试点
        historyList = bundle.getParcelableArrayList("history");
        // Numbering continues after the tested points: with 4 finished, the first tap is labelled
        // 5.
        currClickedPointCount = finishPointCount;

        mapView.getMap().startWithMapID(currMapId);
        mActivity.hideLoadingView();
        mapView.setOnLoadStatusListener(new MapView.OnLoadStatusListener() {
            @Override
            public void onLoadStatus(MapView view, int progress, MapView.LoadStatus loadStatus) {
                LogUtils.e("IPALMAP","MapView.LoadStatus");
                // History pins are added only for the load-end status, and the work is posted to
                // mHandler so it runs as a separate message rather than inside the map callback.
                if ( loadStatus == MapView.LoadStatus.LOAD_EDN){
                    //地图加载完毕
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(historyList != null && historyList.size() > 0){
                                for( WifiTestBean bean:historyList){
                                    MarkView mark = new MarkView(mapView.getContext());
                                    mark.setMark(bean.point,bean.point_x ,bean.point_y);
                                    mark.init(new double[]{bean.point_x ,bean.point_y});
                                    // The floor comes from the map's current floor when the pin is
                                    // drawn; the bean supplies only the number and coordinates.
                                    mark.setFloorId(mapView.getMap().getFloorId());

                                    // Green needs all six state fields to equal 1; any single
                                    // other value makes the pin red.
                                    if ( bean.rssi_state == 1 && bean.ping_state == 1 && bean.ap_state == 1 && bean.upload_download_state == 1
                                            && bean.http_state == 1 && bean.relation_state == 1 ){
                                        //信号强度 延时丢包 同频AP 网速 http页面 SSID关联
                                        mark.setDrawImage(R.drawable.ic_pin_green);
                                    }else{
                                        mark.setDrawImage(R.drawable.ic_pin_red);
                                    }
                                    mapView.addOverlay(mark);
                                    mMarkViewList.add(mark);
                                }
                            }
                            mActivity.hideLoadingView();
                        }
                    });
                }
            }
        });

        mapView.setOnSingleTapListener(new OnSingleTapListener() {
            @Override
            public void onSingleTap(final MapView mapView, final float x, final float y) {
                //如果已经有点击的坐标 则更新最后一个点
                if( mMarkViewList.size() > 0  && currClickedPointCount > finishPointCount ){
                    OverlayCell last = mMarkViewList.get(mMarkViewList.size() -1);
                    mapView.removeOverlay(last);
                    mMarkViewList.remove(last);
                    --currClickedPointCount;
                }

                // Tap pixels become map world coordinates; the same values go to the marker and to
                // the activity.
                Types.Point mapPoint = mapView.converToWorldCoordinate(x,y);

                MarkView mark = new MarkView(mapView.getContext());
                // The pre-increment makes the label equal the new placed count.
                mark.setMark(++currClickedPointCount,mapPoint.x ,mapPoint.y);
                mark.init(new double[]{mapPoint.x ,mapPoint.y });
                mark.setFloorId(mapView.getMap().getFloorId());
                mapView.addOverlay(mark);
                mMarkViewList.add(mark);

                ((WifiTestSelectPointActivity)mActivity).onClicked((float)mapPoint.x, (float) mapPoint.y);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every marker is removed from the map and the list is cleared before the map is dropped.
        for (OverlayCell overlayCell:mMarkViewList){
            mapView.removeOverlay(overlayCell);
        }
        mMarkViewList.clear();
        mapView.drop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void cancelClick() {
        // Removes the newest marker if the list has any.
        if( mMarkViewList.size() > 0 ){
            OverlayCell last = mMarkViewList.get(mMarkViewList.size() -1);
            mapView.removeOverlay(last);
            mMarkViewList.remove(last);
        }
        // Resetting to the finished count drops the pending point, so the next tap is labelled
        // finishPointCount + 1.
        currClickedPointCount = finishPointCount;

        ((WifiTestSelectPointActivity)mActivity).onClickedCancel();
    }

    @Override
    public int getCurrClickedPointCount() {
        // This equals finishPointCount when no point is pending, and exceeds it by one while a
        // placed point awaits its test.
        return currClickedPointCount;
    }

    @Override
    public void onTestSuccessed( int finishCount) {
        // Both outcomes go through onPointTestFinish and differ only in the pin drawable.
        onPointTestFinish(R.drawable.ic_pin_green);
    }

    @Override
    public void onTestFailure( int finishCount) {
        onPointTestFinish(R.drawable.ic_pin_red);
    }

    /**
     * Recolours the newest marker, then commits the count. Once finishPointCount equals
     * currClickedPointCount, the next tap adds a marker instead of replacing one. The cast holds
     * because only MarkView instances are added to the list.
     */
    public void onPointTestFinish(int drawableId){
        if( mMarkViewList.size() > 0 ){
            MarkView finish = (MarkView)mMarkViewList.get(mMarkViewList.size() -1);
            finish.setDrawImage(drawableId);
        }
        finishPointCount = currClickedPointCount ;
    }
}
