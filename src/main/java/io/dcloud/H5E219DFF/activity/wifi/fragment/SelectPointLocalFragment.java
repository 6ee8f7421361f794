/*
 * Lets the user place a test point on a local image instead of a map. onCreate reads the image
 * path, the finished-point count and the earlier points from the arguments. initView hands these
 * to a MyImageView and forwards its click and cancel events to WifiTestSelectPointActivity. The
 * other methods delegate to the image view, which keeps the click count and the marker drawing
 * itself. onDestroyView releases the image.
 */
package io.dcloud.H5E219DFF.activity.wifi.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;

import io.dcloud.H5E219DFF.activity.wifi.WifiTestSelectPointActivity;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.H5E219DFF.view.MyImageView;
import io.dcloud.dianxin.R;

import java.util.List;

/**
 * 测试点选择 -- 从本地选择
 */
public class SelectPointLocalFragment extends BaseWifiTestFragment {

    //图片路径
    private String mImagePath;
    //选点用的图片控件
    private MyImageView mImageView;
    //当前测试了多少个测试点　
    private int finishPointCount;
    //已测试点
    private List<WifiTestBean> historyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once here and kept in fields for initView.
        Bundle bundle = getArguments();
        mImagePath = bundle.getString("imagePath");
        // A missing count defaults to 0.
        finishPointCount = bundle.getInt("finishPointCount", 0);
        historyList = bundle.getParcelableArrayList("history");

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_wifi_test_select_point_local_image;
    }

    @Override
    protected void initView() {

        mImageView = (MyImageView) findViewById(R.id.my_image_view);
        mImageView.setViewGroup((RelativeLayout) findViewById(R.id.view_group));

        mImageView.putFinishPoint(historyList);

        if (!mImageView.setImage(mImagePath)) {
            ToastUtils.showSystemToast(mActivity, "压缩");
        }

        mImageView.setFinishTestPoint(finishPointCount);

        // The listener translates image-view events into activity calls; a click passes
        // image-space coordinates taken from getClickedImageX and getClickedImageY.
        mImageView.setOnClickListener(new MyImageView.MyOnClickListener() {
            @Override
            public void onClicked(MyImageView mImageView) {
                ((WifiTestSelectPointActivity)mActivity).onClicked(mImageView.getClickedImageX(),
                        mImageView.getClickedImageY());
            }

            @Override
            public void onClickedCancel( MyImageView mImageView) {
                ((WifiTestSelectPointActivity)mActivity).onClickedCancel();
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void cancelClick() {
        mImageView.cancelClick();
    }

    @Override
    public int getCurrClickedPointCount() {
        // The count is tracked by the image view, not by a field here as in the map fragment.
        return mImageView.getClickedPointCount();
    }

    @Override
    public void onTestSuccessed( int finishCount) {
        // The finished count is passed through together with the green or red pin drawable.
        mImageView.onPointFinish(finishCount,R.drawable.ic_pin_green);
    }

    @Override
    public void onTestFailure( int finishCount) {
        mImageView.onPointFinish(finishCount ,R.drawable.ic_pin_red);
    }

    public Bitmap getBitmap() {
        return mImageView.getBitmap();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips cleanup when initView never bound the image view.
        if (mImageView != null) {
            mImageView.recycle();
            System.gc();
        }
    }
}
