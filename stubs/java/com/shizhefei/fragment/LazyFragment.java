/*
 * Stand-in for shizhefei's LazyFragment (com.shizhefei.fragment): the subclass's view is built
 * in onCreateViewLazy only when the fragment is first visible to the user (its ViewPager page is
 * shown), inside an empty frame that stands in for it until then. onResumeLazy runs each time the
 * built fragment is resumed while visible, or becomes visible while resumed. onDestroyViewLazy runs
 * when a view so built is destroyed.
 */
package com.shizhefei.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;

public class LazyFragment extends BaseFragment {
	private FrameLayout layout;
	private Bundle savedInstanceState;
	private boolean created;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		layout = new FrameLayout(getActivity());
		super.setContentView(layout);
		if (getUserVisibleHint()) createViewLazy();
	}

	@Override
	public void setContentView(int layoutResID) {
		inflater.inflate(layoutResID, layout, true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && layout != null) {
			if (!created) createViewLazy();
			if (isResumed()) onResumeLazy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (created && getUserVisibleHint()) onResumeLazy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (created) onDestroyViewLazy();
		layout = null;
		created = false;
	}

	private void createViewLazy() {
		created = true;
		onCreateViewLazy(savedInstanceState);
	}

	protected void onCreateViewLazy(Bundle savedInstanceState) {
	}

	protected void onResumeLazy() {
	}

	protected void onDestroyViewLazy() {
	}
}
