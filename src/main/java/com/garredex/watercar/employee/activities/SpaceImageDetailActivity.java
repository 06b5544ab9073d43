/*
 * Shows one image full screen, chosen by an array of URIs and a position passed as extras. The
 * screen is a single black ImageView built in code, and that whole view acts as the close button.
 */
package com.garredex.watercar.employee.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garredex.watercar.employee.globe.MyApplication;
import com.garredex.watercar.employee.views.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 评价图片大图：显示 images[position]，点击图片关闭
 */
public class SpaceImageDetailActivity extends SecondBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(this);
        setContentView(imageView);
        String[] images = getIntent().getStringArrayExtra("images");
        int position = getIntent().getIntExtra("position", 0);
        // A missing array or an out-of-range position leaves the screen black instead of throwing.
        if (images != null && position >= 0 && position < images.length) {
            ImageLoader.getInstance().displayImage(images[position], imageView, MyApplication.getImageOptions());
        }
    }

    @Override
    public void onClick(View v) {
        finish();
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onTitlebarRightListener(TitleBarView titleBarView) {
    }
}
