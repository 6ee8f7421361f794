/*
 * A fluent wrapper that builds a Dialog from the view_alertdialog layout. builder must run first:
 * it inflates the views and creates the dialog, and every other method dereferences the fields it
 * fills, so calling them earlier throws NullPointerException. Setters return this so calls can be
 * chained, ending with show.
 */
package io.dcloud.H5E219DFF.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.dcloud.dianxin.R;

/**
 * The app's message dialog: a title, a message and up to two buttons. A button click dismisses
 * the dialog, then calls its listener if there is one.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private TextView posButton;
    private TextView negButton;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling builder again creates a new Dialog and new views, dropping any text and listeners
     * set before.
     */
    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        msgView = (TextView) view.findViewById(R.id.txt_msg);
        posButton = (TextView) view.findViewById(R.id.btn_pos);
        negButton = (TextView) view.findViewById(R.id.btn_neg);
        dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgView.setText(msg);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(posButton, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negButton, text, listener);
        return this;
    }

    /**
     * This does not return this, so it cannot sit in a chain. A later setPositiveButton makes the
     * button visible again.
     */
    public void isShowPositiveButton(boolean show) {
        posButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void isShownNegativeButton(boolean show) {
        negButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Null text keeps the layout's default label. A null listener makes the button only close the
     * dialog.
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        if (text != null) {
            button.setText(text);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the listener runs, so the listener can show a new
                // dialog without this one staying on screen.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowed() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
