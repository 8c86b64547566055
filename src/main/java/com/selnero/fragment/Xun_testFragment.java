/*
 * Lazily inflates the xun_fragment_test layout and keeps the activity as context. initView,
 * onClick and onResumeLazy have empty bodies, so no view gets a listener or data.
 */
package com.selnero.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnero.jdtt.R;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

public class Xun_testFragment extends LazyFragment  implements View.OnClickListener{

	public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
	public static final String INTENT_INT_INDEX = "intent_int_index";
	

	private IndicatorViewPager indicatorViewPager;
	private Context context;
	private ViewPager viewPager;
	private ScrollIndicatorView indicator;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		 super.onCreateViewLazy(savedInstanceState);
		 
		 setContentView(R.layout.xun_fragment_test);
		 context = getActivity();
		
		// initView does nothing, so the layout stays exactly as inflated.
		initView();
	}
	
	private void initView() {
		
	}



	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onResumeLazy() {
	}
}
