/*
 * Runs a four-digit passcode lock screen that also carries quick controls for a water pump, a
 * water heater and three light groups. The intent extra "type" sets the starting mode ("new",
 * "confirm", "input" or "engineer"). Taps on the keypad build mPasscode, updatePasscode redraws
 * the four indicators, and at four digits inputFinish moves between modes, saves a new code or
 * closes the screen. The control widgets send switch commands through the shared SysgptCommand
 * instance, and the public update methods let other code push device state back into the widgets.
 * The static fields sThis and sbPasscode expose the live instance and whether the lock is showing.
 */
package com.melvinex.jrvcs1;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalix.Utility.ReadStoreManager;
import com.garsalix.Utility.ViewAdjuster;
import com.elsalia.bt.SysgptCommand;
import com.elsalia.function.Function;
import com.elsalia.function.SysgptSetup;

import java.util.ArrayList;

public class PasscodeActivity extends BaseActivity {
	
	/**
	 * Four indicator buttons, filled left to right; index i is filled while i is less than the
	 * number of digits entered.
	 */
	private int[] mnPasscodeId = { 
			R.id.btnPasscode1,
			R.id.btnPasscode2,
			R.id.btnPasscode3,
			R.id.btnPasscode4, };

		/**
		 * Ten keypad buttons; on a click each one's tag is read as a String and appended to
		 * mPasscode, so the layout must tag every key with its digit.
		 */
		private int[] mnKeyId = { 
			R.id.btnKey1,
			R.id.btnKey2,
			R.id.btnKey3,
			R.id.btnKey4,
			R.id.btnKey5,
			R.id.btnKey6,
			R.id.btnKey7,
			R.id.btnKey8,
			R.id.btnKey9,
			R.id.btnKey0, };

		/**
		 * Digits typed so far in the current step; reaching four triggers inputFinish, which
		 * either clears it or closes the screen.
		 */
		private String mPasscode = "";		
		/**
		 * First entry from "new" mode, kept so the "confirm" step can compare against it.
		 */
		private String mNewcode = ""; 	
		
		private TextView mPassLabel;
	
		/**
		 * Swaps the pressed and normal backgrounds, and on key "5" arms the engineer-mode timer;
		 * any release, cancel or outside event removes it, so only an unbroken hold for the full
		 * delay switches mode.
		 */
		private OnTouchListener mKeyTouchLisener = new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
					{
						v.setBackgroundResource(R.drawable.rect_button_down);
						String strKey = (String)v.getTag();
						if(strKey!=null){
							// holding key "5" for 10 seconds switches to engineer mode
							if(strKey.equals("5")){
								mHandler.postDelayed(runchangeMode, 10000);	
							}
						}
					}
					break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:{
						v.setBackgroundResource(R.drawable.rect_button);
						mHandler.removeCallbacks(runchangeMode);
					}
					break;
				}
				// Returning false leaves the event unconsumed so the button's click listener still
				// runs and the digit is still entered.
				return false;
			}
		};
	
		private Handler mHandler;
		
		/**
		 * Clears both digit buffers and the indicators as well as switching mode, so digits typed
		 * before the hold do not count toward the engineer code.
		 */
		private final Runnable runchangeMode = new Runnable() {
			public void run() {
				mMode = "engineer";
				mNewcode = "";
				mPasscode = "";
				updateLabel();
				clearcode();
			}
		};
		
		/**
		 * Current step: "new", "confirm", "input" or "engineer"; read by stepString for the label
		 * and by inputFinish to decide what a full entry means.
		 */
		private String mMode;
		
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		      if (isTablet()) {
		      	setContentView(R.layout.activity_tablet_passcode);
		      } else {
		      	setContentView(R.layout.activity_phone_passcode);
		      }

			// Static handle used by the accept button, inputFinish and updateWaterState; onDestroy
			// clears it only if no newer instance has replaced it.
			sThis = this;
	
			mHandler = new Handler();
			
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
			
			mPassLabel = ((TextView) findViewById(R.id.txtPassLabel));
			mPassLabel.setTypeface(tf);
			
			for (int i = 0; i < mnKeyId.length; i++) {
				Button btnKey = (Button) findViewById(mnKeyId[i]);
				btnKey.setOnTouchListener(mKeyTouchLisener);
				btnKey.setOnClickListener(mKeyClickListener);
				btnKey.setTypeface(tf);
			}
			
			Button btnKey = (Button) findViewById(R.id.btnKeyDelete);
			btnKey.setOnTouchListener(mKeyTouchLisener);
			btnKey.setOnClickListener(mKeyDeleteListener);
			btnKey.setTypeface(tf);
			
			// Must run before updateLabel: stepString calls mMode.equals, so a missing "type"
			// extra leaves mMode null and throws there.
			mMode = getIntent().getExtras().getString("type");
			
			initButton();
			
			updateLabel();
			
			// With the passcode switch off, the keypad is hidden and an accept button is shown
			// instead, which just closes the screen and clears sbPasscode.
			if(!ReadStoreManager.getInstance(mAct).getPasscodeSwitch()){
				((LinearLayout)findViewById(R.id.layoutPasscode)).setVisibility(View.GONE);
				Button btnAccept = (Button)findViewById(R.id.btnAccept);
				btnAccept.setVisibility(View.VISIBLE);
				btnAccept.setOnTouchListener(mKeyTouchLisener);
				btnAccept.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						sThis.finish();
						sThis.overridePendingTransition(0, 0);
						sbPasscode = false;
					}
				});
			}
			
			// Passes ViewAdjuster a reference size (2048x1536 tablet landscape, 1536x2048 tablet
			// portrait, 640x960 phone) and the real screen size from GlobalParams, then applies it
			// to the children of rlMain.
			RelativeLayout rl;
			rl = (RelativeLayout) findViewById(R.id.rlMain);
			if (isTablet()) {
				int ori = getResources().getConfiguration().orientation;
				if (ori == Configuration.ORIENTATION_LANDSCAPE) {
					new ViewAdjuster(2048, 1536, GlobalParams.SCREEN_WIDTH,
							GlobalParams.SCREEN_HEIGHT, true).resetViewChild(this, rl);
				} else {
					new ViewAdjuster(1536, 2048, GlobalParams.SCREEN_WIDTH,
							GlobalParams.SCREEN_HEIGHT, true).resetViewChild(this, rl);
				}
			} else {
				new ViewAdjuster(640, 960, GlobalParams.SCREEN_WIDTH,
							GlobalParams.SCREEN_HEIGHT, true).resetViewChild(this, rl);
			}
		}
		
		/**
		 * Set true in onResume and set false just before each finish in this class; onStop and
		 * onDestroy leave it unchanged.
		 */
		public static boolean sbPasscode;
		public static PasscodeActivity sThis=null;
	
		
		/**
		 * Swallows the back key so the lock cannot be dismissed that way; every other key goes to
		 * the superclass.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent e) {
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
			return super.onKeyDown(keyCode, e);
		}

		@Override 
		public void onResume() {
			super.onResume();

			// On tablets the tank rows are first set from the current function list;
			// DisplayButtonUI runs next and sets the same four rows again, so its GONE/VISIBLE
			// result is what remains.
			if (isTablet()) {
				updateFuncationSetting();
			}
			
			DisplayButtonUI();
			
			sbPasscode = true;
			// Calls getDeviceState on each resume, not only on creation.
			SysgptCommand.getInstance().getDeviceState();
		}
		
		@Override
	    protected void onStop() {
	        super.onStop();
	        // Drops a pending engineer switch so it cannot fire while the screen is not visible.
	        mHandler.removeCallbacks(runchangeMode);
	    }

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (sThis == this) {
				sThis = null;
			}
		}
		
		/**
		 * No length check here because updatePasscode calls inputFinish as soon as four digits are
		 * present.
		 */
		private Button.OnClickListener mKeyClickListener = new Button.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				String strKey = (String)v.getTag();
				mPasscode = mPasscode+strKey;
				
				updatePasscode();
			}
		};
	
		/**
		 * Does nothing on an empty entry; otherwise removes the last digit and redraws the
		 * indicators.
		 */
		private Button.OnClickListener mKeyDeleteListener = new Button.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				if(mPasscode.length()==0){
					return;
				}
				
				mPasscode = mPasscode.substring(0, mPasscode.length()-1);
				
				updatePasscode();
			}
		};
	
		private SysgptCommand mCommand;
		/**
		 * Sets fonts on the tablet-only labels (null-checked, since not every layout has them) and
		 * binds each control to its switch command; mCommand is set here and used by every later
		 * click handler.
		 */
		private void initButton() {
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
			if (isTablet()) {
				int[] tx_txt_id = { 
						R.id.txtFresh1, 
						R.id.txtFresh2, 
						R.id.txtBlack1,
						R.id.txtBlack2,
						R.id.txtGray1,
						R.id.txtGray2,
						R.id.txtGray3,
						R.id.txtPassLabel };
				
				for (int i = 0; i < tx_txt_id.length; i++) {
					TextView txtView = (TextView) findViewById(tx_txt_id[i]);
					if(txtView!=null)
					txtView.setTypeface(tf);
				}
			}
			
			mCommand = SysgptCommand.getInstance();
			CheckBox checkWaterPump = (CheckBox) findViewById(R.id.chkWaterPump);
			checkWaterPump.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SwitchButtonClcik(v, SysgptCommand.WaterPump);
				}
			});
			checkWaterPump.setTypeface(tf);
			
			Button btnWaterHeater = (Button) findViewById(R.id.btnWaterHeater);
			btnWaterHeater.setTypeface(tf);
			btnWaterHeater.setOnClickListener(new OnClickListener() {

				// If a heater is on (snHeaterType nonzero) the tap turns both propane and electric
				// off and resets the button. Otherwise the configured heater setting decides:
				// propane or electric is switched on at once, and any other setting opens a dialog
				// offering electric, propane or both.
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public void onClick(View v) {
					
					boolean bFind = false;

					if(MainActivity.snHeaterType!=0){
						mCommand.setSwitchStatus(SysgptCommand.WaterHeaterPropane, SysgptCommand.STATE_OFF);
			        	v.setBackgroundResource(R.drawable.btn_black_bk_hover);
			        	mCommand.setSwitchStatus(SysgptCommand.WaterHeaterElectric, SysgptCommand.STATE_OFF);
			        	MainActivity.snHeaterType = 0;
						((TextView)v).setText("Water Heater");
					}else{
						int nCurrentHeater = SysgptSetup.getSettingState(SysgptSetup.ID_WATERHEATER);
						if(nCurrentHeater==Function.BUTTON_STATE_PROPANE){
							WaterHeaterClick(SysgptCommand.WaterHeaterPropane);
							bFind = true;
						}else if(nCurrentHeater==Function.BUTTON_STATE_ELECTRIC){
							WaterHeaterClick(SysgptCommand.WaterHeaterElectric);
							bFind = true;
						}
						
						if(!bFind){
							// Kept in a field so WaterHeaterClick can cancel the dialog once a
							// choice is made.
							mWaterDialog = new Dialog(PasscodeActivity.this,
									R.style.MyDialog);

							if(isTablet()){
								mWaterDialog.setContentView(R.layout.dialog_waterheater);
							}else{
								mWaterDialog.setContentView(R.layout.dialog_waterheater_phone);
							}
					        
							Window dialogWindow = mWaterDialog.getWindow();
							dialogWindow.setGravity(Gravity.CENTER);
							// A default ColorDrawable is transparent, so only the dialog layout
							// itself is drawn.
							dialogWindow.setBackgroundDrawable(new ColorDrawable());
					        
							((Button)mWaterDialog.findViewById(R.id.dialog_btn_electric)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									WaterHeaterClick(SysgptCommand.WaterHeaterElectric);
								}
							});
					
							((Button)mWaterDialog.findViewById(R.id.dialog_btn_propane)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									WaterHeaterClick(SysgptCommand.WaterHeaterPropane);
								}
							});
							((Button)mWaterDialog.findViewById(R.id.dialog_btn_both)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									WaterHeaterClick(SysgptCommand.WaterHeaterBoth);
								}
							});
							mWaterDialog.show();
						}
					}
				}
			});
			
			CheckBox checkInteriorLight = (CheckBox) findViewById(R.id.chkInteriorLight);
			checkInteriorLight.setTypeface(tf);
			checkInteriorLight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checked state is read before the command so the same value can be stored
					// for all four light groups.
					boolean bState = ((CheckBox)v).isChecked();
					SwitchButtonClcik(v, SysgptCommand.InteriorLights);
					SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP1, bState);
					SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP2, bState);
					SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP3, bState);
					SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP4, bState);
				}
			});
			
			CheckBox checkExteriorLight = (CheckBox) findViewById(R.id.chkExteriorLight);
			checkExteriorLight.setTypeface(tf);
			checkExteriorLight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SwitchButtonClcik(v, SysgptCommand.ExteriorLights);
				}
			});
			
			CheckBox checkSecurityLight = (CheckBox) findViewById(R.id.chkSecurityLight);
			checkSecurityLight.setTypeface(tf);
			checkSecurityLight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SwitchButtonClcik(v, SysgptCommand.SecurityLights);
				}
			});
	
		}
		/**
		 * Shows or hides the second and third tank rows from the function list: state 0 makes a
		 * row INVISIBLE, which keeps its space, and any other state makes it VISIBLE. Functions
		 * with other ids are ignored.
		 */
		private void updateFuncationSetting() {
			ArrayList<Function> functionlist;
			
			LinearLayout layout2 ;
			functionlist = SysgptSetup.getCurrentFunctionSetting();
			for (int i = 0; i < functionlist.size(); i++) {
				Function function = functionlist.get(i);
				int id = function.getID();
				switch(id){
				case SysgptSetup.ID_FRESH_WATER_TANK2:
				{
					layout2 = (LinearLayout)findViewById(R.id.layoutFresh2);
					if (function.getState()==0) {
						layout2.setVisibility(View.INVISIBLE);
					}else {
						layout2.setVisibility(View.VISIBLE);
					}
				}
					break;
				case SysgptSetup.ID_BLACK_WATER_TANK2:
				{
					layout2 = (LinearLayout)findViewById(R.id.layoutBlack2);
					if (function.getState()==0) {
						layout2.setVisibility(View.INVISIBLE);
					}else {
						layout2.setVisibility(View.VISIBLE);
					}
				}
					break;
				case SysgptSetup.ID_GRAY_WATER_TANK2:
				{
					layout2 = (LinearLayout)findViewById(R.id.layoutGray2);
					if (function.getState()==0) {
						layout2.setVisibility(View.INVISIBLE);
					}else {
						layout2.setVisibility(View.VISIBLE);
					}
				}
					break;
				case SysgptSetup.ID_GRAY_WATER_TANK3:
				{
					layout2 = (LinearLayout)findViewById(R.id.layoutGray3);
					if (function.getState()==0) {
						layout2.setVisibility(View.INVISIBLE);
					}else {
						layout2.setVisibility(View.VISIBLE);
					}
				}
					break;
				}
			}	
		}
		/**
		 * Checked sends 1 and unchecked sends 0, both cast to byte.
		 */
		private void SwitchButtonClcik(View v, byte type) {
			int status = ((CheckBox)v).isChecked() ? 1 : 0;
			mCommand.setSwitchStatus(type, (byte)status);
		}
		
		private Dialog mWaterDialog;
		/**
		 * Records the chosen heater in MainActivity.snHeaterType, sends state 1 for it, closes the
		 * dialog if one exists and turns the button blue. The label comes from the number: 1 gives
		 * "(G)", 2 "(E)", 3 "(B)", and any other value leaves the text unchanged.
		 */
		private void WaterHeaterClick(int type){
			MainActivity.snHeaterType = type;
			mCommand.setSwitchStatus((byte)MainActivity.snHeaterType, (byte) 1);
			
			if(mWaterDialog!=null)
				mWaterDialog.cancel();
			
			Button button = (Button) findViewById(R.id.btnWaterHeater);
			button.setBackgroundResource(R.drawable.btn_blue_bk);
			switch (MainActivity.snHeaterType) 
			{
				case 0:button.setText("Water Heater");break;
				case 1:button.setText("Water Heater (G)");break;
				case 2:button.setText("Water Heater (E)");break;
				case 3:button.setText("Water Heater (B)");break;
			}
		}
		
		private void updateLabel(){
			String labelText = stepString();
			mPassLabel.setText(labelText);
		}
		
		/**
		 * Resets all four indicators to empty; the bound of 4 matches the length of mnPasscodeId.
		 */
		private void clearcode(){
			for(int i=0;i<4;i++){
				ImageButton btnPascode = 
						((ImageButton)findViewById(mnPasscodeId[i]));
				btnPascode.setBackgroundResource(R.drawable.passcode_rect_empty);	
			}
		}
		
		/**
		 * Maps the mode to the prompt text; a mode outside the four known values yields null.
		 */
		private String stepString(){
			String strStepString = null;
			if(mMode.equals("new")){
				strStepString = "Enter New Passcode";
			}else if(mMode.equals("confirm")){
				strStepString = "Confirm New Passcode";
			}else if(mMode.equals("input")){
				strStepString = "Enter Passcode";
			}else if(mMode.equals("engineer")){
				strStepString = "Enter Engineer Passcode";
			}
			
			return strStepString;
		}
		
		/**
		 * Example: with mPasscode "37", indicators 0 and 1 are filled and 2 and 3 are empty; at
		 * four digits inputFinish runs.
		 */
		private void updatePasscode(){
			int nLength = mPasscode.length();
			for(int i=0;i<mnPasscodeId.length;i++){
				ImageButton btnPascode = 
						((ImageButton)findViewById(mnPasscodeId[i]));
				if(i<nLength){
					btnPascode.setBackgroundResource(R.drawable.passcode_rect_fill);
				}else{
					btnPascode.setBackgroundResource(R.drawable.passcode_rect_empty);
				}
			}
			
			if(mPasscode.length()>=4){
				inputFinish();
			}
		}
		
		/**
		 * In "new" the entry is stored and the mode moves to "confirm". In "confirm" a match saves
		 * the code, turns the passcode switch on and closes the screen, and a mismatch returns to
		 * "new" with a toast. In "input" a match against the stored code closes the screen, and a
		 * mismatch clears the digits but keeps the mode.
		 */
		private void inputFinish(){
			if (mMode.equals("new")) {
				mMode = "confirm";
				mNewcode = mPasscode;
				mPasscode = "";
				updateLabel();
				clearcode();
			} else if (mMode.endsWith("confirm")) {
				if (mNewcode.equals(mPasscode)) 
				{
					ReadStoreManager manager = ReadStoreManager.getInstance(this);
					manager.setPasscodeChar(mPasscode);
					manager.setPasscodeSwitch(true);
					this.finish();
					this.overridePendingTransition(0, 0);
					sbPasscode = false;
				} else {
					mMode = "new";
					mNewcode = "";
					mPasscode = "";
					updateLabel();
					clearcode();
					Toast.makeText(this, "Passcode Missmatch", Toast.LENGTH_LONG).show();
				}
			} else if (mMode.equals("input")) {
				ReadStoreManager manager = ReadStoreManager.getInstance(this);
				if (mPasscode.equals(manager.getPasscodeChar())) {
					sThis.finish();
					sThis.overridePendingTransition(0, 0);
					sbPasscode = false;
				} else {
					mPasscode = "";
					updateLabel();
					clearcode();
					Toast.makeText(this, "Passcode Missmatch", Toast.LENGTH_LONG).show();
				}
			}
			
			// A separate if, reached only when the mode was already "engineer" because the chain
			// above never sets it. A match closes the screen; a miss drops back to "input" without
			// a toast.
			if (mMode.equals("engineer")) {
				if (mPasscode.equals(ReadStoreManager.getInstance(this).getEngineerCode())) {
					sThis.finish();
					this.overridePendingTransition(0, 0);
					sbPasscode = false;
				} else {
					mMode = "input";
					mPasscode = "";
					updateLabel();
					clearcode();
				}
			}
		}
		
		/**
		 * Views are looked up through mAct rather than this. setChecked does not fire
		 * OnClickListener, so updating the boxes sends no commands back to the device.
		 */
		public void updateBaseLight(boolean interior,boolean external,boolean security){
			CheckBox checkInterior = (CheckBox) mAct.findViewById(R.id.chkInteriorLight);
			checkInterior.setChecked(interior);
			
			CheckBox checkExterior =(CheckBox) mAct.findViewById(R.id.chkExteriorLight);
			checkExterior.setChecked(external);
			
			CheckBox checkSecurity =(CheckBox) mAct.findViewById(R.id.chkSecurityLight);
			checkSecurity.setChecked(security);
		}
		
		/**
		 * Uses sThis for the heater button, so it needs a live instance. It also stores
		 * waterHeater as snHeaterType, which decides whether the next heater tap switches the
		 * heater off or on.
		 */
		public void updateWaterState(boolean waterPump,int waterHeater){
			
			CheckBox checkWaterPump =(CheckBox) mAct.findViewById(R.id.chkWaterPump);
			checkWaterPump.setChecked(waterPump);
			
			Button btnHeater = (Button) sThis.findViewById(R.id.btnWaterHeater);
			btnHeater.setBackgroundResource(waterHeater!=0?R.drawable.btn_blue_bk:R.drawable.btn_black_bk_hover);
			switch (waterHeater) {
			case 0:btnHeater.setText("Water Heater");break;
			case 1:btnHeater.setText("Water Heater (G)");break;
			case 2:btnHeater.setText("Water Heater (E)");break;
			case 3:btnHeater.setText("Water Heater (B)");break;
			}
			
			MainActivity.snHeaterType = waterHeater;
		}
		

		/**
		 * type 0 is the pump, 1 to 3 are heater variants, and 4 to 6 are interior, exterior and
		 * security lights; value 1 means on and anything else off. Example: type 2 with value 0
		 * first sets "(E)", then overwrites it with "Water Heater", turns the button black and
		 * sets snHeaterType to 0. Unknown types are ignored.
		 */
		public void updateSwitchState(byte type, byte value) {
			boolean bState = value == 1 ? true : false;
			
			switch (type) {
			case 0:
				CheckBox checkWaterPump =(CheckBox) mAct.findViewById(R.id.chkWaterPump);
				checkWaterPump.setChecked(bState);
				break;

			case 1:
			case 2:
			case 3:
				Button btn = (Button) mAct.findViewById(R.id.btnWaterHeater);
				switch (type) 
				{
					case 1:btn.setText("Water Heater (G)");break;
					case 2:btn.setText("Water Heater (E)");break;
					case 3:btn.setText("Water Heater (B)");break;
				}
				if(bState){
					btn.setBackgroundResource(R.drawable.btn_blue_bk);
					MainActivity.snHeaterType = type;
				}
				else{
					btn.setText("Water Heater");
					btn.setBackgroundResource(R.drawable.btn_black_bk_hover);
					MainActivity.snHeaterType = 0;
				}
				
				break;

			case 4:
				CheckBox checkInterior = (CheckBox) mAct.findViewById(R.id.chkInteriorLight);
				checkInterior.setChecked(bState);
				break;

			case 5:
				CheckBox checkExterior =(CheckBox) mAct.findViewById(R.id.chkExteriorLight);
				checkExterior.setChecked(bState);
				break;
			case 6:
				CheckBox checkSecurity =(CheckBox) mAct.findViewById(R.id.chkSecurityLight);
				checkSecurity.setChecked(bState);
				break;
			}

		
		}
		
		/**
		 * Shows each of the five controls only when SysgptSetup has the function paired with it
		 * and that function's state is nonzero; otherwise it is GONE. functionId is paired with
		 * layoutId by position, so the two arrays must stay in the same order.
		 */
		public void DisplayButtonUI(){
            int[] layoutId = {R.id.chkWaterPump, R.id.btnWaterHeater, R.id.chkInteriorLight, R.id.chkExteriorLight, R.id.chkSecurityLight};
            int[] functionId = {34, 33, 35, 36, 37};
            int i;
		    Function f;
		            
		    // The bound of 5 equals the length of both arrays.
		    for(i = 0; i < 5; i++)
		    {
		    	View v = findViewById(layoutId[i]);
		        f = SysgptSetup.getFunction(functionId[i]);
		        if(f == null)
		        {
		            v.setVisibility(View.GONE);
		        }
		        else
		        {
		            if(f.getState() == 0)
		            {
		            	v.setVisibility(View.GONE);
		            }
		            else
		            {
		            	v.setVisibility(View.VISIBLE);
		            }
		        }
		    }
		    
            // The tank rows are paired with function2Id by position in the same way.
            int[] layout2Id = {R.id.layoutFresh2, R.id.layoutBlack2, R.id.layoutGray2, R.id.layoutGray3};
		            int[] function2Id = {4, 6, 8, 9};
		            LinearLayout layout2;
		    
		    // Only the tablet layout's tank rows are changed; on phones these views are not
		    // touched.
		    if (isTablet()) {
			    for(i = 0; i < 4; i++)
			    {
			            layout2 = (LinearLayout) findViewById(layout2Id[i]);
			            f = SysgptSetup.getFunction(function2Id[i]);
			            if(f == null)
			            {
			                    layout2.setVisibility(View.GONE);
			            }
			            else
			            {
			                    if(f.getState() == 0)
			                    {
			                            layout2.setVisibility(View.GONE);
			                    }
			                    else
			                    {
			                            layout2.setVisibility(View.VISIBLE);
			                    }
	                    }
			    }
		    }
		}

		public void updateInteriorState(boolean state){
			CheckBox checkInterior = (CheckBox) mAct.findViewById(R.id.chkInteriorLight);
			checkInterior.setChecked(state);
		}

		/**
		 * Ignored on phones. type 0 to 6 selects a row of three level markers; any other type
		 * changes nothing.
		 */
		public void updateTankState(byte type,byte State){
			if (!isTablet()) {
				return;
			}
			switch(type)
			{
				case 0:
					updateADCState(
							(TextView) mAct.findViewById(R.id.txtFresh11),
							(TextView) mAct.findViewById(R.id.txtFresh12),
							(TextView) mAct.findViewById(R.id.txtFresh13),
							State);
					break;
				case 1:
					updateADCState(
							(TextView) mAct.findViewById(R.id.txtFresh21),
							(TextView) mAct.findViewById(R.id.txtFresh22),
							(TextView) mAct.findViewById(R.id.txtFresh23),
							State);
					break;
				case 2:
					updateADCState(
							(TextView) mAct.findViewById(R.id.txtFresh31),
							(TextView) mAct.findViewById(R.id.txtFresh32),
							(TextView) mAct.findViewById(R.id.txtFresh33),
							State);
					break;
				case 3:
					updateADCState(
							(TextView) mAct.findViewById(R.id.txtFresh41),
							(TextView) mAct.findViewById(R.id.txtFresh42),
							(TextView) mAct.findViewById(R.id.txtFresh43),
							State);
					break;
				case 4:
					updateADCState(
							(TextView) mAct.findViewById(R.id.txtFresh51),
							(TextView) mAct.findViewById(R.id.txtFresh52),
							(TextView) mAct.findViewById(R.id.txtFresh53),
							State);
					break;
				case 5:
					updateADCState(
							(TextView) mAct.findViewById(R.id.txtFresh61),
							(TextView) mAct.findViewById(R.id.txtFresh62),
							(TextView) mAct.findViewById(R.id.txtFresh63),
							State);
					break;
				case 6:
					updateADCState(
							(TextView) mAct.findViewById(R.id.txtFresh71),
							(TextView) mAct.findViewById(R.id.txtFresh72),
							(TextView) mAct.findViewById(R.id.txtFresh73),
							State);
					break;
			}
		}
		
		/**
		 * Fills as many markers as State: 0 none, 1 the first, 2 the first two, 3 all three. Any
		 * other value leaves the backgrounds unchanged. Both drawables are loaded again on every
		 * call.
		 */
		private void updateADCState(
				TextView text1,
				TextView text2,
				TextView text3,
				byte State){
			Drawable drawablenull = mAct.getResources().getDrawable(R.drawable.circle);
			Drawable drawablefill = mAct.getResources().getDrawable(R.drawable.circlefill);	
			
			switch(State)
			{
				case 0:
					text1.setBackgroundDrawable(drawablenull);
					text2.setBackgroundDrawable(drawablenull);
					text3.setBackgroundDrawable(drawablenull);
					break;
				case 1:
					text1.setBackgroundDrawable(drawablefill);
					text2.setBackgroundDrawable(drawablenull);
					text3.setBackgroundDrawable(drawablenull);
					break;
				case 2:
					text1.setBackgroundDrawable(drawablefill);
					text2.setBackgroundDrawable(drawablefill);
					text3.setBackgroundDrawable(drawablenull);
					break;
				case 3:
					text1.setBackgroundDrawable(drawablefill);
					text2.setBackgroundDrawable(drawablefill);
					text3.setBackgroundDrawable(drawablefill);
					break;
			}
		}
	}
