package com.caldetor.rokumote;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Button;

public class RokuDirectionalPadButton extends Button{
	
	/**
	 * Only a Context constructor exists, so inflating this button from XML layouts fails.
	 */
	public RokuDirectionalPadButton(Context ctx){
		super(ctx);
	}
	
	// Touches are never consumed here, so they pass through to the views beneath.
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return false;
	}

}
