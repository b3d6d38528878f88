/*
 * Shows the study layout and opens TabTrainingActivity when its training entry is tapped.
 */
package cn.obsaren.customer.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obsaren.fosun.ui.tabhome.TabTrainingActivity;
import cn.obsaren.zanduoduo.R;

/**
 * The study tab: the way into the training courses.
 */
public class StudyFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself.
		View view = inflater.inflate(R.layout.study_fragment, container, false);
		view.findViewById(R.id.study_training).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the training view has this listener, so every click opens the training screen.
		startActivity(new Intent(getActivity(), TabTrainingActivity.class));
	}
}
