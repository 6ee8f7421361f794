/*
 * Pager adapter that only passes the Context to BasePagerAdapter.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;

public class WifiTestPagerAdapter extends BasePagerAdapter{
    public WifiTestPagerAdapter(Context context) {
        super(context);
    }
}
