package com.zendania.uicompoent.fragment;

import roboguice.fragment.RoboFragment;

/**
 * Base of the app's support fragments; RoboGuice injects their @InjectView fields once the view
 * is created.
 */
public class LxBaseFragment extends RoboFragment {
}
