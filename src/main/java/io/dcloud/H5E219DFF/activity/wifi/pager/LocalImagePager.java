/*
 * Page of the Wi-Fi test screen for testing on a local floor-plan image. Its buttons pick the
 * speed server, open the system content picker and start the test, each handled by the hosting
 * WiFiTestActivity. The picked image comes back through the activity into setImagepath, which
 * copies it into the app's files and keeps its path for the start button.
 */
package io.dcloud.H5E219DFF.activity.wifi.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.wifi.WiFiTestActivity;
import io.dcloud.dianxin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地平面图：导入一张本地图片作为测试地图
 */
public class LocalImagePager extends WifiTestBasePager implements View.OnClickListener {

    /**
     * WiFiTestActivity's request code for the picked image; its onActivityResult hands the
     * picked Uri to setImagepath.
     */
    private static final int GET_MAP = 201;

    /**
     * Shows the imported image; cleared at the start of every import.
     */
    private ImageView previewView;
    /**
     * The picked image copied into the app's files, so that it can be decoded by path; null until
     * an image is imported.
     */
    private String imagePath;

    public LocalImagePager(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pager_wifi_test_local;
    }

    @Override
    protected void initView() {
        speedServiceLayout = findViewById(R.id.local_speed_service_layout);
        // Hidden until the page shows it.
        speedServiceLayout.setVisibility(View.INVISIBLE);
        speedServiceLayout.setOnClickListener(this);
        serviceView = (TextView) findViewById(R.id.local_service);
        imageView = findViewById(R.id.local_image_view);
        previewView = (ImageView) findViewById(R.id.local_preview);
        findViewById(R.id.local_select_image).setOnClickListener(this);
        findViewById(R.id.local_start_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_speed_service_layout:
                // Once the server list has been fetched, a tap opens the choice; until then it
                // asks for the list again.
                if (getServiceSuccess) {
                    ((WiFiTestActivity) mContext).nextSpeedServiceActivity();
                } else {
                    ((WiFiTestActivity) mContext).getSpeedService();
                }
                break;
            case R.id.local_select_image:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                ((Activity) mContext).startActivityForResult(intent, GET_MAP);
                break;
            case R.id.local_start_test:
                ((WiFiTestActivity) mContext).nextActivity(false, -1, imagePath);
                break;
        }
    }

    /**
     * Copies the picked image into files/wifi_test_map and shows it. Content that can't be read
     * or isn't an image leaves no image imported.
     */
    public void setImagepath(Uri uri) {
        // Cleared first, so a failed import leaves no earlier image behind.
        imagePath = null;
        previewView.setImageBitmap(null);
        // One fixed file name: each import overwrites the last.
        File file = new File(mContext.getFilesDir(), "wifi_test_map");
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read or write error ends the import with imagePath still null.
            return;
        }
        // Returns null for content that is not a decodable image, so the file is kept but not
        // used.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            imagePath = file.getAbsolutePath();
            previewView.setImageBitmap(bitmap);
        }
    }
}
