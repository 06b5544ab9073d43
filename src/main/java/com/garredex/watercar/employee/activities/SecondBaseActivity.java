/*
 * Shared base for inner pages. It shows the back arrow on the title bar each time the page resumes
 * and closes the page when that arrow is tapped. Title, right image and click handling are left as
 * empty defaults for subclasses to override.
 */
package com.garredex.watercar.employee.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.views.TitleBarView;

public abstract class SecondBaseActivity extends BaseActivity {
    protected final String TAG = SecondBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // titlebar is inherited from BaseActivity, and the null check skips pages that have none.
        if (titlebar != null) {
            titlebar.setTitlebarLeftViewVisible(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTitlebarLeftListener(TitleBarView titleBarView) {
        // Runs the normal back handling first, then finish closes the page regardless of what that
        // handling did.
        super.onBackPressed();
        finish();
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    @Override
    protected Drawable getTitlebarLeftImage() {
        // Supplies the back-arrow image for the left side of every subclass's title bar.
        return getResources().getDrawable(R.drawable.goback_top);
    }

}
