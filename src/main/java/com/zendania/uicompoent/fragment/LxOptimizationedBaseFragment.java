/*
 * Defers a subclass's loading until three things hold together: the activity is created, the
 * user-visible hint is true and the fragment is not hidden. Each lifecycle or visibility change
 * checks them again, so lazyLoad can run many times and must tolerate being repeated.
 */
package com.zendania.uicompoent.fragment;

import android.os.Bundle;

/**
 * A fragment that loads its data late: lazyLoad() runs once its view is ready and each time it is
 * shown again (made visible in a pager, or un-hidden by its host).
 */
public abstract class LxOptimizationedBaseFragment extends LxBaseFragment {

	/**
	 * False until onActivityCreated and false again after onDestroyView, so a hint that a pager
	 * sets before the view exists does not trigger a load.
	 */
	private boolean mViewReady;

	protected abstract void lazyLoad();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mViewReady = true;
		loadIfShown();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		loadIfShown();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		loadIfShown();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewReady = false;
	}

	private void loadIfShown() {
		if (mViewReady && getUserVisibleHint() && !isHidden()) {
			lazyLoad();
		}
	}
}
