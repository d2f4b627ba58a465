/*
 * A ViewGroup subclass with the three standard view constructors for creation from code or XML
 * inflation; its layout pass is empty, so it positions no children itself.
 */
package com.elsalia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ADCValueGroup extends ViewGroup {

	public ADCValueGroup(Context context) {
		super(context);
	}
	
	public ADCValueGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADCValueGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
	}

}
