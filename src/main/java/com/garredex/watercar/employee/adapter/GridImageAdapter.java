/*
 * Fills a grid with images loaded from an array of URLs through Universal Image Loader, each cell
 * showing a progress bar while its image loads. getView reuses cells through ViewHolder, resets
 * loadSuccess, and starts displayImage with two listeners. The loading listener shows the bar on
 * start and hides it on failure or completion, setting loadSuccess only on completion; the
 * progress listener sets the percentage. A null URL array gives an empty grid.
 */
package com.garredex.watercar.employee.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 评价图片列表适配器
 */
public class GridImageAdapter extends BaseAdapter {



    /**
     * Holds one cell's views; loadSuccess is true only after that cell's current image has
     * finished loading.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public boolean loadSuccess;
        public ProgressBar progressBar;
        public ViewHolder() {
        }
    }

    private String[] mImageUrls;
    private LayoutInflater mInflater;
    public GridImageAdapter(Context context,String[] imageUrl) {
        mInflater = LayoutInflater.from(context);
        mImageUrls=imageUrl;
    }

    @Override
    public int getCount() {

        return mImageUrls==null?0:mImageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_grid_image, parent, false);
            holder = new ViewHolder();
            // This assert is checked only when the JVM runs with assertions enabled.
            assert view != null;
            holder.imageView = (ImageView) view.findViewById(R.id.grid_image);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.grid_progress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Cleared on each bind because a recycled cell may still carry the flag from its previous
        // image.
        holder.loadSuccess=false;
        // The listeners capture this holder, so callbacks update the progress bar of the cell
        // being bound.
        ImageLoader.getInstance().displayImage(mImageUrls[position], holder.imageView, MyApplication.getImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
                holder.loadSuccess=true;
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts bytes to a percentage: 512 of 2048 gives 25.0, rounded to 25. With
                // total 0, the float division yields Infinity or NaN, which Math.round turns into
                // Integer.MAX_VALUE or 0.
                float precent=100.0F*current/total;
                holder.progressBar.setProgress(Math.round(precent));
            }
        });

        return view;
    }
}
