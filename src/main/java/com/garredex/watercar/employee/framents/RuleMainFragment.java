/*
 * Inflates the rules home screen and sends a tap on any of its five rows to ConstructingActivity.
 */
package com.garredex.watercar.employee.framents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.activities.ConstructingActivity;

/**
 * 规则主界面Fragment：各项规则尚在建设中
 */
public class RuleMainFragment extends Fragment implements View.OnClickListener {

	private static final int[] ROWS = {R.id.rule_reward, R.id.rule_dictionary, R.id.rule_water_things,
			R.id.rule_questions, R.id.rule_operations};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_rule_home, container, false);
		for (int id : ROWS) {
			// Every id in ROWS must exist in the layout, or findViewById returns null and this
			// call throws.
			root.findViewById(id).setOnClickListener(this);
		}
		return root;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is not checked, so every row opens the same page.
		startActivity(new Intent(getActivity(), ConstructingActivity.class));
	}
}
