/*
 * Lets the user pick a host to ping and keeps a history of up to 30 hosts in shared preferences.
 * The address box filters the history list as text is typed, and a tap on a history row copies
 * that row into the box. The start button, the preset-address button and the DNS and gateway
 * buttons each pass an address to nextFragment, which opens PingImpFragment in the activity's
 * container. History is read and rewritten on background threads that build their own lists and
 * post them with message code TOTAL_HISTORY_ADDRESS. Only handleMessage, on the main thread,
 * copies them into the list the adapter shows.
 */
package io.dcloud.H5E219DFF.activity.ping.fragment;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import io.dcloud.H5E219DFF.activity.BaseFragment;
import io.dcloud.H5E219DFF.adapter.PingAddressHistoryAdapter;
import io.dcloud.H5E219DFF.manager.MyWifiManager;
import io.dcloud.H5E219DFF.utils.SharedPreferencesUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;

public class PingFragment extends BaseFragment implements OnClickListener, OnItemClickListener {

    private EditText addressView;
    private ImageView deleteAddressView;
    private ListView addressHistoryView;
    /**
     * The full history, newest first, shared with the adapter built in initView; its contents
     * change only in handleMessage.
     */
    private List<String> addressList;
    private PingAddressHistoryAdapter adapter;
    //存储历史记录个数
    private final int TOTAL_HISTORY_ADDRESS = 30;
    /**
     * Handler message code for the no-network toast that onClick posts.
     */
    private final int NO_NETWORK = 1;
    //Wifi连接管理类
    private MyWifiManager mWifiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWifiManager = MyWifiManager.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_ping;
    }


    @Override
    protected void initView() {
        // The click handler passed with the setting icon opens PingSettingFragment in the same
        // container.
        initTitle(getString(R.string.ping) + "工具" , new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.nextFragment(R.id.ping_content_container,PingSettingFragment.class,null );
            }
        } , R.drawable.ic_menu_setting);

        findViewById(R.id.start_ping).setOnClickListener(this);
        addressView = (EditText) findViewById(R.id.ping_address);
        addressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text puts back the full-history adapter and hides the clear button.
                // Otherwise a throwaway adapter is built over the entries that contain the input.
                // Only the input is lowercased, so input 'Exa' is searched as 'exa' and does not
                // match a stored 'Example.com'.
                String input = s.toString();
                if (TextUtils.isEmpty(input)) {
                    deleteAddressView.setVisibility(View.GONE);
                    addressHistoryView.setAdapter(adapter);
                } else {
                    deleteAddressView.setVisibility(View.VISIBLE);
                    List<String> conditionList = new ArrayList<>();
                    for (String address : addressList) {
                        if (address.contains(input.toLowerCase())) {
                            conditionList.add(address);
                        }
                    }
                    addressHistoryView.setAdapter(new PingAddressHistoryAdapter(mActivity, conditionList));
                }
            }
        });
        deleteAddressView = (ImageView) findViewById(R.id.delete_address);
        deleteAddressView.setOnClickListener(this);

        addressHistoryView = (ListView) findViewById(R.id.address_history);
        addressList = new ArrayList<>();
        adapter = new PingAddressHistoryAdapter(mActivity, addressList);
        addressHistoryView.setAdapter(adapter);
        addressHistoryView.setOnItemClickListener(this);

        findViewById(R.id.baidu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preset address from resources without adding it to the history.
                nextFragment(getString(R.string.baidu_address));
            }
        });
        
        findViewById(R.id.dns).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DNS and gateway shortcuts take their address from mWifiManager and only work
                // on a Wi-Fi connection. On any other connection type a toast is shown and nothing
                // opens.
                if (mWifiManager.getConnectedType() == ConnectivityManager.TYPE_WIFI) {
                    nextFragment( mWifiManager.getDns() );
                }else {
                    ToastUtils.showSystemToast(mActivity, getString(R.string.wifi_disconnected));
                }
            }
        });

        findViewById(R.id.gateway).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWifiManager.getConnectedType() == ConnectivityManager.TYPE_WIFI) {
                    nextFragment( mWifiManager.getGatway() );
                }else {
                    ToastUtils.showSystemToast(mActivity, getString(R.string.wifi_disconnected));
                }
            }
        });
        // Started last because the loaded list is copied into addressList and its adapter, which
        // must already exist when the message arrives.
        initHistoryAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_address:
                // Clearing the box runs afterTextChanged, which restores the full history and
                // hides this button.
                addressView.setText("");
                break;
            case R.id.start_ping:
                // Without a network, NO_NETWORK goes through the handler. With a network, empty
                // input gets a prompt. Any other text is handed to a background save and the ping
                // screen opens at once, without waiting for the save.
                if (mWifiManager.isNetworkConnected()) {
                    String address = addressView.getText().toString();
                    if (TextUtils.isEmpty(address)) {
                        ToastUtils.showSystemToast(mActivity, getString(R.string.input_ping_address));
                    } else {
                        saveNewAddress(address);
                        nextFragment(address);
                    }
                } else {
                    mHandler.sendEmptyMessage(NO_NETWORK);
                }
                break;
        }
    }

    /**
     * Stores the address under the key named by the address string resource, which PingImpFragment
     * reads back with the same key in its onCreate. It then hides the soft keyboard for the
     * focused view.
     */
    private void nextFragment(String address) {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.address) , address);
        mActivity.nextFragment(R.id.ping_content_container, PingImpFragment.class, bundle);
        mActivity.hideSoftKeyboard(mActivity.getCurrentFocus());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case NO_NETWORK:
                ToastUtils.showSystemToast(mActivity, getString(R.string.network_disconnected));
                break;
            // Sent with the history a worker thread loaded or saved: the list the adapter holds
            // takes it here, on the main thread, and the adapter is told at once.
            case TOTAL_HISTORY_ADDRESS:
                addressList.clear();
                addressList.addAll((List<String>) msg.obj);
                adapter.notifyDataSetChanged();
            default:
                break;
        }
        return true;
    }

    /**
     * Reads the keys formed from the address string resource plus 0 to 29, in the preference file
     * named after the activity class. It stops at the first missing or empty key, so a gap ends
     * the history. The list, possibly empty, is posted for handleMessage to copy in.
     */
    private void initHistoryAddress() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<String> addressList = new ArrayList<>();
                for (int i = 0; i < TOTAL_HISTORY_ADDRESS; i++) {
                    String historyAddress = SharedPreferencesUtils.getValue(mActivity, mActivity.getClass().getName(), getString(R.string.address) + i, null);
                    if (TextUtils.isEmpty(historyAddress)) {
                        break;
                    }
                    addressList.add(historyAddress);
                }
                mHandler.obtainMessage(TOTAL_HISTORY_ADDRESS, addressList).sendToTarget();
            }
        }).start();
    }

    /**
     * Moves the address to the front and rewrites every slot. Shifting starts at the matching
     * entry's index, or at the list end for a new address, capped at 29. For [a, b, c], saving b
     * gives [a, a, c] and then [b, a, c]. Saving d appends c, shifts to [a, a, b, c], then sets
     * [d, a, b, c]. With 30 entries and a new address the shift starts at 29, so the last entry is
     * overwritten and dropped. Matching ignores case, so the new spelling replaces the old one.
     */
    private void saveNewAddress(final String address) {
        // The worker shifts and stores a copy; the list the adapter holds changes only on the
        // main thread.
        final List<String> addressList = new ArrayList<>(this.addressList);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // An empty history skips the shift and stores just the one address.
                if (addressList.size() != 0) {
                    int index = -1;
                    for (int i = 0; i < addressList.size(); i++) {
                        if (address.equalsIgnoreCase(addressList.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    if (index == -1) {
                        index = addressList.size();
                    }

                    if (index >= TOTAL_HISTORY_ADDRESS) {
                        index = TOTAL_HISTORY_ADDRESS - 1;
                    }
                    for (int i = index; i > 0; i--) {
                        // Only the first step for a new, uncapped address lands at size(), where
                        // set would throw, so that step grows the list by one instead.
                        if (i == addressList.size()) {
                            addressList.add(i, addressList.get(i - 1));
                        } else {
                            addressList.set(i, addressList.get(i - 1));
                        }
                    }
                    addressList.set(0, address);
                } else {
                    addressList.add(address);
                }

                // Rewrites every slot from 0 to the list's end, then posts the same list so the
                // screen shows the new order.
                for (int i = 0; i < addressList.size(); i++) {
                    SharedPreferencesUtils.putValue(mActivity, mActivity.getClass().getName(), "address" + i, addressList.get(i));
                }
                mHandler.obtainMessage(TOTAL_HISTORY_ADDRESS, addressList).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on each row view carrying a PingAddressHistoryAdapter.ViewHolder as its tag.
        // Setting the text also runs the history filter.
        PingAddressHistoryAdapter.ViewHolder holder = (PingAddressHistoryAdapter.ViewHolder) view.getTag();
        addressView.setText(holder.address);
    }
}
