/*
 * Binds BleDeviceBean entries to rows inflated from list_ble_device, reusing any row the list
 * hands back.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.H5E219DFF.bean.BleDeviceBean;
import io.dcloud.dianxin.R;

import java.util.List;

/**
 * The scanned devices: name, MAC address and signal, in the caller's list order.
 */
public class BleDeviceListAdapter extends BaseListAdapter<BleDeviceBean> {

    public BleDeviceListAdapter(Context context, List<BleDeviceBean> dataLists) {
        super(context, dataLists);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled one is given. Every field is rewritten on each
        // call, so a reused row keeps nothing from its last device; the three lookups also run
        // each time.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_ble_device, viewGroup, false);
        }
        BleDeviceBean bean = mDataLists.get(position);
        setTextView((TextView) view.findViewById(R.id.device_name), bean.getDevice().getName());
        setTextView((TextView) view.findViewById(R.id.device_address), bean.getDevice().getAddress());
        // The signal is shown in dBm; for example, an rssi of -67 shows as "-67dBm".
        setTextView((TextView) view.findViewById(R.id.device_rssi), bean.getRssi() + "dBm");
        return view;
    }
}
