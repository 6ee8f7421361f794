/*
 * Pager adapter that only passes the Context to BasePagerAdapter.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;

public class BleConfigPagerAdapter extends BasePagerAdapter{

    public BleConfigPagerAdapter(Context context) {
        super(context);
    }
}
