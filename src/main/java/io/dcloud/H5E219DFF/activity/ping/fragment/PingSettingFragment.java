/*
 * Edits the ping settings stored in the ping_setting preference file, which PingImpFragment reads
 * when a run starts. initView fills each field from the saved values or defaults. The save button
 * validates them through saveSettings and closes the screen only on success. The infinite switch
 * hides the packet-count row. The interval field's text watcher removes typed text that would
 * start with a dot or put two dots in a row.
 */
package io.dcloud.H5E219DFF.activity.ping.fragment;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import io.dcloud.H5E219DFF.activity.BaseFragment;
import io.dcloud.H5E219DFF.utils.SharedPreferencesUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

public class PingSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, TextWatcher {

    private EditText timeIntervalView;
    private Switch infinitePingSwitchView;
    private View packetCountLayout;
    private EditText packetCountView;
    private View packetTypeLayout;
    private View packetTypeView;
    private EditText packetSizeView;

    /**
     * Where the last edit of the interval field inserted text, and how many characters; set in
     * onTextChanged and used by afterTextChanged to remove them.
     */
    private int inputStart;
    private int inputCount;

    @Override
    protected int getContentView() {
        return R.layout.fragment_ping_setting;
    }

    /**
     * Checks every field before writing any of them. An empty field becomes 0, so it fails its
     * range check. The interval must lie in 0.2 to 4.0 s and the size in 8 to 65500 bytes. The
     * count is checked and stored only when the infinite switch is off, so in infinite mode the
     * earlier count stays saved. Returns false after showing a toast for the first field that
     * fails.
     */
    private boolean saveSettings() {

        String time = timeIntervalView.getText().toString();
        if (time.isEmpty()) {
            time = "0";
        }
        float timeInterval = Float.parseFloat(time);
        if (timeInterval < 0.2f || timeInterval > 4.0f) {
            ToastUtils.showSystemToast(mActivity, "时间间隔范围为0.2 ~ 4.0");
            return false;
        }

        boolean infinitePingSwitch = infinitePingSwitchView.isChecked();

        String size = packetSizeView.getText().toString();
        if (size.isEmpty()) {
            size = "0";
        }
        int packetSize = Integer.parseInt(size);
        if (packetSize < 8 || packetSize > 65500) {
            ToastUtils.showSystemToast(mActivity, "数据大小有效范围为8 ~ 65500");
            return false;
        }
        if (!infinitePingSwitch) {

            String count = packetCountView.getText().toString();
            if (count.isEmpty()) {
                count = "0";
            }
            int packetCount = Integer.parseInt(count);
            if (packetCount <= 0) {
                ToastUtils.showSystemToast(mActivity, "PING包个数必须大于0");
                return false;
            }
            SharedPreferencesUtils.putValue(mActivity, "ping_setting", "packet_count", packetCount);
        }

        SharedPreferencesUtils.putValue(mActivity, "ping_setting", "time_interval", timeInterval);
        SharedPreferencesUtils.putValue(mActivity, "ping_setting", "infinite_ping_switch", infinitePingSwitch);
        // The packet type is always stored as 1, and its row is hidden in initView.
        SharedPreferencesUtils.putValue(mActivity, "ping_setting", "packet_type", 1);
        SharedPreferencesUtils.putValue(mActivity, "ping_setting", "packet_size", packetSize);
        return true;
    }

    @Override
    protected void initView() {
        initTitle(getString(R.string.ping_setting), new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onFinish(null);
            }
        });

        float savedTimeInterval = SharedPreferencesUtils.getValue(mActivity, "ping_setting", "time_interval", 1.0f);
        timeIntervalView = (EditText) findViewById(R.id.time_interval);
        // The saved value is set before the watcher is attached, so loading it is not filtered.
        timeIntervalView.setText(savedTimeInterval + "");
        timeIntervalView.addTextChangedListener(this);

        boolean infiniteSwitch = SharedPreferencesUtils.getValue(mActivity, "ping_setting", "infinite_ping_switch", true);
        infinitePingSwitchView = (Switch) findViewById(R.id.infinite_ping_switch);
        infinitePingSwitchView.setChecked(infiniteSwitch);
        infinitePingSwitchView.setOnCheckedChangeListener(this);

        int savedPacketCount = SharedPreferencesUtils.getValue(mActivity, "ping_setting", "packet_count", 1);
        packetCountLayout = findViewById(R.id.packet_count_layout);
        packetCountView = (EditText) findViewById(R.id.packet_count);
        if (infiniteSwitch) {
            packetCountLayout.setVisibility(View.GONE);
        } else {
            packetCountLayout.setVisibility(View.VISIBLE);
        }
        // Filled even while hidden, so turning infinite off shows the saved count.
        packetCountView.setText(savedPacketCount + "");

        packetTypeLayout = findViewById(R.id.packet_type_layout);
        packetTypeLayout.setVisibility(View.GONE);

        int savedPacketSize = SharedPreferencesUtils.getValue(mActivity, "ping_setting", "packet_size", 64);
        packetSizeView = (EditText) findViewById(R.id.packet_size);
        packetSizeView.setText(savedPacketSize + "");

        findViewById(R.id.save_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure, saveSettings has already shown a toast and the screen stays open.
                if (saveSettings()) {
                    mActivity.hideSoftKeyboard(getActivity().getCurrentFocus());
                    mActivity.onFinish(null);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            packetCountLayout.setVisibility(View.GONE);
        } else {
            packetCountLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        inputCount = count;
        inputStart = start;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removes exactly the characters the last edit inserted when the result starts with '.' or
        // contains '..'. Typing '.' after '1.' gives '1..' with start 2 and count 1, so delete(2,
        // 3) leaves '1.'.
        String text = s.toString();
        if (text.startsWith(".")) {
            s.delete(inputStart, inputStart + inputCount);
        } else if (text.contains("..")) {
            s.delete(inputStart, inputStart + inputCount);
        }
    }
}
