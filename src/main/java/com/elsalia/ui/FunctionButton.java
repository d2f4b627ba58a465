/*
 * A button that shows and cycles through a function's setting states, and writes each new state
 * back to the shared function list. A tap goes from init's listener to nextState, which picks the
 * following state from a per-type cycle and passes it to setState. setState sets the label and
 * background, then updates the matching Function from SysgptSetup.getCurrentFunctionSetting().
 * Callers must set the index and type before the first tap, and give an initial state that lies in
 * the type's cycle.
 */
package com.elsalia.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.melvinex.jrvcs1.R;
import com.melvinex.jrvcs1.SetupActivity;
import com.elsalia.function.Function;
import com.elsalia.function.SysgptSetup;

import java.util.ArrayList;

public class FunctionButton extends Button {

	/**
	 * Kept so the click handler can reach the hosting SetupActivity.
	 */
	private Context mContext = null;
	/**
	 * The index is matched against Function IDs on write-back, the type picks the state cycle, and
	 * the state is the value currently shown.
	 */
	private int     mnIndex,
	                mnType,
					mnState;
	
	public FunctionButton(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only this constructor calls init, so only buttons built through it cycle state when tapped.
	 */
	public FunctionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public FunctionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public void setIndex(int nIndex) {
		mnIndex = nIndex;
	}
	
	public void setType(int nType) {
		mnType = nType;
	}
		
	/**
	 * Any state not handled by the switch is still stored and written back, but the text and
	 * background stay as they were.
	 */
	public void setState(int nState) {
		mnState = nState;
		Drawable normalDrawable = getResources().getDrawable(R.drawable.setup_butn_b_nomal);
		Drawable setupHoverDrawable = getResources().getDrawable(R.drawable.setup_butn_b_hover);
		Drawable butnHoverDrawable = getResources().getDrawable(R.drawable.butn_b_hover);
		
		switch(mnState) {
			case Function.BUTTON_STATE_OFF:
				setText("");
				// setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back
				// to setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(normalDrawable);
				} else {
					setBackgroundDrawable(normalDrawable);
				}
				break;
			case Function.BUTTON_STATE_ON:
				setText("");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(setupHoverDrawable);
				} else {
					setBackgroundDrawable(setupHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_PROPANE:
				setText("Propane");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(butnHoverDrawable);
				} else {
					setBackgroundDrawable(butnHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_GASOLINE:
				setText("Gasoline");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(butnHoverDrawable);
				} else {
					setBackgroundDrawable(butnHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_ELECTRIC:
				setText("Electric");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(butnHoverDrawable);
				} else {
					setBackgroundDrawable(butnHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_HYDRAULIC:
				setText("Hydraulic");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(butnHoverDrawable);
				} else {
					setBackgroundDrawable(butnHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_MOMENTARY:
				setText("Momentary");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(butnHoverDrawable);
				} else {
					setBackgroundDrawable(butnHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_LATCH:
				setText("Latch");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(butnHoverDrawable);
				} else {
					setBackgroundDrawable(butnHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_WBOTH:
				setText("Both");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(butnHoverDrawable);
				} else {
					setBackgroundDrawable(butnHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_INPUT_ON:
				setText("");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(setupHoverDrawable);
				} else {
					setBackgroundDrawable(setupHoverDrawable);
				}
				break;
			case Function.BUTTON_STATE_INPUT_OFF:
				setText("");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(normalDrawable);
				} else {
					setBackgroundDrawable(normalDrawable);
				}
				break;
			default:
				break;
		}
		
		// update function setting
		ArrayList<Function> pFunctionSetting = SysgptSetup.getCurrentFunctionSetting();
		// Only the first Function whose ID equals mnIndex is updated. If mnIndex was never set it
		// is 0, and if nothing matches, no setting changes.
		for (int i = 0; i < pFunctionSetting.size(); i ++) {
			Function pFunction = pFunctionSetting.get(i);
			
			if (pFunction.getID() == mnIndex) {
				pFunction.setState(mnState);
				break;
			}
		}
	}
	
	private void init() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast throws if the button's context is not a SetupActivity.
				SetupActivity pActivity = (SetupActivity)mContext;
				// Taps are ignored while the activity is in edit mode.
				if (pActivity.mbEditMode) {
					return;
				}
				
				// The state is advanced first, so the activity's change callback sees the updated
				// setting.
				nextState();
				pActivity.OnFunctionSettingChange();
			}		
		});
		
	}
	
	/**
	 * Moves to the next state in the cycle for mnType and wraps at the end. If the type is
	 * unknown, or the current state is not in its cycle, nothing changes.
	 */
	public void nextState() {
		int nState = -1,
				i;
		
		// states the button cycles through, by function type
		ArrayList<Integer> pState = new ArrayList<Integer>();
		
		switch(mnType) {
			case Function.FUN_TYPE_BUTTON:
				pState.add(Function.BUTTON_STATE_OFF);
				pState.add(Function.BUTTON_STATE_ON);
				break;
			
			case Function.FUN_TYPE_GENERATOR:
				pState.add(Function.BUTTON_STATE_OFF);
				pState.add(Function.BUTTON_STATE_PROPANE);
				pState.add(Function.BUTTON_STATE_GASOLINE);
				break;
		
			case Function.FUN_TYPE_SLIDE1:
				pState.add(Function.BUTTON_STATE_OFF);
				pState.add(Function.BUTTON_STATE_ELECTRIC);
				pState.add(Function.BUTTON_STATE_HYDRAULIC);
				break;
		
			case Function.FUN_TYPE_ELECTRIC_BUTTON:
				pState.add(Function.BUTTON_STATE_OFF);
				pState.add(Function.BUTTON_STATE_ON);
				break;
		
			case Function.FUN_TYPE_TRIGGER:
				pState.add(Function.BUTTON_STATE_OFF);
				pState.add(Function.BUTTON_STATE_MOMENTARY);
				pState.add(Function.BUTTON_STATE_LATCH);
				break;
		
			// This cycle has no OFF entry, so a water heater whose state is OFF never advances.
			case Function.FUN_TYPE_WATERHEATER:
				pState.add(Function.BUTTON_STATE_PROPANE);
				pState.add(Function.BUTTON_STATE_ELECTRIC);
				pState.add(Function.BUTTON_STATE_WBOTH);
				break;
		
			case Function.FUN_TYPE_ALAIM:
				pState.add(Function.BUTTON_STATE_INPUT_ON);
				pState.add(Function.BUTTON_STATE_INPUT_OFF);
				break;
			default:
				break;
		}
		
		// The Integer is unboxed here, so the comparison is by value.
		for (i = 0; i < pState.size(); i ++) {
			if (pState.get(i) == mnState) {
				nState = i;
				break;
			}
		}
		
		if (nState == -1) {
			return;
		}
			
		// This wraps to the start of the cycle. For example, a generator showing GASOLINE is at
		// index 2 of 3, and since 2+1 >= 3 it goes back to index 0, OFF.
		if (nState + 1 >= pState.size()) {
			nState = 0;
		} else {
			nState += 1;
		}

		setState(pState.get(nState));
	}
}
