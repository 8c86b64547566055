/*
 * Stand-in for shizhefei's BaseFragment (com.shizhefei.fragment): a support Fragment whose
 * subclass builds its view in onCreateView(Bundle) through setContentView and findViewById.
 */
package com.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
	protected LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		onCreateView(savedInstanceState);
		return contentView;
	}

	protected void onCreateView(Bundle savedInstanceState) {
	}

	public void setContentView(int layoutResID) {
		setContentView(inflater.inflate(layoutResID, container, false));
	}

	public void setContentView(View view) {
		contentView = view;
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
	}
}
