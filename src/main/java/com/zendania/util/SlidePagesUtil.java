/*
 * Switches a container to show one page of a set, detaching the other pages and re-parenting the
 * chosen one when needed.
 */
package com.zendania.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows one page of a set in a container.
 */
public class SlidePagesUtil {

	/**
	 * Removes the other pages from container and adds pages.get(index) if it is not already
	 * there, so that page is the only one of the set shown.
	 */
	public static void setPageShow(ViewGroup container, List<View> pages, int index) {
		View page = pages.get(index);
		for (View v : pages) {
			if (v != page) {
				container.removeView(v);
			}
		}
		if (page.getParent() != container) {
			// addView throws for a view that still has another parent, so the page is detached
			// from it first.
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
		}
	}
}
