/*
 * Loads the photo named by the PATH extra, capped at MAX_SIZE on each side, and keeps it in
 * mBitmap as the single working copy. The rotate buttons replace mBitmap with a turned copy. OK
 * cuts the square from whatever mBitmap holds, writes it to the app image folder and returns the
 * new path. Cancel, or a photo that cannot be read, ends with RESULT_CANCELED.
 */
package com.garredex.watercar.employee.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.garredex.util.FileUtil;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.views.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示 PATH 指向的照片，可左右旋转；确定时把居中的正方形存为 JPEG，并在结果的 PATH 中返回其路径
 */
public class CropImageActivity extends SecondBaseActivity {
    /** 显示的图片缩小到这个大小以内 */
    private static final int MAX_SIZE = 1024;
    private ImageView mImageView;
    private Bitmap mBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        mImageView = (ImageView) findViewById(R.id.crop_image);
        // The activity itself handles clicks for all four buttons; onClick tells them apart by id.
        findViewById(R.id.rotateLeft).setOnClickListener(this);
        findViewById(R.id.rotateRight).setOnClickListener(this);
        findViewById(R.id.okBtn).setOnClickListener(this);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        String path = getIntent().getStringExtra("PATH");
        // A missing extra skips decoding, so the failure branch below handles it.
        mBitmap = path == null ? null : FileUtil.getBitmapFromSD(new File(path), 1, MAX_SIZE, MAX_SIZE);
        if (mBitmap == null) {
            ToastUtil.showToast(this, "图片读取失败");
            setResult(RESULT_CANCELED);
            // Finishing inside onCreate closes the page before it is shown; the toast explains
            // why.
            finish();
        } else {
            mImageView.setImageBitmap(mBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateLeft:
                rotate(-90);
                break;
            case R.id.rotateRight:
                rotate(90);
                break;
            case R.id.okBtn:
                save();
                break;
            case R.id.cancelBtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    private void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90-degree turn swaps width and height, so save() reads the size afresh each time.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mImageView.setImageBitmap(mBitmap);
    }

    /** 截取居中的正方形写入图片目录，成功后返回 RESULT_OK */
    private void save() {
        // Example: 1024×768 gives side 768, so the crop starts at x 128, y 0.
        int w = mBitmap.getWidth(), h = mBitmap.getHeight(), side = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(mBitmap, (w - side) / 2, (h - side) / 2, side, side);
        String dir = FileUtil.getImageDownloadDir(this);
        if (dir != null) {
            // The millisecond stamp gives each save its own file name.
            File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // compress returns false if encoding fails; that case, a missing folder and a
                // write error all fall through to the failure toast.
                if (square.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    setResult(RESULT_OK, new Intent().putExtra("PATH", file.getAbsolutePath()));
                    finish();
                    return;
                }
            } catch (IOException e) {
                // 下面提示保存失败
            }
        }
        ToastUtil.showToast(this, "图片保存失败");
    }

    @Override
    protected String getPageTitle() {
        return "裁剪图片";
    }

    @Override
    public void onTitlebarRightListener(TitleBarView titleBarView) {
    }
}
