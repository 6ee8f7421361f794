/*
 * Shows and edits the WiFi test thresholds kept in the "wifi_test_setting" preferences file.
 * initView reads each stored value, falling back to a default, and fills the edit fields. It also
 * wires the two speed-unit labels to one shared popup, which writes the chosen unit into whichever
 * label was last clicked, as both text and an integer tag from 0 to 3. save parses every field and
 * gathers all range errors into one message. Only if no check fails does it write all fifteen
 * values back in a single map and close the screen.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BaseActivity;
import io.dcloud.H5E219DFF.utils.SharedPreferencesUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One click handler serves both speed-unit labels and the save button, dispatching on the view id.
 */
public class WifiTestSettingActivity extends BaseActivity implements View.OnClickListener{
    private EditText rssiTestCountView;
    private EditText rssiTestIntervalView;
    private EditText rssiTestMinView;
    private EditText rssiTestMaxView;
    private EditText pingTestCountView;
    private EditText pingTestIntervalView;
    private EditText pingTestQualifyView;
    private EditText frequencyTestQualifyView;
    private EditText downSpeedQualifyView;
    private TextView downSpeedUnitView;
    private TextView upSpeedUnitView;
    private EditText upSpeedQualifyView;
    private EditText httpTestAddressView;
    private EditText httpTestQualifyView;
    private EditText relationTestQualifyView;

    /**
     * Built once in initPopupWindow and reused for both unit labels, so its item handlers need
     * currClickedView to know which label to update.
     */
    private PopupWindow popupWindow;
    /**
     * Assigned in onClick just before the popup is shown, so the popup's item handlers always find
     * it set.
     */
    private TextView currClickedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();


    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_wifi_test_setting;
    }

    /**
     * Each preference key read here must match the key written in save, or a saved value is never
     * read back. Numbers are shown through string concatenation, so a float default of 2.0f
     * appears as "2.0".
     */
    private void initView() {
        initTitle("WiFi测试设置");
        //RSSI测试次数  int
        int rssiTestCount = SharedPreferencesUtils.getValue(this,"wifi_test_setting","rssi_test_count",3);
        //RSSI间隔  float：2.0s ~ 5.0s
        float rssiTestInterval = SharedPreferencesUtils.getValue(this,"wifi_test_setting","rssi_test_interval",2.0f);
        //RSSI 合格范围  int: -70 ~ -20 dbm
        int rssiTestMin = SharedPreferencesUtils.getValue(this,"wifi_test_setting","rssi_test_min",-70);
        // The defaults -70 and -20 are exactly the bounds that save accepts.
        int rssiTestMax = SharedPreferencesUtils.getValue(this,"wifi_test_setting","rssi_test_max",-20);
        rssiTestCountView = findViewById(R.id.rssi_test_count);
        rssiTestIntervalView = findViewById(R.id.rssi_test_interval);
        rssiTestMinView = findViewById(R.id.rssi_test_min);
        rssiTestMaxView = findViewById(R.id.rssi_test_max);
        rssiTestCountView.setText(rssiTestCount+"");
        rssiTestIntervalView.setText(rssiTestInterval + "");
        rssiTestMinView.setText(rssiTestMin + "");
        rssiTestMaxView.setText(rssiTestMax + "");


        //PING测试设置
        int pingTestCount = SharedPreferencesUtils.getValue(this,"wifi_test_setting","ping_test_count",50);
        // The default count of 50 sits on the upper bound that save allows (20 to 50).
        float pingTestInterval = SharedPreferencesUtils.getValue(this,"wifi_test_setting","ping_test_interval",1.0f);
        float pingTestQualify = SharedPreferencesUtils.getValue(this,"wifi_test_setting","ping_test_qualify",1.0f);
        pingTestCountView = findViewById(R.id.ping_test_count);
        pingTestIntervalView = findViewById(R.id.ping_test_interval);
        pingTestQualifyView = findViewById(R.id.ping_test_qualify);
        pingTestCountView.setText(pingTestCount + "");
        pingTestIntervalView.setText(pingTestInterval + "");
        pingTestQualifyView.setText(pingTestQualify + "");

        //WIFI测试设置
        int frequencyTestQualify = SharedPreferencesUtils.getValue(this,"wifi_test_setting","frequency_test_qualify",1);
        frequencyTestQualifyView = findViewById(R.id.frequency_test_qualify);
        frequencyTestQualifyView.setText(frequencyTestQualify + "");


        //WIFI网速测试设置
        //下载速率合格标准
        float downSpeedQualify = SharedPreferencesUtils.getValue(this,"wifi_test_setting","down_speed_qualify",1.0f);
        float upSpeedQualify = SharedPreferencesUtils.getValue(this,"wifi_test_setting","up_speed_qualify",1.0f);
        // Unit codes follow setSpeedUnit: 0 bit/s, 1 Kbit/s, 2 Mbit/s, 3 Gbit/s, so the default 1
        // shows Kbit/s.
        int downSpeedUnit = SharedPreferencesUtils.getValue(this,"wifi_test_setting","down_speed_unit",1);
        int upSpeedUnit = SharedPreferencesUtils.getValue(this,"wifi_test_setting","up_speed_unit",1);
        downSpeedQualifyView = findViewById(R.id.down_speed_qualify);
        upSpeedQualifyView = findViewById(R.id.up_speed_qualify);
        downSpeedUnitView = findViewById(R.id.down_speed_unit);
        upSpeedUnitView = findViewById(R.id.up_speed_unit);
        downSpeedQualifyView.setText(downSpeedQualify + "");
        upSpeedQualifyView.setText(upSpeedQualify + "");
        // Besides the label text, setSpeedUnit stores the code as the view's tag, and save casts
        // that tag back to int, so each label must be tagged before save runs.
        setSpeedUnit(downSpeedUnitView,downSpeedUnit);
        setSpeedUnit(upSpeedUnitView,upSpeedUnit);
        downSpeedUnitView.setOnClickListener(this);
        upSpeedUnitView.setOnClickListener(this);
        // Built after the unit labels are found and wired, and reused for every later click on
        // them.
        initPopupWindow();


        //http打开测试
        String httpTestAddress = SharedPreferencesUtils.getValue(this,"wifi_test_setting","http_test_address","https://www.baidu.com");
        // Stored as an int, and save rejects any value of zero or below.
        int httpTestQualify = SharedPreferencesUtils.getValue(this,"wifi_test_setting","http_test_qualify",5000);
        httpTestAddressView = findViewById(R.id.http_test_address);
        httpTestQualifyView = findViewById(R.id.http_test_qualify);
        httpTestAddressView.setText(httpTestAddress);
        httpTestQualifyView.setText(httpTestQualify + "");

        //关联测试
        int relationTestQualify = SharedPreferencesUtils.getValue(this,"wifi_test_setting","relation_test_qualify",2000);
        relationTestQualifyView = findViewById(R.id.relation_test_qualify);
        relationTestQualifyView.setText(relationTestQualify + "");

        // The save button shares this activity's onClick rather than having its own listener.
        findViewById(R.id.save_setting).setOnClickListener(this);

    }

    /**
     * The popup is fixed at 300 pixels wide, and onClick reuses that same number to align it.
     */
    private void initPopupWindow() {
        View popuView = View.inflate(this, R.layout.popu_wifi_test_setting, null);
        popupWindow = new PopupWindow(popuView, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Each item dismisses the popup and sets both text and tag with the same code mapping as
        // setSpeedUnit, so the saved unit always matches what the label shows.
        popuView.findViewById(R.id.bit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                currClickedView.setText("bit/s");
                currClickedView.setTag(0);
            }
        });
        popuView.findViewById(R.id.kbit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                currClickedView.setText("Kbit/s");
                currClickedView.setTag(1);
            }
        });
        popuView.findViewById(R.id.mbit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                currClickedView.setText("Mbit/s");
                currClickedView.setTag(2);
            }
        });
        popuView.findViewById(R.id.gbit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                currClickedView.setText("Gbit/s");
                currClickedView.setTag(3);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * A code outside 0 to 3 leaves the text unchanged but is still stored as the tag, so save
     * would write that code back as is.
     */
    public void setSpeedUnit(TextView view,int unit){
        switch (unit){
            case 0:
                view.setText("bit/s");
                break;
            case 1:
                view.setText("Kbit/s");
                break;
            case 2:
                view.setText("Mbit/s");
                break;
            case 3:
                view.setText("Gbit/s");
                break;
        }
        view.setTag(unit);
    }


    /**
     * Returning false means this screen handles no messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.down_speed_unit:
            case R.id.up_speed_unit:
                currClickedView = (TextView) v;
                // The x offset -(300 - width) moves the popup left so its right edge lines up with
                // the label's right edge; for example, a 120-pixel label gives an offset of -180.
                popupWindow.showAsDropDown(v,-(300 - v.getWidth()),0);
                break;
            case R.id.save_setting:
                save();
                break;

        }
    }

    /**
     * Every check runs even after an earlier one fails, so msg lists each problem on its own line,
     * and nothing is stored unless all checks pass.
     */
    public void save(){
        boolean success = true;
        String msg = "";

        Map<String,Object> map = new HashMap<>();

        //RSSI测试次数  int 3 - 9
        int rssiTestCount = getIntValue(rssiTestCountView.getText().toString());
        //RSSI间隔  float：2.0s ~ 5.0s
        float rssiTestInterval = getFloatValue(rssiTestIntervalView.getText().toString());
        //RSSI 合格范围  int: -70 ~ -20 dbm
        int rssiTestMin = getIntValue(rssiTestMinView.getText().toString());
        int rssiTestMax = getIntValue(rssiTestMaxView.getText().toString());

        // Accepts 3 to 9 inclusive; for example, 2 and 10 are both rejected.
        if (rssiTestCount <= 2 || rssiTestCount >= 10){
            success = false;
            msg = msg + "RRIS测试次数范围为 3 ~ 9 次\n";
        }
        if (rssiTestInterval < 2.0f || rssiTestInterval > 5.0f){
            success = false;
            msg = msg + "RRIS测试间隔取值范围为 2.0s ~ 5.0s\n";
        }
        // Both ends must lie within -70 to -20 and the minimum must not exceed the maximum; for
        // example, -80/-30 fails on the minimum and -40/-50 fails on order.
        if (rssiTestMin < -70 || rssiTestMax > -20 ||rssiTestMin > rssiTestMax){
            success = false;
            msg = msg + "RRIS合格标准取值范围为 -70dbm ~ -30dbm\n";
        }

        int pingTestCount = getIntValue(pingTestCountView.getText().toString());
        float pingTestInterval = getFloatValue(pingTestIntervalView.getText().toString());
        float pingTestQualify = getFloatValue(pingTestQualifyView.getText().toString());
        if (pingTestCount < 20 || pingTestCount > 50){
            success = false;
            msg = msg +  "PING测试次数范围为 20 ~ 50 次\n";
        }
        if (pingTestInterval < 0.2f || pingTestInterval > 4.0f){
            success = false;
            msg = msg +"PING测试间隔取值范围为 0.2s ~ 4.0s\n";
        }

        // Accepts 0 to 100 inclusive, so both ends of the range pass.
        if (pingTestQualify < 0 || pingTestQualify > 100){
            success = false;
            msg = msg +"PING合格标准设置有误\n";
        }
        // No range check is applied, so any parsed int, including 0 from bad text, is saved.
        int frequencyTestQualify = getIntValue(frequencyTestQualifyView.getText().toString());


        float downSpeedQualify = getFloatValue(downSpeedQualifyView.getText().toString());
        float upSpeedQualify = getFloatValue(upSpeedQualifyView.getText().toString());

        // These tags come either from setSpeedUnit during initView or from a popup item handler.
        int downSpeedUnit = (int) downSpeedUnitView.getTag();
        int upSpeedUnit = (int) upSpeedUnitView.getTag();
        if (downSpeedQualify <= 0f){
            success = false;
            msg = msg +"网速测试下载速率合格标准设置有误 \n";

        }
        if (upSpeedQualify <= 0f){
            success = false;
            msg = msg +"网速测试上传速率合格标准设置有误 \n";

        }

        // The address is saved exactly as typed, with no validation.
        String httpTestAddress = httpTestAddressView.getText().toString();
        int httpTestQualify = getIntValue(httpTestQualifyView.getText().toString());
        if (httpTestQualify <= 0){
            success = false;
            msg = msg +"HTTP测试网页打开速率合格标准设置有误 \n";
        }

        int relationTestQualify = getIntValue(relationTestQualifyView.getText().toString());
        if (relationTestQualify <= 0){
            success = false;
            msg = msg +"关联测试合格标准设置有误 \n";
        }

        // On failure the gathered message is shown through the inherited dialog, and the screen
        // stays open so the values can be corrected.
        if (!success){
            setDialog(msg,true,null);
            mDialog.show();
        }else{
            map.put("rssi_test_count",rssiTestCount);
            map.put("rssi_test_interval",rssiTestInterval);
            map.put("rssi_test_min",rssiTestMin);
            map.put("rssi_test_max",rssiTestMax);
            map.put("ping_test_count",pingTestCount);
            map.put("ping_test_interval",pingTestInterval);
            map.put("ping_test_qualify",pingTestQualify);
            map.put("frequency_test_qualify",frequencyTestQualify);
            map.put("down_speed_qualify",downSpeedQualify);
            map.put("up_speed_qualify",upSpeedQualify);
            map.put("down_speed_unit",downSpeedUnit);
            map.put("up_speed_unit",upSpeedUnit);
            map.put("http_test_address",httpTestAddress);
            map.put("http_test_qualify",httpTestQualify);
            map.put("relation_test_qualify",relationTestQualify);

            // Writes the whole map to the same preferences file initView reads, then shows a toast
            // and closes the screen.
            SharedPreferencesUtils.setParam(this,"wifi_test_setting",map);
            ToastUtils.showSystemToast(this,"保存成功!!!");
            this.finish();

        }


    }

    /**
     * Empty text, or text that is null, non-numeric, decimal like "1.5", or beyond int range, all
     * return 0 because the exception is swallowed.
     */
    private int getIntValue(String str){
        int value = 0;
        if (!TextUtils.isEmpty(str)){
            try{
                value = Integer.parseInt(str);
            }catch (Exception e){}
        }
        return value;
    }

    /**
     * Empty or unparsable text returns 0, while an integer string such as "2" parses to 2.0.
     */
    private float getFloatValue(String str){
        float value = 0;
        if (!TextUtils.isEmpty(str)){
            try{
                value = Float.parseFloat(str);
            }catch (Exception e){}
        }
        return value;

    }
}
