/*
 * Keeps one fragment per RadioGroup child. The constructor adds only the starting fragment; any
 * other is added the first time its tab is chosen and afterwards only hidden and shown, so each
 * keeps its view. currentTab records which fragment is visible, and the optional listener hears
 * every matched check after showTab runs.
 */
package com.garredex.watercar.employee.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部RadioGroup切换Fragment：第i个RadioButton显示第i个Fragment
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private List<Fragment> fragments;
    private RadioGroup rgs;
    private FragmentActivity fragmentActivity;
    private int fragmentContentId;
    private int currentTab;
    private OnTabChangedListener onTabChangedListener;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
            RadioGroup rgs, int index) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.currentTab = index;
        // The starting button is not checked here; index must match the button the caller checks,
        // or currentTab and the checked button disagree.
        fragmentActivity.getSupportFragmentManager().beginTransaction()
                .add(fragmentContentId, fragments.get(index)).commit();
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // clearCheck() reports -1, which matches no child
        for (int i = 0; i < rgs.getChildCount(); i++) {
            // Children are matched by id, so the i-th child selects fragments.get(i); every child
            // counts toward i.
            if (rgs.getChildAt(i).getId() == checkedId) {
                showTab(i);
                if (onTabChangedListener != null) {
                    onTabChangedListener.OnTagCheckedChanged(radioGroup, checkedId, i);
                }
                break;
            }
        }
    }

    private void showTab(int idx) {
        // Choosing the tab that is already visible does nothing, so one fragment is never hidden
        // and shown in the same step.
        if (idx == currentTab) {
            return;
        }
        Fragment fragment = fragments.get(idx);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(fragmentContentId, fragment);
        }
        ft.hide(fragments.get(currentTab)).show(fragment).commit();
        currentTab = idx;
    }

    public void setOnTagChangedListener(OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }

    public interface OnTabChangedListener {
        void OnTagCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
