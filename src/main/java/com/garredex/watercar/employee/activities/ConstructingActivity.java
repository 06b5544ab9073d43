/*
 * Placeholder screen that shows the activity_constructing layout under the title 建设中, with no
 * right-hand title bar image.
 */
package com.garredex.watercar.employee.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.views.TitleBarView;

public class ConstructingActivity extends SecondBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constructing);
    }

    @Override
    protected String getPageTitle() {
        return "建设中";
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    /**
     * This is left empty because no right image is offered.
     */
    @Override
    public void onTitlebarRightListener(TitleBarView titlebar) {
    }

}
