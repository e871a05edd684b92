/*
 * Callback that reports which view was tapped and on which compound-drawable side: top, bottom,
 * left or right.
 */
package com.gm.mpvi.views;

import android.view.View;

public interface DrawableClickListener {

	public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
	public void onClick(View target, DrawablePosition drawablePosition);

}
