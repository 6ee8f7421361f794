/*
 * Base for fragments whose layout, given by the subclass, is inflated in onCreateView, after which
 * the subclass's initView runs against it. The host activity must be a BaseFragmentActivity: it is
 * cast on attach and is where the title bar's back button sends its finish. Messages go through
 * mHandler on the main looper and reach the subclass's handleMessage only while the fragment is
 * added.
 */
package io.dcloud.H5E219DFF.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.dianxin.R;

/**
 * 基类Fragment: inflates getContentView() into mView, then calls initView(). Every fragment layout
 * carries its own title bar, so the title views are looked up in mView.
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback {

    /**
     * Set in onAttach; a host of any other type throws ClassCastException there.
     */
    protected BaseFragmentActivity mActivity;
    protected View mView;
    /** Delivers to handleMessage only while the fragment is added: a worker's late message is dropped. */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true while not added marks the message handled, so it goes nowhere else.
            return !isAdded() || BaseFragment.this.handleMessage(msg);
        }
    });

    protected abstract int getContentView();

    protected abstract void initView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseFragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is set before initView, so findViewById works inside initView; before onCreateView
        // it throws NullPointerException.
        mView = inflater.inflate(getContentView(), container, false);
        initView();
        return mView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    public void initTitle(String title) {
        initTitle(title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes through the host activity, with no result bundle.
                mActivity.onFinish(null);
            }
        });
    }

    public void initTitle(String title, View.OnClickListener backListener) {
        ((TextView) findViewById(R.id.title_name)).setText(title);
        View back = findViewById(R.id.image_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(backListener);
    }

    public void initTitle(String title, View.OnClickListener operateListener, int operateDrawableId) {
        // Uses the one-argument form, so the back button keeps its default finish.
        initTitle(title);
        ImageView operate = (ImageView) findViewById(R.id.image_operate);
        operate.setVisibility(View.VISIBLE);
        operate.setOnClickListener(operateListener);
        operate.setImageResource(operateDrawableId);
    }

    /**
     * 返回键: the bundle returned here is handed to the fragment beneath.
     */
    public Bundle onBackKeyDown() {
        // Returns null by default, so no bundle is handed on.
        return null;
    }

    /**
     * 上一Fragment关闭时携带的结果
     */
    public void nextFragmentBack(Bundle bundle) {
    }
}
