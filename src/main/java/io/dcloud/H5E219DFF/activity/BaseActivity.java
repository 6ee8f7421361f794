/*
 * Supplies shared plumbing for the app's screens. onCreate inflates the subclass layout with no
 * window title, installs the toolbar and creates mHandler. Subclasses then call the initTitle
 * variants, initLoadingView and the dialog builders. Those helpers look up fixed view ids, so the
 * layout from getContentLayout must contain them. Messages posted through sendMsg come back to
 * handleMessage for subclasses to handle, and a dialog built by setDialog is kept in mDialog so
 * dialogShowingAndDismiss and onDestroy can close it.
 */
package io.dcloud.H5E219DFF.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H5E219DFF.view.AlertDialog;
import io.dcloud.H5E219DFF.view.LoadingView;
import io.dcloud.dianxin.R;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {

    public LoadingView mLoadingView;
    public AlertDialog mDialog;
    public Handler mHandler;

    protected abstract int getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, otherwise
        // the window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentLayout());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The handler is bound to the thread running onCreate and routes its messages to this
        // class's handleMessage.
        mHandler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall back to its own handleMessage; subclasses override
        // this to act on the codes sent through sendMsg.
        return false;
    }

    /**
     * 初始化默认TitileView
     */
    public void initTitle(String title) {
        // Same as the listener variant, with a back action that just closes this screen.
        initTitle(title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initTitle(String title, int visibility) {
        TextView titleNameView = (TextView) findViewById(R.id.title_name);
        titleNameView.setText(title);

        View back = findViewById(R.id.image_back);

        // The finish listener is attached only for VISIBLE; with GONE or INVISIBLE this call gives
        // the back view no listener.
        back.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void initTitle(String title, View.OnClickListener backListener) {
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(title);

        View back = findViewById(R.id.image_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(backListener);
    }

    public void initTitle(String title, View.OnClickListener backListener, View.OnClickListener operateListener) {
        initTitle(title, backListener);
        View operate = findViewById(R.id.image_operate);
        operate.setVisibility(View.VISIBLE);
        operate.setOnClickListener(operateListener);
    }

    public void initTitle(String title, View.OnClickListener backListener, View.OnClickListener operateListener, int operate_drawable_id) {
        initTitle(title, backListener);
        ImageView operate = (ImageView) findViewById(R.id.image_operate);
        operate.setVisibility(View.VISIBLE);
        operate.setOnClickListener(operateListener);
        operate.setImageResource(operate_drawable_id);
    }

    public void initTitle(String title, View.OnClickListener operateListener, int operate_drawable_id) {
        // Uses the default back button, which finishes the activity, then shows the operate icon
        // with the given drawable and listener.
        initTitle(title);
        ImageView operate = (ImageView) findViewById(R.id.image_operate);
        operate.setVisibility(View.VISIBLE);
        operate.setOnClickListener(operateListener);
        operate.setImageResource(operate_drawable_id);
    }

    protected void initLoadingView() {
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        // Consuming every touch keeps taps from reaching the views beneath while the loading
        // overlay is up.
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The overlay starts hidden. The show and hide methods below need this method to have run
        // first, since mLoadingView is only assigned here.
        hideLoadingView();
    }

    public void showLoadingView() {
        showLoadingView(null);
    }

    public void showLoadingView(int res) {
        showLoadingView(getString(res));
    }

    public void showLoadingView(String msg) {
        mLoadingView.setLoadingMsg(msg);
        mLoadingView.showLoading();
    }

    public void hideLoadingView() {
        mLoadingView.hideLoading();
    }

    /**
     * Can be called from a worker thread: the message is queued and handled later by handleMessage
     * on the thread that created mHandler.
     */
    protected void sendMsg(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    public void setDialog(String msg, boolean showPos, View.OnClickListener posListener, boolean showNeg, View.OnClickListener negListener) {
        // Each call replaces mDialog. The dialog is only built here, not shown, so the caller
        // shows it.
        mDialog = new AlertDialog(BaseActivity.this).builder();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is swallowed, so the dialog closes only through its buttons or dismiss;
                // every other key gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }

            }
        });
        mDialog.setTitle(getString(R.string.notice)).setMsg(msg);
        if (showPos) {
            mDialog.setPositiveButton(getString(R.string.sure), posListener);
        } else {
            // showPos is false on this branch, so the positive button is turned off.
            mDialog.isShowPositiveButton(showPos);
        }
        if (showNeg) {
            mDialog.setNegativeButton(getString(R.string.cancle), negListener);
        } else {
            mDialog.isShownNegativeButton(showNeg);
        }
    }

    public void setDialog(String msg, boolean showPos, View.OnClickListener posListener) {
        mDialog = new AlertDialog(BaseActivity.this).builder();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }

            }
        });
        mDialog.setTitle(getString(R.string.notice)).setMsg(msg);
        if (showPos) {
            mDialog.setPositiveButton(getString(R.string.sure), posListener);
        } else {
            mDialog.isShowPositiveButton(showPos);
        }

        // This variant never offers a cancel button.
        mDialog.isShownNegativeButton(false);
    }

    /**
     * 关闭正在显示的Dialog
     */
    public void dialogShowingAndDismiss() {
        if (mDialog != null && mDialog.isShowed()) {
            mDialog.dismiss();
        }
    }

    /**
     * The returned dialog is not stored in mDialog, so dialogShowingAndDismiss and onDestroy never
     * close it; the caller owns it.
     */
    public AlertDialog getAlertDialog(String msg) {
        AlertDialog dialog = new AlertDialog(BaseActivity.this).builder();
        dialog.setTitle(getString(R.string.notice));
        dialog.setMsg(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }

            }
        });
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving the activity's
        // window.
        if (mDialog != null && mDialog.isShowed()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 隐藏软键盘
     *
     * @param view
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A null view does nothing. HIDE_NOT_ALWAYS leaves open a keyboard that was shown
        // forcibly.
        if (view != null && imm.isActive(view)) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
