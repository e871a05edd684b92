/*
 * Sets up an activity's sliding side menu. The constructor installs the sliding_menu layout as the
 * behind view, styles the action bar, configures the shadow, offset and fade, and turns sliding
 * off when the activity reports it disabled. It then walks the menu layout and registers itself as
 * the click listener on each TextView, so every menu tap is forwarded to the activity's
 * menuClicked.
 */
package com.gm.mpvi.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.gm.mpvi.BaseActivity;
import com.gm.mpvi.R;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingMenuMain implements View.OnClickListener {
	
	ActionBar actionBar = null ;
	BaseActivity mActivity  = null;
	SlidingMenu sm  = null;
	View menuView = null;
	
	public SlidingMenuMain(BaseActivity activity , String strTitle){
		mActivity = activity ;
		// The menu layout is set before the lookup of slidingmenumain, since that view is taken
		// from this layout.
		mActivity.setBehindContentView(R.layout.sliding_menu);
		menuView = mActivity.findViewById(R.id.slidingmenumain);

		actionBar = activity.getSupportActionBar();
		
		// Without an action bar, the menu configuration is skipped and sm stays null, but click
		// listeners are still attached below.
		if(null != actionBar ){
			
			actionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.color.flatheader));   
			actionBar.setIcon(R.drawable.menu_button_icon) ;
			actionBar.setTitle(strTitle);
			sm = mActivity.getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setFadeDegree(0.35f);
			
			if(!mActivity.isSlidingEnabled()){				
		        sm.setSlidingEnabled(false);		
			}
		}
		setMenuListener(menuView);
	}
	
	@Override
	public void onClick(View v) {
		Log.i("SlidingMenuMain", "SlidingMenuMain onClick at " + v );
		mActivity.menuClicked(v);
	}

	/**
	 * Depth-first walk: a TextView (and so any subclass such as Button) gets the listener and its
	 * position ends the branch, a ViewGroup is searched child by child, and any other view or null
	 * is ignored.
	 */
	private void setMenuListener(View view) {
		if( view != null) {
			 if (view instanceof TextView) {
				 view.setOnClickListener(this);
		     } else if (view instanceof ViewGroup) {
		    	 ViewGroup viewGroup = (ViewGroup) view;
		    	 if( viewGroup.getChildCount() > 0 ) { 
		    		 for (int i = 0; i < viewGroup.getChildCount(); ++i) {
				     	View v = viewGroup.getChildAt(i);
				     	setMenuListener( v );
				     }
		    		 
		    	}
		     }
			
		}

	}
}
