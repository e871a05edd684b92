/*
 * Stand-in for com.slidingmenu.lib.app.SlidingFragmentActivity of the SlidingMenu library
 * (ActionBarSherlock flavour), which no registry serves. Written from this app's callers only
 * (BaseActivity, SlidingMenuMain): a SherlockFragmentActivity whose window holds a SlidingMenu with
 * the content view and the menu ("behind") view.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Activity with a sliding menu. setContentView puts the content into the SlidingMenu, and
 * setBehindContentView sets the menu view; the SlidingMenu itself becomes the window's content the
 * first time either is called. findViewById also searches the menu view.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	/** True once the SlidingMenu has been set as the window's content. */
	private boolean slidingMenuAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	/**
	 * @return the sliding menu of this activity
	 */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		attachSlidingMenu();
		View content = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
		slidingMenu.setContent(content, content.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		attachSlidingMenu();
		slidingMenu.setContent(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		attachSlidingMenu();
		slidingMenu.setContent(view, params);
	}

	/**
	 * Sets the menu view from a layout resource, replacing an earlier one.
	 * 
	 * @param layoutResID
	 *            the layout of the menu
	 */
	public void setBehindContentView(int layoutResID) {
		attachSlidingMenu();
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	/**
	 * Finds a view in the window (content and menu) and, failing that, in the menu view.
	 */
	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view == null && slidingMenu != null && slidingMenu.getMenu() != null) {
			view = slidingMenu.getMenu().findViewById(id);
		}
		return view;
	}

	/**
	 * Shows the menu when the content shows and the content when the menu shows. Does nothing
	 * while sliding is disabled.
	 */
	public void toggle() {
		slidingMenu.toggle(true);
	}

	/**
	 * Makes the SlidingMenu the window's content, once.
	 */
	private void attachSlidingMenu() {
		if (!slidingMenuAttached) {
			slidingMenuAttached = true;
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
