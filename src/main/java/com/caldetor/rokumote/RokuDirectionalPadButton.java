/*
 * A Button subclass whose only override hands each touch event straight to Button, so touches
 * behave as on a plain Button.
 */
package com.caldetor.rokumote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class RokuDirectionalPadButton extends Button{
	
	public RokuDirectionalPadButton(Context ctx){
		super(ctx);
	}

	// Layouts inflate the d-pad buttons through this constructor.
	public RokuDirectionalPadButton(Context ctx, AttributeSet attrs){
		super(ctx, attrs);
	}
	
	/**
	 * Returns Button's own result, keeping its press states and click handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return super.onTouchEvent(event);
	}

}
