/*
 * Turns status callbacks from the control unit into screen changes. Each callback writes to views
 * found through the MainActivity, to the static function table in SysgptSetup, or to dialogs
 * opened and closed through BaseActivity.sDialog, and many also pass the same data to
 * PasscodeActivity.sThis when that screen exists. Floor plan messages are checked, then rebuild
 * the SysgptSetup function list, save it and refresh the activity's list. Travel lock and motor
 * messages switch the disabled flag of the motor and trigger functions together, then call
 * updateFunctionList so the list is redrawn from the new state. setActivity must be called before
 * any callback arrives.
 */
package com.elsalia.listener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvinex.jrvcs1.BaseActivity;
import com.melvinex.jrvcs1.MainActivity;
import com.melvinex.jrvcs1.PasscodeActivity;
import com.melvinex.jrvcs1.R;
import com.elsalia.adapter.FunctionAdapter;
import com.elsalia.bt.SysgptCommandListener;
import com.elsalia.function.Function;
import com.elsalia.function.SysgptSetup;

import java.util.ArrayList;

public class MainSysgptCommandListener implements SysgptCommandListener {

	/**
	 * Set only through setActivity; no handler checks it for null, so the first callback before
	 * setActivity would fail.
	 */
	private MainActivity mAct;
	/**
	 * Holds the "Type Mismatch" dialog while it is open; a non-null value stops
	 * updateTriggerErrorMsg from opening a second one until the OK click clears it.
	 */
	private Dialog mAlertDialog;
	public void setActivity(MainActivity act){
		mAct = act;
	}

	/**
	 * Dismissed and set back to null when a lock-on or server-on message arrives in
	 * uppdateUnMessage.
	 */
	private AlertDialog mMotorAlertDialog;
	/**
	 * Static, so it is shared by every instance; updateDCDisconnect sets it to true and nothing in
	 * this class sets it back to false.
	 */
	public static boolean sServerDisconnect = false;
	/**
	 * Static latch so repeated BCM disconnect reports open the not-connected dialog only once; the
	 * OK handler of the Type Mismatch dialog clears it again.
	 */
	public static boolean sbOnly = false;
	@Override
	public void updateFirmwareVersion(String version) {
		// The version string is stored in SysgptSetup's static state rather than shown here.
		SysgptSetup.setFirmwareVersion(version);
	}
	@Override
	public void updateGenerator(boolean bOn,int mode) {
		// The generator view receives the negation of bOn; the mode argument is not used.
		mAct.generatorStateChange(bOn?false:true);
	}
	@Override
	public void updateGeneratorUsageHour(float hour) {
		TextView txtHour = (TextView) mAct.findViewById(R.id.txtGeneratorHour);
		// Rounded to tenths of an hour. For example, 12.34 gives 123 tenths, which displays as
		// "00012.3", and 12.96 gives 130, "00013.0".
		int iTenths = Math.round(hour * 10);
		// Despite its name, iMinute is the tenths digit of the hour, not minutes.
		int iHour = iTenths / 10;
		int iMinute = iTenths % 10;
		// %05d pads the whole hours to at least five digits, so 7 shows as 00007; values above
		// 99999 just make the field wider.
		txtHour.setText(String.format("%05d.%d",iHour,iMinute));
	}
	@Override
	public void updateBaseLight(boolean bInterior,boolean bExterior,boolean bSecurity) {
		((CheckBox)mAct.findViewById(R.id.chkInteriorLight)).setChecked(bInterior);
		((CheckBox)mAct.findViewById(R.id.chkExteriorLight)).setChecked(bExterior);
		((CheckBox)mAct.findViewById(R.id.chkSecurityLight)).setChecked(bSecurity);
		// sThis is a static reference to the passcode screen, so the same light states reach that
		// screen only while it exists.
		if(PasscodeActivity.sThis != null){
			PasscodeActivity.sThis.updateBaseLight(bInterior, bExterior, bSecurity);
		}
	}
	@SuppressLint("DefaultLocale")
	@Override
	public void updateBattaryState(float voltage) {
		TextView txtBatteryValue = (TextView) mAct.findViewById(R.id.txtBatteryValue);
		// One decimal place, so 12.66 volts shows as "12.7 VDC"; String.format without a locale
		// uses the device's default, which may print a comma instead of a point.
		txtBatteryValue.setText(String.format("%2.1f VDC", voltage));
		// The 10.8 volt threshold is used twice: here to colour the text orange below it and blue
		// at or above it, and again below for the warning dialog.
		if(voltage < 10.8F){
			txtBatteryValue.setTextColor(Color.rgb(255, 128, 0));
		}
		else{
			txtBatteryValue.setTextColor(Color.rgb(0, 153, 194));
		}
		// While a motor runs, only the text and colour change; the low-battery flag, the warning
		// dialog and the list refresh are all skipped.
		if(mAct.isMotorRunning()){
			return;
		}
		if(voltage < 10.8F){
			// mbLowBattery on the activity makes the warning show once per drop: readings of 10.5
			// then 10.4 open it once, and a later 11.0 closes it and clears the flag, so the next
			// dip opens it again.
			if(mAct.mbLowBattery){
				return;
			}
			mAct.mbLowBattery = true;
			BaseActivity.sDialog.showPowerWarningDialog();
		}
		else{
			if (mAct.mbLowBattery) BaseActivity.sDialog.closePowerWarningDialog();
			mAct.mbLowBattery = false;
		}
		// Runs on every reading that gets past the motor check, not only when the flag changes.
		mAct.updateFunctionList();
	}
	@Override
	public void updateWaterState(boolean bOn,int heaterType) {
		((CheckBox)mAct.findViewById(R.id.chkWaterPump)).setChecked(bOn);
		mAct.updateWaterState(heaterType);
		if(PasscodeActivity.sThis != null){
			PasscodeActivity.sThis.updateWaterState(bOn, heaterType);
		}
	}
	@Override
	public void updateSwitchState(byte id, byte value) {
		// Only the value 1 counts as on; 0, 2 or any other byte is treated as off.
		boolean bOn = value == 1;
		// Ids 1, 2 and 3 all drive the same water heater button, each with its own letter in the
		// label, and turning any of them off resets the button to the plain label. An id not
		// listed changes no view but still reaches the refresh and forwarding below.
		switch(id){
		case 0: //WATER_PUMP
			((CheckBox)mAct.findViewById(R.id.chkWaterPump)).setChecked(bOn);
			break;
		case 1: //WATER_HEATER
		{
			Button btn = (Button) mAct.findViewById(R.id.btnWaterHeater);
			if(bOn){
				btn.setBackgroundResource(R.drawable.btn_blue_bk);
				btn.setText("Water Heater (G)");
			}
			else{
				btn.setBackgroundResource(R.drawable.btn_black_bk_hover);
				btn.setText("Water Heater");
			}
			break;
		}
		case 2:
		{
			Button btn = (Button) mAct.findViewById(R.id.btnWaterHeater);			
			if(bOn){
				btn.setBackgroundResource(R.drawable.btn_blue_bk);
				btn.setText("Water Heater (E)");
			}
			else{
				btn.setBackgroundResource(R.drawable.btn_black_bk_hover);
				btn.setText("Water Heater");
			}
			break;
		}
		case 3:
		{
			Button btn = (Button) mAct.findViewById(R.id.btnWaterHeater);
			if(bOn){
				btn.setBackgroundResource(R.drawable.btn_blue_bk);
				btn.setText("Water Heater (B)");
			}
			else{
				btn.setBackgroundResource(R.drawable.btn_black_bk_hover);
				btn.setText("Water Heater");
			}
			break;
		}
		case 4: //INTERIOR_LIGHT
			((CheckBox)mAct.findViewById(R.id.chkInteriorLight)).setChecked(bOn);
			// The master interior switch sets all four light groups to its own state, so later
			// per-group checks in checkLightState agree with the checkbox.
			SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP1,bOn);
			SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP2,bOn);
			SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP3,bOn);
			SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP4,bOn);
			break;
		case 5: //EXTERIOR_LIGHT
			((CheckBox)mAct.findViewById(R.id.chkExteriorLight)).setChecked(bOn);
			break;
		case 6: //SECURITY_LIGHT
			((CheckBox)mAct.findViewById(R.id.chkSecurityLight)).setChecked(bOn);
			break;
		case 7://LIGHT_DIMMING_ON_OFF
			SysgptSetup.setState(SysgptSetup.ID_AWNING_LIGHT,bOn);
			break;
		case 8: //LIGHT_KITCHEN_ON
			SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP1,bOn);
			// Turning a group on checks the interior box at once; turning it off unchecks the box
			// only when no linked group is still on.
			checkLightState(bOn);
			break;
		case 9: //LIGHT_BATH_ON
			SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP2,bOn);
			checkLightState(bOn);
			break;
		case 10: //LIGHT_WINDOW_ON
			SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP3,bOn);
			checkLightState(bOn);
			break;
		case 11: //LIGHT_SOFA_ON
			SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP4,bOn);
			checkLightState(bOn);
			break;
		case 12: //LIGHT_BED_BIGGER_ON
			SysgptSetup.setState(SysgptSetup.ID_TRIGGER1,bOn);
			break;
		case 13: //LIGHT_BED_BIGGER_LEFT_ON
			SysgptSetup.setState(SysgptSetup.ID_TRIGGER2,bOn);
			break;
		case 14: //LIGHT_BED_BIGGER_RIGHT_ON
			SysgptSetup.setState(SysgptSetup.ID_TRIGGER3,bOn);
			break;
		case 15: //LIGHT_BED_SMALLER_ON
			SysgptSetup.setState(SysgptSetup.ID_TRIGGER4,bOn);
			break;
		case 16: //LIGHT_BED_PASSENGER_ON
			SysgptSetup.setState(SysgptSetup.ID_TRIGGER5,bOn);
			break;
		case 17: //LIGHT_BED_DRIVER_ON
			SysgptSetup.setState(SysgptSetup.ID_TRIGGER6,bOn);
			break;
		case 18: //LIGHT_BED_GARAGE_ON
			SysgptSetup.setState(SysgptSetup.ID_TRIGGER7,bOn);
			break;
		case 19: //LIGHT_BED_AWNING_ON
			SysgptSetup.setState(SysgptSetup.ID_TRIGGER8,bOn);
			break;
		}
		// Runs for every id, including unknown ones, and the raw id and value are forwarded
		// unchanged.
		mAct.updateFunctionList();
		if(PasscodeActivity.sThis != null){
			PasscodeActivity.sThis.updateSwitchState(id, value);
		}
	}
	@Override
	public void updateTankState(byte id, byte value) {
		// Ids 0 to 8 select one of nine rows of three level indicators; any other id changes no
		// view but is still forwarded.
		switch(id){
		case 0:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh11)
					,(TextView)mAct.findViewById(R.id.txtFresh12)
					,(TextView)mAct.findViewById(R.id.txtFresh13)
					,value);
			break;
		case 1:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh21)
					,(TextView)mAct.findViewById(R.id.txtFresh22)
					,(TextView)mAct.findViewById(R.id.txtFresh23)
					,value);
			break;
		case 2:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh31)
					,(TextView)mAct.findViewById(R.id.txtFresh32)
					,(TextView)mAct.findViewById(R.id.txtFresh33)
					,value);
			break;
		case 3:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh41)
					,(TextView)mAct.findViewById(R.id.txtFresh42)
					,(TextView)mAct.findViewById(R.id.txtFresh43)
					,value);
			break;
		case 4:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh51)
					,(TextView)mAct.findViewById(R.id.txtFresh52)
					,(TextView)mAct.findViewById(R.id.txtFresh53)
					,value);
			break;
		case 5:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh61)
					,(TextView)mAct.findViewById(R.id.txtFresh62)
					,(TextView)mAct.findViewById(R.id.txtFresh63)
					,value);
			break;
		case 6:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh71)
					,(TextView)mAct.findViewById(R.id.txtFresh72)
					,(TextView)mAct.findViewById(R.id.txtFresh73)
					,value);
			break;
		case 7:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh81)
					,(TextView)mAct.findViewById(R.id.txtFresh82)
					,(TextView)mAct.findViewById(R.id.txtFresh83)
					,value);
			break;
		case 8:
			updateADCState((TextView)mAct.findViewById(R.id.txtFresh91)
					,(TextView)mAct.findViewById(R.id.txtFresh92)
					,(TextView)mAct.findViewById(R.id.txtFresh93)
					,value);
			break;
		}
		if(PasscodeActivity.sThis != null){
			PasscodeActivity.sThis.updateTankState(id, value);
		}
	}

	@Override
	public void updateTrigger(byte status, byte value) {
		int[] stateValue = {SysgptSetup.ID_TRIGGER1, SysgptSetup.ID_TRIGGER2, SysgptSetup.ID_TRIGGER3, SysgptSetup.ID_TRIGGER4,
				SysgptSetup.ID_TRIGGER5, SysgptSetup.ID_TRIGGER6, SysgptSetup.ID_TRIGGER7, SysgptSetup.ID_TRIGGER8};
		for(int i = 0;i < stateValue.length;i ++){
			// Bit i of the status byte sets trigger i+1, and masking with 0xFF stops the sign bit
			// from spreading when shifting. For example, status 0x05 (binary 101) turns triggers 1
			// and 3 on and the other six off.
			boolean bState = ((status & 0xFF) >>i & 0x01) == 1;
			SysgptSetup.setState(stateValue[i],bState);
		}
		mAct.updateFunctionList();
	}

	@Override
	public void updateLightState(boolean kitchenState, boolean bathState,
			boolean windowState, boolean sofaState, boolean dimmingState,
			int screenLight) {

		// The parameter order maps kitchen, bath, window and sofa to light groups 1 to 4, and the
		// dimming state to the awning light id.
		SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP1,kitchenState);
		SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP2,bathState);
		SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP3,windowState);
		SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP4,sofaState);
		SysgptSetup.setState(SysgptSetup.ID_AWNING_LIGHT,dimmingState);
		// These states are stored before checkLightState runs, so its scan of linked functions
		// sees the four new values.
		if(!kitchenState && !bathState && !windowState && !sofaState){
			checkLightState(false);
		}
		else{
			checkLightState(true);
		}
		mAct.updateFunctionList();
	}

	@Override
	public void updateAwingMotorState(byte[] msg){
		// Messages shorter than 6 bytes are ignored; byte 4 is the motor id and byte 5 equal to 1
		// means over current.
		if(msg.length < 6){
			return;
		}
		byte id = msg[4];
		boolean bState = msg[5] == 1;
		if (bState) {
			BaseActivity.sDialog.showMotorOverDialog(id);
		} else {
			BaseActivity.sDialog.closeMotorOverDialog();
		}
	}

	@Override
	public void updateSlideMotorStatus(byte[] msg) {
		// Same layout as the awning message; both kinds close through the same
		// closeMotorOverDialog call.
		if (msg.length < 6) {
			return;
		}
		byte id = msg[4];
		boolean bState = msg[5] == 1;
		if(bState){
			BaseActivity.sDialog.showMotorSlideOverDialog(id);
		}
		else{
			BaseActivity.sDialog.closeMotorOverDialog();
		}
	}

	/**
	 * Fills the first N of three indicators, where N is the value: 0 leaves all empty, 2 fills
	 * level1 and level2, and 3 fills all three. Values outside 0 to 3 leave the backgrounds as
	 * they were. Both drawables are loaded again on each call.
	 */
	private void updateADCState(TextView level1,TextView level2,TextView level3,byte value){
		Drawable circle = mAct.getResources().getDrawable(R.drawable.circle);
		Drawable circleFill = mAct.getResources().getDrawable(R.drawable.circlefill);
		switch(value){
		case 0:
			level1.setBackgroundDrawable(circle);
			level2.setBackgroundDrawable(circle);
			level3.setBackgroundDrawable(circle);
			break;
		case 1:
			level1.setBackgroundDrawable(circleFill);
			level2.setBackgroundDrawable(circle);
			level3.setBackgroundDrawable(circle);
			break;
		case 2:
			level1.setBackgroundDrawable(circleFill);
			level2.setBackgroundDrawable(circleFill);
			level3.setBackgroundDrawable(circle);
			break;
		case 3:
			level1.setBackgroundDrawable(circleFill);
			level2.setBackgroundDrawable(circleFill);
			level3.setBackgroundDrawable(circleFill);
			break;
		}
	}

	@Override
	public void updateWarningState(byte warning) {
		// Codes 0x00 and 0x01 set the generator view off and on. Codes 0x07 and 0x08 both apply
		// travel lock state 1, which disables the motor functions. Codes not listed are ignored.
		switch(warning){
		case 0x00: //GENERATOR
			mAct.generatorStateChange(false);
			break;
		case 0x01:
			mAct.generatorStateChange(true);
			break;
		case 0x02: // BSC_HOUR_METER
			BaseActivity.sDialog.showGeneratorHourMeterDialog();
			break;
		case 0x03: //GENERATOR_RUNNING
			BaseActivity.sDialog.showGeneratorDialog();
			break;
		case 0x06: //WATER_HEATER_ON
			BaseActivity.sDialog.showWaterHeaterDialog();
			break;
		case 0x07: //MOTOR
			updateTravelLock(1);
			break;
		case 0x08: //AWNING
			updateTravelLock(1);
			break;
		// 0x0B marks auto generator as on and opens its dialog, 0x0C only closes that dialog, and
		// 0x0D only marks it off.
		case (byte) 0x0B: //UNIT_GENERATOR_AUTO_WARNING_ON
	        updateAutoGeneratorState((byte)1);
	        BaseActivity.sDialog.showAutoGeneratorDialog();
			break;
		case (byte) 0x0C:
			BaseActivity.sDialog.closeAutoGeneratorDialog();
			break;
		case (byte) 0x0D:
			updateAutoGeneratorState((byte)0);
			break;
		case (byte) 0x0E:
			BaseActivity.sDialog.showAutoGeneratorErrorDialog();
			break;
		}
	}

	@Override
	public void updateMotorState(byte direct) {
		// Ten motor functions and all eight triggers are disabled together, before
		// updateFunctionList, so the redrawn list already shows them as disabled.
		SysgptSetup.setDisableState(SysgptSetup.ID_AWNING1, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_AWNING2, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_HYDRAULIC_SLIDE1, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_ELECTRIC_SLIDE1, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_SLIDE2, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_SLIDE3, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_SLIDE4, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_SLIDE5, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_FRONT_LANDING_JACK, true);
		SysgptSetup.setDisableState(SysgptSetup.ID_REAR_LANDING_JACK, true);
		updateTriggerState(SysgptSetup.ID_TRIGGER1, true);
		updateTriggerState(SysgptSetup.ID_TRIGGER2, true);
		updateTriggerState(SysgptSetup.ID_TRIGGER3, true);
		updateTriggerState(SysgptSetup.ID_TRIGGER4, true);
		updateTriggerState(SysgptSetup.ID_TRIGGER5, true);
		updateTriggerState(SysgptSetup.ID_TRIGGER6, true);
		updateTriggerState(SysgptSetup.ID_TRIGGER7, true);
		updateTriggerState(SysgptSetup.ID_TRIGGER8, true);

		mAct.updateFunctionList();
	}

	@Override
	public void updateStopMotorState() {
			// This list must match the one in updateMotorState; a function disabled there but
			// missing here would stay disabled after the lock is released.
			SysgptSetup.setDisableState(SysgptSetup.ID_AWNING1,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_AWNING2,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_HYDRAULIC_SLIDE1,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_ELECTRIC_SLIDE1,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_SLIDE2,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_SLIDE3,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_SLIDE4,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_SLIDE5,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_FRONT_LANDING_JACK,false);
			SysgptSetup.setDisableState(SysgptSetup.ID_REAR_LANDING_JACK,false);
			updateTriggerState(SysgptSetup.ID_TRIGGER1,false);
			updateTriggerState(SysgptSetup.ID_TRIGGER2,false);
			updateTriggerState(SysgptSetup.ID_TRIGGER3,false);
			updateTriggerState(SysgptSetup.ID_TRIGGER4,false);
			updateTriggerState(SysgptSetup.ID_TRIGGER5,false);
			updateTriggerState(SysgptSetup.ID_TRIGGER6,false);
			updateTriggerState(SysgptSetup.ID_TRIGGER7,false);
			updateTriggerState(SysgptSetup.ID_TRIGGER8,false);

			mAct.updateFunctionList();
	}
	/**
	 * Triggers use the same disabled flag in SysgptSetup as the motor functions.
	 */
	private void updateTriggerState(int state,boolean bFlaged){
		SysgptSetup.setDisableState(state, bFlaged);
	}

	public boolean isLowBattery(){
		return mAct.mbLowBattery;
	}
	/**
	 * Sets the interior light checkbox from the light groups. An on state checks it at once. An
	 * off state first scans every function linked to ID_INTERIOR_LIGHT (links set while parsing
	 * the floor plan) and unchecks only if none is on. For example, group 1 going off while group
	 * 3 is still on leaves the box checked. An empty link list counts as all off.
	 */
	private void checkLightState(boolean bState){
		if(bState){
			((CheckBox)mAct.findViewById(R.id.chkInteriorLight)).setChecked(bState);
			if(PasscodeActivity.sThis != null){
				PasscodeActivity.sThis.updateInteriorState(bState);
			}
			return;
		}
		ArrayList<Function> functionList = SysgptSetup.getLinkState(SysgptSetup.ID_INTERIOR_LIGHT);
		boolean bAllState = false;
		for(int i = 0;i < functionList.size();i ++){
			boolean state = SysgptSetup.getState(functionList.get(i).getID());
			if(state)bAllState = true;
		}
		if(!bAllState){
			((CheckBox)mAct.findViewById(R.id.chkInteriorLight)).setChecked(bState);
			if(PasscodeActivity.sThis != null){
				PasscodeActivity.sThis.updateInteriorState(bState);
			}
		}
	}

	@Override
	public void updateTravelLock(int lockState) {

		// State 0 hides the warning and enables the motor functions again; states 1 and 2 both
		// show it and disable them; any other value does nothing.
		switch(lockState){
		case 0:
		{
			LinearLayout layoutWarning = (LinearLayout) mAct.findViewById(R.id.lineWarning);
			TextView txtWarning = (TextView) mAct.findViewById(R.id.txtWarning);
			layoutWarning.setVisibility(View.INVISIBLE);
			txtWarning.setVisibility(View.INVISIBLE);
			updateStopMotorState();
			break;
		}
		case 1:
		case 2:
		{
			LinearLayout layoutWarning = (LinearLayout) mAct.findViewById(R.id.lineWarning);
			TextView txtWarning = (TextView) mAct.findViewById(R.id.txtWarning);
			layoutWarning.setVisibility(View.VISIBLE);
			txtWarning.setVisibility(View.VISIBLE);
			// A motor already running, as recorded in FunctionAdapter.mbMotorStart, is stopped
			// through ExtMotorStop and a stop dialog is shown before the functions are disabled.
			if(FunctionAdapter.mbMotorStart){
				BaseActivity.sDialog.showMotorStopDialog();
				mAct.ExtMotorStop();
			}
			updateMotorState((byte)0);
			break;
		}
		}
	}

	@Override
	public void updateBcmstate() {//BCM disconnect
		// Opens the dialog only while sbOnly is false, then sets it, so later disconnect reports
		// stay silent until the mismatch dialog's OK handler clears the latch.
		if (sbOnly == false) {
			BaseActivity.sDialog.showBcmNotConnectDialog();
			sbOnly = true;
		}
	}

	@Override
	public void updateTravelLockOff(){
		updateTravelLock(0);
	}
	@Override
	public void uppdateUnMessage(byte type) {
		// Codes 0x20 to 0x27 become input indexes 0 to 7 by subtracting 0x20 (for example, 0x23
		// gives 3), the same index that updateAlarmInput passes when it opens the alert. Code 0x09
		// and other codes not listed are ignored.
		switch(type){
		case 0x00://WARNING_LOCK_OFF
			updateTravelLockOff();
			break;
		case 0x01://WARNING_LOCK_ON
		case 0x02://WARNING_SERVER_ON
			if(mMotorAlertDialog != null && mMotorAlertDialog.isShowing()){
				mMotorAlertDialog.dismiss();
				mMotorAlertDialog = null;
			}
			break;
		case 0x03://COMMONMESSAGE_WATER_HEATER_OFF
			BaseActivity.sDialog.closeWaterHeaterDialog();
			break;
		case 0x04://COMMONMESSAGE_MOTOR_OFF
			BaseActivity.sDialog.closeMotorStopDialog();
			break;
		case 0x05://BCS_HOUR_METER_OFF
			BaseActivity.sDialog.closeGeneratorHourMeterDialog();
			break;
		case 0x06://GENERATOR_RUNNING_OFF
			BaseActivity.sDialog.closeGeneratorDialog();
			break;
		case 0x07://GENERATOR_FAULT_OFF
			BaseActivity.sDialog.closeGeneratorFaultDialog();
			BaseActivity.sDialog.closeGeneratorFaultDialog2();
			break;
		case 0x08://POWER_WARNING_OFF
			BaseActivity.sDialog.closePowerWarningDialog();
			break;
		case 0x0A://GENERATOR_AUTO_WARNING_OFF
			BaseActivity.sDialog.closeAutoGeneratorDialog();
			break;
		case 0x0B://GENERATOR_AUTO_ERROR_OFF
			BaseActivity.sDialog.closeAutoGeneratorErrorDialog();
			break;
		case 0x20://WARNING_INPUT_OFF_1
		case 0x21://WARNING_INPUT_OFF_2
		case 0x22://WARNING_INPUT_OFF_3
		case 0x23://WARNING_INPUT_OFF_4
		case 0x24://WARNING_INPUT_OFF_5
		case 0x25://WARNING_INPUT_OFF_6
		case 0x26://WARNING_INPUT_OFF_7
		case 0x27://WARNING_INPUT_OFF_8
			BaseActivity.sDialog.closeInputAlertDialog(type - 0x20);
			break;
		}
	}

	@Override
	public void updateTriggerErrorMsg(int id) {
		// While a mismatch dialog is open, further calls do nothing. The OK click clears the field
		// so the next error can show, and it also clears sbOnly, which allows the BCM dialog to
		// open again.
		if(mAlertDialog == null){
			mAlertDialog = BaseActivity.sDialog.showAlertDialog("Type Mismatch",true);
			Button btnOK = (Button) mAlertDialog.findViewById(R.id.btnDismiss);
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mAlertDialog.dismiss();
					mAlertDialog = null;
					sbOnly = false;
				}
			});
			mAlertDialog.show();
		}
	}

	@Override
	public void updateSystemBusy() {
		BaseActivity.sDialog.showSystemBusyDialog();
	}

	@Override
	public void updateGeneratorFault1(byte errorCode) {
		// Codes other than 0x02, 0x03 and 0x04 show the generic GeneratorError0 text.
		int err_mes = R.string.GeneratorError0;
		switch(errorCode)
		{
		case 0x02: err_mes = R.string.GeneratorMsg1; break;
		case 0x03: err_mes = R.string.GeneratorMsg2; break;
		case 0x04: err_mes = R.string.GeneratorMsg3; break;
		}
		BaseActivity.sDialog.showGeneratorFaultDialog(err_mes);
	}
	@Override
	public void updateGeneratorFault2(byte errorCode) {
		// Only the listed codes have their own text; every other code falls back to
		// GeneratorError0.
		int err_mes = R.string.GeneratorError0;
		switch(errorCode)
		{
		case 0x02: err_mes = R.string.Generator2Error2; break;
		case 0x03: err_mes = R.string.Generator2Error3; break;
		case 0x04: err_mes = R.string.Generator2Error4; break;
		case 0x0C: err_mes = R.string.Generator2Error12; break;
		case 0x0D: err_mes = R.string.Generator2Error13; break;
		case 0x0E: err_mes = R.string.Generator2Error14; break;
		case 0x0F: err_mes = R.string.Generator2Error15; break;
		case 0x13: err_mes = R.string.Generator2Error19; break;
		case 0x16: err_mes = R.string.Generator2Error22; break;
		case 0x17: err_mes = R.string.Generator2Error23; break;
		case 0x1B: err_mes = R.string.Generator2Error27; break;
		case 0x1D: err_mes = R.string.Generator2Error29; break;
		case 0x1F: err_mes = R.string.Generator2Error31; break;
		case 0x20: err_mes = R.string.Generator2Error32; break;
		case 0x23: err_mes = R.string.Generator2Error35; break;
		case 0x24: err_mes = R.string.Generator2Error36; break;
		case 0x25: err_mes = R.string.Generator2Error37; break;
		case 0x26: err_mes = R.string.Generator2Error38; break;
		case 0x29: err_mes = R.string.Generator2Error41; break;
		case 0x2A: err_mes = R.string.Generator2Error42; break;
		case 0x2B: err_mes = R.string.Generator2Error43; break;
		case 0x2D: err_mes = R.string.Generator2Error45; break;
		case 0x2F: err_mes = R.string.Generator2Error47; break;
		case 0x30: err_mes = R.string.Generator2Error48; break;
		case 0x33: err_mes = R.string.Generator2Error51; break;
		case 0x34: err_mes = R.string.Generator2Error52; break;
		case 0x36: err_mes = R.string.Generator2Error54; break;
		case 0x38: err_mes = R.string.Generator2Error56; break;
		case 0x39: err_mes = R.string.Generator2Error57; break;
		case 0x3A: err_mes = R.string.Generator2Error58; break;
		case 0x51: err_mes = R.string.Generator2Error81; break;
		case 0x52: err_mes = R.string.Generator2Error82; break;
		}
		BaseActivity.sDialog.showGeneratorFaultDialog2(err_mes);
	}
	@Override
	public void updateWarningDialog(byte direct, boolean bOn, int status){
		// direct selects the warning type and bOn chooses between showing and closing its dialog;
		// codes outside 0x01 to 0x09 are ignored.
		switch(direct){
		case 0x01:
			if(bOn){
				BaseActivity.sDialog.showWaterHeaterDialog();
			}
			else{
				BaseActivity.sDialog.closeWaterHeaterDialog();
			}
			break;
		case 0x02: //MOTOR_LIMIT
			if(bOn){
				BaseActivity.sDialog.showMotorStopDialog();
			}
			else{
				BaseActivity.sDialog.closeMotorStopDialog();
			}
			break;
		case 0x03:
			if(bOn){
				BaseActivity.sDialog.showGeneratorHourMeterDialog();
			}
			else{
				BaseActivity.sDialog.closeGeneratorHourMeterDialog();
			}
			break;
		case 0x04:
			if(bOn){
				BaseActivity.sDialog.showGeneratorDialog();
			}
			else{
				BaseActivity.sDialog.closeGeneratorDialog();
			}
			break;
		case 0x05: //MOTOR_OVER_CURRENT
			if(bOn){
				// The cast is to a signed byte, so statuses 0 and 1 open the awning dialog and 2
				// to 127 open the slide dialog; a status of 0x80 or higher becomes negative and
				// also takes the awning path.
				if((byte)status < 2) {
					BaseActivity.sDialog.showMotorOverDialog((byte)status);
				} else{
					BaseActivity.sDialog.showMotorSlideOverDialog((byte)status);
				}
			}
			else{
				BaseActivity.sDialog.closeMotorOverDialog();
			}
			break;
		case 0x06: //GENERATOR_ERROR_CODE
			if(bOn){
				// Codes 2 to 4 go to the first fault dialog and every other code goes to the
				// second; turning the warning off closes both, because either one may be open.
				switch(status){
				case 0x02:
				case 0x03:
				case 0x04:
					updateGeneratorFault1((byte)status);
					break;
				default:
					updateGeneratorFault2((byte)status);
					break;
				}
			}
			else{
				BaseActivity.sDialog.closeGeneratorFaultDialog();
				BaseActivity.sDialog.closeGeneratorFaultDialog2();
			}
			break;
		case 0x07: //INPUT_ALARM
			break;
		case 0x08: //BAL_VOLTAGE_SOURCE
			break;
		case 0x09: //BAL_PULSE_REPEATE_TIME
			break;
		}
	}
	@Override
	public void updateOverBatteryCurrentMessage(byte value) {
		// Zero means no over-current; any other value opens the dialog, even if it is already
		// showing.
		if(value == 0){
			return;
		}
		BaseActivity.sDialog.showSystemOverCurrentDialog();
	}
	@Override
	public void updateDCDisconnect() {
		// The flag is set before the passcode check, so the disconnect is recorded even when the
		// dialog stays hidden while the passcode screen is active.
		sServerDisconnect = true;
		if(!PasscodeActivity.sbPasscode){
			BaseActivity.sDialog.showServerDisconnectDialog();
		}
	}

	@Override
	public void updateFloorPlan(byte[] data) {
		// Byte 2 holds the format version and byte 3 the item count, so at least 4 bytes are
		// needed; versions other than 0x02 and 0x12 are ignored.
		if(data == null || data.length < 4){
			return;
		}

		byte floorPlanVersion = data[2];


		switch (floorPlanVersion) {
			case (byte) 0x02://old version
				updateFloorPlanOld(data);
				break;
			case (byte) 0x12://new version
				updateFloorPlanNew(data);
				break;
		}
	}

	/**
	 * Walks the items without reading their fields. Each item is a header of itemHeaderSize bytes
	 * whose first byte is the name length, followed by that many name bytes. For example, with a
	 * 6-byte header and a name of 5 bytes at offset 4, data must hold at least 15 bytes and the
	 * next item starts at 15. A negative name length fails the check. A count byte above 0x7F is
	 * negative, so the loop does not run and the result is true.
	 */
	private boolean isFloorPlanComplete(byte[] data, int itemHeaderSize){
		if(data == null || data.length < 4){
			return false;
		}
		int offset = 4;
		for(int i = 0;i < data[3];i++){
			if(offset + itemHeaderSize > data.length){
				return false;
			}
			int nameSize = data[offset];
			if(nameSize < 0 || offset + itemHeaderSize + nameSize > data.length){
				return false;
			}
			offset += itemHeaderSize + nameSize;
		}
		return true;
	}

	private void updateFloorPlanOld(byte[] data){
		// The check runs before clearSetting, so a truncated message leaves the stored setup as it
		// was.
		if(!isFloorPlanComplete(data, 6)){
			return;
		}
		byte nCount = data[3];
		SysgptSetup.clearSetting();
		int offset = 4;
		for(int i = 0;i < nCount;i++){
			byte nNameSize = data[offset]; //setup name size
			byte id = data[offset + 1]; //switch
			boolean bRename = data[offset + 2] == 1; //control
			byte state = data[offset + 3]; //value1
			byte type = data[offset + 4]; //value2
			boolean bMotor = data[offset + 5] == 1; //value3

			// The name is decoded with the platform's default charset; a name length of 0 gives an
			// empty name.
			byte[] setupNameInfo = new byte[nNameSize];
			System.arraycopy(data, offset + 6, setupNameInfo, 0, nNameSize);
			String strSetupName = new String(setupNameInfo);
			SysgptSetup.addSetupItem(new Function(strSetupName, type, id, bRename, state, bMotor));
			// Advances past the header and the name, the same step isFloorPlanComplete used, so
			// every read here stays within the checked bounds.
			offset += 6 + nNameSize;
		}
		// water heater matching
		SysgptSetup.checkWaterHeaterFunction();

		// add link
		int[] listInInteriorlight = {SysgptSetup.ID_LIGHT_GROUP1, SysgptSetup.ID_LIGHT_GROUP2,
				SysgptSetup.ID_LIGHT_GROUP3, SysgptSetup.ID_LIGHT_GROUP4};
		// Links light groups 1 to 4 to the interior light; checkLightState depends on these links
		// to decide when to uncheck the interior box.
		ArrayList<Function> arrFunction = SysgptSetup.getCurrentFunctionSetting();
		for(int i = 0;i < arrFunction.size();i ++){
			for(int n = 0;n < listInInteriorlight.length;n ++){
				if(arrFunction.get(i).getID() == listInInteriorlight[n]){
					arrFunction.get(i).setLink(SysgptSetup.ID_INTERIOR_LIGHT);
				}
			}
		}
		// These four fixed entries are added after the parsed items and are marked as not part of
		// setup.
		Function item1 = new Function("Water Pump", 1, SysgptSetup.ID_WATERPUMP, false, 1, false);
		Function item2 = new Function("Interior Lights", 1, SysgptSetup.ID_INTERIOR_LIGHT, false, 1, false);
		Function item3 = new Function("Exterior Lights", 1, SysgptSetup.ID_EXTERIOR_LIGHT, false, 1, false);
		Function item4 = new Function("Security Lights", 1, SysgptSetup.ID_SECURITY_LIGHT, false, 1, false);

		item1.setSetup(false);
		item2.setSetup(false);
		item3.setSetup(false);
		item4.setSetup(false);

		SysgptSetup.addSetupItem(item1);
		SysgptSetup.addSetupItem(item2);
		SysgptSetup.addSetupItem(item3);
		SysgptSetup.addSetupItem(item4);

		// getFunctionIndex returns -1 when absent; the three tank 1 entries are hidden from setup
		// only if present.
		int nFreshTank1 = SysgptSetup.getFunctionIndex(SysgptSetup.ID_FRESH_WATER_TANK1);
		if(nFreshTank1 != -1){
			SysgptSetup.setFunctionSetup(nFreshTank1, false);
		}

		int nBlackTank1 = SysgptSetup.getFunctionIndex(SysgptSetup.ID_BLACK_WATER_TANK1);
		if(nBlackTank1 != -1){
			SysgptSetup.setFunctionSetup(nBlackTank1,false);
		}
		int nGrayTank1 = SysgptSetup.getFunctionIndex(SysgptSetup.ID_GRAY_WATER_TANK1);
		if(nGrayTank1 != -1){
			SysgptSetup.setFunctionSetup(nGrayTank1,false);
		}

		// The new list is saved before the activity list is refreshed.
		SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
		mAct.updateListItem();
		SysgptSetup.writeGUID("",false);
	}

	private void updateFloorPlanNew(byte[] data) {
		// The new format has an 8-byte header that carries each item's setup flag and link, so
		// unlike the old format no links or fixed entries are added here.
		if(!isFloorPlanComplete(data, 8)){
			return;
		}
		byte count = data[3];
		SysgptSetup.clearSetting();
		int offset = 4;
		for(int i = 0;i<count;i++){
			byte nNameSize = data[offset]; //setup name size
			byte id = data[offset + 1]; //switch
			boolean bRename = data[offset + 2] == 1; //control
			byte state = data[offset + 3]; //value1
			byte type = data[offset + 4]; //value2
			boolean bMotor = data[offset + 5] == 1; //value3
			boolean bSetup = data[offset + 6] == 1; //setup
			byte mainFunction = data[offset + 7]; //link


			byte[] setupNameInfo = new byte[nNameSize];
			System.arraycopy(data, offset + 8, setupNameInfo, 0, nNameSize);
			String strSetupName = new String(setupNameInfo);
			Function function=new Function(strSetupName, type, id, bRename, state, bMotor);
			function.setSetup(bSetup);
			function.setLink(mainFunction);

			SysgptSetup.addSetupItem(function);
			offset += 8 + nNameSize;

		}
		SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
		mAct.updateListItem();
		// The old format writes an empty GUID, while this format writes back the value returned by
		// readGUID(true).
		SysgptSetup.writeGUID(SysgptSetup.readGUID(true),false);
	}

	@Override
	public void updateProtocolVersion(short version) {
		
	}

	@Override
	public void updateAlarmInput(byte data) {
		int[] listID = {SysgptSetup.ID_TRIGGER1, SysgptSetup.ID_TRIGGER2, SysgptSetup.ID_TRIGGER3, SysgptSetup.ID_TRIGGER4,
				SysgptSetup.ID_TRIGGER5, SysgptSetup.ID_TRIGGER6, SysgptSetup.ID_TRIGGER7, SysgptSetup.ID_TRIGGER8};
		for(int i = 0;i < 8;i ++){
			// data is a signed byte, but only bits 0 to 7 are tested, so sign extension does not
			// change the result; for example, 0x81 raises inputs 0 and 7.
			boolean status = ((data >> i) & 0x01) == 1;
			if(status){
				Function item = SysgptSetup.getFunction(listID[i]);
				// An alert is shown only for a trigger whose stored state is
				// BUTTON_STATE_INPUT_ON; a raised bit for a missing function, or one in another
				// state, is ignored.
				if(item != null && item.getState() == Function.BUTTON_STATE_INPUT_ON){
					String name = item.getName();
					// The name shown is the text after the first "1Aa1" marker in the stored name.
					name = name.substring(name.indexOf("1Aa1") + 4);
					BaseActivity.sDialog.showInputAlertDialog(i, name);
				}
			}
		}
	}

	@Override
	public void updateAutoGeneratorState(byte status) {
		Button btnAutoGenerator = (Button) mAct.findViewById(R.id.btnGeneratorAuto);
		// When the current layout has no auto generator button, mbGeneratorAuto is also left
		// unchanged.
		if(btnAutoGenerator == null){
			return;
		}
		// Only a status of 1 means auto is on; any other value turns it off.
		mAct.mbGeneratorAuto = status == 1;
		btnAutoGenerator.setBackgroundResource(mAct.mbGeneratorAuto ? R.drawable.btn_blue_bk: R.drawable.btn_black_bk_hover);
	}

	@Override
	public void updateExtDeviceInformat(byte[] status) {
		// Needs at least 7 bytes: byte 4 holds the input bits, byte 5 the auto generator state,
		// and byte 6 the auto generator warning (0 none, 1 warning, 2 error).
		if(status.length < 7){
			return;
		}
		// update Input state
		updateAlarmInput(status[4]);
		// update generator Auto State
		updateAutoGeneratorState(status[5]);
		// update warning auto generator
		switch(status[6]){
		case 0:
			break;
		case 1:
			BaseActivity.sDialog.showAutoGeneratorDialog();
			break;
		case 2:
			BaseActivity.sDialog.showAutoGeneratorErrorDialog();
			break;
		}
	}

	@Override
	public void updateTankAdj(byte[] tank) {

	}

	@Override
	public void updateOverCurrentState(byte[] msg) {

	}
}
