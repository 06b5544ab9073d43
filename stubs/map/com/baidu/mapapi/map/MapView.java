// Stands in for the Baidu map SDK's MapView: no map tiles, only the "my location" marker and its coordinates.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Draws only a plain background and, when the location layer is on with data, a centred red dot
 * labelled with its coordinates; the lifecycle methods do nothing.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** 浅色底，位置点画在中心，下方写坐标 */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE3);
        MyLocationData d = map.getLocationData();
        if (d == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, 10 * density, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format(Locale.US, "%.6f, %.6f", d.latitude, d.longitude), cx, cy + 32 * density, paint);
    }
}
