/*
 * A lightweight page object that inflates its own layout and exposes lifecycle hooks, which a host
 * such as BasePagerActivity calls by hand.
 */
package io.dcloud.H5E219DFF.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 容器内部页面基类
 */
public abstract class BasePager {

    protected Context mContext;
    protected View mView;
    protected Bundle mParams;

    public BasePager(Context context) {
        mContext = context;
    }

    public BasePager(Context context, Bundle params) {
        mContext = context;
        mParams = params;
    }

    /**
     * 加载布局文件
     */
    public View onCreateView() {
        if (mView == null) {
            // The layout is inflated once and reused until onDestroyView clears it. initView runs
            // on every call, so it must cope with a view that is already set up.
            mView = View.inflate(mContext, getContentLayout(), null);
        }
        initView();
        return mView;
    }

    protected View findViewById(int id) {
        // Valid only after onCreateView has set mView.
        return mView.findViewById(id);
    }

    /**
     * 获取布局文件
     *
     * @return
     */
    protected abstract int getContentLayout();

    /**
     * 初始化View
     */
    protected abstract void initView();

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * 每次view销毁执行
     */
    public void onDestroyView() {
        if (mView != null) {
            mView = null;
        }
    }
    
    protected void setDataToEdit(String data,EditText editText) {
        if(data == null) {
            // A null value clears the field instead of leaving stale text.
            editText.setText("");
        }else {
            editText.setText(data);
        }
    }
}
