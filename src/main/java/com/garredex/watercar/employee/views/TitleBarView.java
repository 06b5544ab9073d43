/*
 * A compound title bar that inflates R.layout.title_bar into itself and forwards left and right
 * button clicks to a TitlebarListener. Both constructors run init, so the child views exist before
 * bind or the visibility setters are called. bind applies a TitlebarModel's images and title text.
 * setListener must be called before any button is clicked, because onClick calls the listener
 * directly.
 */
package com.garredex.watercar.employee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.listener.TitlebarListener;
import com.garredex.watercar.employee.model.TitlebarModel;

public class TitleBarView extends LinearLayout implements View.OnClickListener {

    private ImageButton top_button_left;
    private ImageButton top_button_right;
    private TextView middle_textview;
    private TitlebarModel model;
    private Context context;
    private TitlebarListener listener;

    public TitleBarView(Context context) {
        super(context);
        this.init();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_bar, this);
        top_button_left = (ImageButton) findViewById(R.id.top_button_left);
        top_button_right = (ImageButton) findViewById(R.id.top_button_right);
        middle_textview = (TextView) findViewById(R.id.top_title);
        top_button_left.setOnClickListener(this);
        top_button_right.setOnClickListener(this);
        // The title also gets this view as click listener, but onClick has no case for its id, so
        // title clicks do nothing.
        middle_textview.setOnClickListener(this);
    }

    public void setListener(TitlebarListener listener) {
        this.listener = listener;
    }

    public void bind(TitlebarModel model) {
        this.model = model;
        // The model's images become button backgrounds, not image sources.
        top_button_left.setBackgroundDrawable(model.leftimage);
        top_button_right.setBackgroundDrawable(model.rightimage);
        middle_textview.setText(model.middletext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_button_left:
                // The listener receives this view, so one listener can serve several title bars.
                listener.onTitlebarLeftListener(this);
                break;
            case R.id.top_button_right:
                listener.onTitlebarRightListener(this);
                break;
        }
    }

    /**
     * The value goes straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or GONE.
     */
    public void setTitlebarLeftViewVisible(int visible) {
        top_button_left.setVisibility(visible);
    }

    public void setTitlebarRightViewVisible(int visible) {
        top_button_right.setVisibility(visible);
    }
}
