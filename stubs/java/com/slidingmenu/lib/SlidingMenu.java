/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu of the SlidingMenu library (ActionBarSherlock
 * flavour), which no registry serves. Written from this app's callers only (BaseActivity,
 * SlidingMenuMain, SlidingFragmentActivity): a RelativeLayout that holds the activity's content
 * and, above it, the menu ("behind") view, which it shows and hides. There is no drag gesture and
 * no animation.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Root view of a sliding-menu activity. The content fills the whole view; the menu is laid over it
 * from the left edge and leaves a strip of the content uncovered on the right (the behind offset).
 * While the menu shows, the content is dimmed by the fade degree and a touch on the uncovered strip
 * closes the menu.
 */
public class SlidingMenu extends RelativeLayout {

	/** Holds the activity's content view. */
	private final FrameLayout contentContainer;

	/** Holds the menu view; clickable so that touches on the menu never reach the content. */
	private final FrameLayout behindContainer;

	private View menu;

	private boolean menuShowing = false;
	private boolean slidingEnabled = true;
	private int shadowWidth = 0;
	private int behindOffset = 0;
	private float fadeDegree = 0f;

	/** True from an intercepted touch that closed the menu until the end of that gesture. */
	private boolean consumingGesture = false;

	/**
	 * Creates an empty sliding menu showing its content.
	 * 
	 * @param context
	 *            the activity
	 */
	public SlidingMenu(Context context) {
		super(context);

		contentContainer = new FrameLayout(context);
		addView(contentContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		behindContainer = new FrameLayout(context);
		behindContainer.setClickable(true);
		behindContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams behindParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		behindParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(behindContainer, behindParams);
	}

	/**
	 * Replaces the content view.
	 * 
	 * @param view
	 *            the new content
	 * @param params
	 *            its layout parameters, or null to fill the view
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		contentContainer.removeAllViews();
		if (view != null) {
			if (params != null) {
				contentContainer.addView(view, params);
			} else {
				contentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * Replaces the menu (behind) view. Whether the menu shows is not changed.
	 * 
	 * @param view
	 *            the new menu view
	 */
	public void setMenu(View view) {
		behindContainer.removeAllViews();
		menu = view;
		if (view != null) {
			behindContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * @return the menu (behind) view, or null when none was set
	 */
	public View getMenu() {
		return menu;
	}

	/**
	 * Shows the menu over the content.
	 * 
	 * @param animate
	 *            ignored: the menu appears at once
	 */
	public void showMenu(boolean animate) {
		menuShowing = true;
		behindContainer.setVisibility(View.VISIBLE);
		behindContainer.bringToFront();
		applyFade();
		requestLayout();
		invalidate();
	}

	/**
	 * Hides the menu and shows the content alone.
	 * 
	 * @param animate
	 *            ignored: the menu disappears at once
	 */
	public void showContent(boolean animate) {
		menuShowing = false;
		behindContainer.setVisibility(View.GONE);
		applyFade();
		invalidate();
	}

	/**
	 * Shows the menu when the content shows, and the content when the menu shows. Does nothing
	 * while sliding is disabled.
	 * 
	 * @param animate
	 *            ignored
	 */
	public void toggle(boolean animate) {
		if (!slidingEnabled) {
			return;
		}
		if (menuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	/**
	 * @return true while the menu shows
	 */
	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * Enables or disables sliding. While disabled, toggle does nothing.
	 * 
	 * @param enabled
	 *            false to make toggle do nothing
	 */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/**
	 * Sets the width of the shadow between the menu and the content from a dimension resource. It
	 * is drawn as the elevation of the menu (API 21 and later).
	 * 
	 * @param resId
	 *            the dimension resource id
	 */
	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		if (Build.VERSION.SDK_INT >= 21) {
			behindContainer.setElevation(shadowWidth);
		}
	}

	/**
	 * Sets, from a dimension resource, how much of the content stays uncovered on the right while
	 * the menu shows.
	 * 
	 * @param resId
	 *            the dimension resource id
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) behindContainer.getLayoutParams();
		params.rightMargin = behindOffset;
		behindContainer.setLayoutParams(params);
	}

	/**
	 * Sets how much the content is dimmed while the menu shows.
	 * 
	 * @param degree
	 *            from 0 (not dimmed) to 1 (fully faded out); other values are clamped
	 */
	public void setFadeDegree(float degree) {
		fadeDegree = Math.max(0f, Math.min(1f, degree));
		applyFade();
	}

	private void applyFade() {
		contentContainer.setAlpha(menuShowing ? 1f - fadeDegree : 1f);
	}

	/**
	 * While the menu shows, a touch on the uncovered strip of the content closes the menu and is
	 * not passed on to the content.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= behindContainer.getRight()) {
			showContent(true);
			consumingGesture = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (consumingGesture) {
			// swallows the rest of the gesture that closed the menu
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				consumingGesture = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
