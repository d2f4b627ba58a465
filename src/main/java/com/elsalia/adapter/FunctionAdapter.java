/*
 * Binds the main control list, turning each Function into a row chosen by its type, isMotor flag
 * and state: a plain button, an On/Off switch, an In/Out (or Lower/Raise) motor pair, or a single
 * momentary trigger button. Switch taps send a switch command through SysgptCommand, store the new
 * state in SysgptSetup and notify the activity's listener. Pressing a motor or trigger button
 * calls MotorMove, which sends a start command and has runMotor repeat it every 700 ms; releasing
 * it calls MotorStop, which sends the stop. The static mbMotorStart flag and mMotorID allow only
 * one motor to run at a time, and the hosting activity must be a MainActivity.
 */
package com.elsalia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvinex.jrvcs1.BaseActivity;
import com.melvinex.jrvcs1.GlobalParams;
import com.melvinex.jrvcs1.MainActivity;
import com.melvinex.jrvcs1.R;
import com.garsalix.Utility.ViewAdjuster;
import com.elsalia.bt.SysgptCommand;
import com.elsalia.function.Function;
import com.elsalia.function.SysgptSetup;

import java.util.ArrayList;

public class FunctionAdapter extends BaseAdapter {

	/**
	 * Static, so the one-motor-at-a-time lock is shared by every FunctionAdapter instance;
	 * MotorMove sets it and MotorStop clears it.
	 */
	public static boolean mbMotorStart = false;

	private ArrayList<Function> mlstFunction;
	private LayoutInflater mInflator;

	private Activity mAct;
	private SysgptCommand mCommand;

	private Handler mHandler;
	/**
	 * Time of the last motor start command, set by MotorMove and by runMotor; MotorStop waits
	 * until 200 ms have passed since this time.
	 */
	private long mlStopTime;
	/**
	 * Row position, not function ID, of the motor last started; release events from other rows are
	 * checked against it, and ExtMotorStop stops it.
	 */
	private int mMotorID;

	public FunctionAdapter(Activity UI, SysgptCommand command) {
		super();
		mAct = UI;
		mCommand = command;
		mInflator = UI.getLayoutInflater();
		mHandler = new Handler();
		mlStopTime = 0;
	}

	public void setFunction(final ArrayList<Function> aFun) {
		mlstFunction = aFun;
	}

	@Override
	public int getCount() {
		return mlstFunction.size();
	}

	@Override
	public Object getItem(final int position) {
		return mlstFunction.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@SuppressLint({"InflateParams","ClickableViewAccessibility"})
	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {
		View view = null;
		final Function f = mlstFunction.get(position);
		ViewHolder1 viewHolder;

		if (convertView != null) {
			view = convertView;
			viewHolder = (ViewHolder1) view.getTag();
		}
		else {
			if (BaseActivity.isTablet())
				view = mInflator.inflate(R.layout.list_main, null);
			else
				view = mInflator.inflate(R.layout.list_main_phone, null);
			Typeface tFace = Typeface.createFromAsset(mAct.getAssets(), "fonts/Bariol.ttf");
			viewHolder = new ViewHolder1();
			viewHolder.txtName = (TextView) view.findViewById(R.id.txtfunctionname);
			viewHolder.btnFun = (Button) view.findViewById(R.id.btnfunction);
			viewHolder.chkOn = (CheckBox) view.findViewById(R.id.chkFunOn);
			viewHolder.btnIn = (Button) view.findViewById(R.id.btnFunIn);
			viewHolder.btnOut = (Button) view.findViewById(R.id.btnFunOut);
			viewHolder.btnFunTouch = (ImageButton) view.findViewById(R.id.btnFunTouch);
			viewHolder.txtName.setTypeface(tFace);
			viewHolder.btnFun.setTypeface(tFace);
			viewHolder.chkOn.setTypeface(tFace);
			viewHolder.btnIn.setTypeface(tFace);
			viewHolder.btnOut.setTypeface(tFace);
			// Sizing runs only when a row is first inflated, using a reference size chosen by form
			// factor and orientation (2048×1536 for a landscape tablet, 1536×2048 for a portrait
			// tablet, 640×960 for a phone) together with the current screen size.
			if (BaseActivity.isTablet()) {
				if (mAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					new ViewAdjuster(2048, 1536, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true).resetViewChild(mAct, (ViewGroup) view);
				else
					new ViewAdjuster(1536, 2048, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true).resetViewChild(mAct, (ViewGroup) view);
			} else {
				new ViewAdjuster(640, 960, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true).resetViewChild(mAct, (ViewGroup) view);
			}
			view.setTag(viewHolder);
		}

		viewHolder.txtName.setText(f.getName());

		// Each control's view ID is overwritten with the row position so the listeners can find
		// the Function through view.getId(); this is redone on every call because rows are
		// recycled.
		viewHolder.btnFun.setId(position);
		viewHolder.chkOn.setId(position);
		viewHolder.btnIn.setId(position);
		viewHolder.btnOut.setId(position);
		viewHolder.btnFunTouch.setId(position);

		if (f.getType() == Function.FUN_TYPE_FUNCTION) {
			viewHolder.btnFun.setVisibility(View.VISIBLE);
			viewHolder.chkOn.setVisibility(View.GONE);
			viewHolder.btnIn.setVisibility(View.GONE);
			viewHolder.btnOut.setVisibility(View.GONE);
			viewHolder.btnFunTouch.setVisibility(View.GONE);
		} else {
			viewHolder.btnFun.setVisibility(View.GONE);

			if (f.isMotor()) {
				viewHolder.chkOn.setVisibility(View.GONE);
				viewHolder.btnFunTouch.setVisibility(View.GONE);
				viewHolder.btnIn.setVisibility(View.VISIBLE);
				viewHolder.btnOut.setVisibility(View.VISIBLE);

				if (f.isJacks()) {
					viewHolder.btnIn.setText("Lower");
					viewHolder.btnOut.setText("Raise");
				} else {
					viewHolder.btnIn.setText("In");
					viewHolder.btnOut.setText("Out");
				}

				// Low battery styles both motor buttons as disabled; the disable-state check below
				// can also disable them, whatever the battery level.
				if (((MainActivity) mAct).isLowBattery()) {
					viewHolder.btnIn.setEnabled(false);
					viewHolder.btnOut.setEnabled(false);

					viewHolder.btnIn.setText("Disabled");
					viewHolder.btnOut.setText("Disabled");

					viewHolder.btnIn.setTextColor(Color.rgb(0x00, 0x44, 0x56));
					viewHolder.btnOut.setTextColor(Color.rgb(0x00, 0x44, 0x56));

					viewHolder.btnIn.setBackgroundResource(R.drawable.btnstyle_bk_disable);
					viewHolder.btnOut.setBackgroundResource(R.drawable.btnstyle_bk_disable);
				} else {
					viewHolder.btnIn.setEnabled(true);
					viewHolder.btnOut.setEnabled(true);

					viewHolder.btnIn.setTextColor(Color.rgb(0xff, 0xff, 0xff));
					viewHolder.btnOut.setTextColor(Color.rgb(0xff, 0xff, 0xff));

					viewHolder.btnIn.setBackgroundResource(R.drawable.btnstyle_bk_black);
					viewHolder.btnOut.setBackgroundResource(R.drawable.btnstyle_bk_black);
				}

				// This check runs after the battery styling, so it greys out the buttons even when
				// the battery is fine. A disabled view does not pass touches to its
				// OnTouchListener, so this is what blocks motor commands for the function. Any
				// pending runMotor resend is also cancelled.
				if (SysgptSetup.getDisableState(f.getID())) {
					viewHolder.btnIn.setEnabled(false);
					viewHolder.btnOut.setEnabled(false);

					viewHolder.btnIn.setText("Disabled");
					viewHolder.btnOut.setText("Disabled");

					viewHolder.btnIn.setTextColor(Color.rgb(0x00, 0x44, 0x56));
					viewHolder.btnOut.setTextColor(Color.rgb(0x00, 0x44, 0x56));

					viewHolder.btnIn.setBackgroundResource(R.drawable.btnstyle_bk_disable);
					viewHolder.btnOut.setBackgroundResource(R.drawable.btnstyle_bk_disable);

					mHandler.removeCallbacks(runMotor);
				}

				// Returning false after DOWN or after a matching release leaves the button's
				// normal pressed handling in place; returning true swallows a release from a row
				// whose motor is not the running one.
				viewHolder.btnIn.setOnTouchListener(new  View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch (final View view, final MotionEvent event) {
						int id = view.getId();
						switch (event.getAction()) {
						// MotorMove records mMotorID when the motor starts. A release for a
						// different id is consumed and does not stop the motor.
						case MotionEvent.ACTION_DOWN:
							MotorMove(id, (byte) 0);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_OUTSIDE:
							if (mMotorID != id)
								return true;
							MotorStop(id);
							break;
						}
						return false;
					}
				});

				// Same as In, but sends direction byte 1.
				viewHolder.btnOut.setOnTouchListener(new  View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch (final View view, final MotionEvent event) {
						int id = view.getId();
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							MotorMove(id, (byte) 1);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_OUTSIDE:
							if (mMotorID != id)
								return true;
							MotorStop(id);
							break;
						}
						return false;
					}
				});
			} else {
				viewHolder.btnIn.setVisibility(View.GONE);
				viewHolder.btnOut.setVisibility(View.GONE);

				// A function in any state except BUTTON_STATE_MOMENTARY gets the On/Off switch; a
				// momentary one gets the trigger image button.
				if (isNotTrigger(f)) {
					viewHolder.chkOn.setVisibility(View.VISIBLE);
					viewHolder.btnFunTouch.setVisibility(View.GONE);
					// A recycled row may still carry a disabled trigger's look.
					viewHolder.chkOn.setEnabled(true);
					viewHolder.chkOn.setBackgroundColor(Color.TRANSPARENT);

					viewHolder.chkOn.setText("Off");
					// The stored state is applied before this binding's listeners are set, so a
					// recycled row's old checked-change listener may fire here; it only changes
					// the label, and the label is set again just below.
					viewHolder.chkOn.setChecked(SysgptSetup.getState(f.getID()));

					if (viewHolder.chkOn.isChecked())
						viewHolder.chkOn.setText("On");
					else
						viewHolder.chkOn.setText("Off");

					// A CheckBox has already toggled when onClick runs, so isChecked gives the new
					// state. The row is disabled while the switch command is sent and the state is
					// saved, and the position comes from the view ID set during binding.
					viewHolder.chkOn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							view.setEnabled(false);
							CheckBox chk = (CheckBox) view;
							int state = (chk.isChecked()) ? 1 : 0;
							int position = view.getId();
							Function f = mlstFunction.get(position);
							byte cmdid = SysgptSetup.ToCommandID(f.getID());
							mCommand.setSwitchStatus(cmdid, (byte) state);
							SysgptSetup.setState(f.getID(), (state == 0) ? false : true);
							((MainActivity) mAct).getListener().updateSwitchState(cmdid, (byte) state);
							view.setEnabled(true);
						}
					});

					viewHolder.chkOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
							if (isChecked)
								buttonView.setText("On");
							else
								buttonView.setText("Off");
						}
					});
				} else {
					viewHolder.btnFunTouch.setVisibility(View.VISIBLE);
					viewHolder.chkOn.setVisibility(View.GONE);

					viewHolder.btnFunTouch.setImageResource(R.drawable.icon_action);
					viewHolder.btnFunTouch.setEnabled(true);
					if (SysgptSetup.getDisableState(f.getID())) {
						viewHolder.btnFunTouch.setEnabled(false);
						viewHolder.chkOn.setEnabled(false);
						viewHolder.chkOn.setText("Disabled");
						viewHolder.btnFunTouch.setImageResource(R.drawable.icon_action_disable);
						viewHolder.chkOn.setBackgroundColor(Color.parseColor("#0A3F75"));

						mHandler.removeCallbacks(runMotor);
					}

					// A trigger function uses the same momentary motor command as In, with
					// direction 0.
					viewHolder.btnFunTouch.setOnTouchListener(new  View.OnTouchListener() {
						@Override
						public boolean onTouch(final View view, final MotionEvent event) {
							int id = view.getId();
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								MotorMove(id, (byte) 0);
								break;
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_OUTSIDE:
								if (mMotorID != id)
									return true;
								MotorStop(id);
								break;
							}
							return false;
						}
					});
				}
			}
		}

		return view;
	}

	/**
	 * True for every state except momentary, which marks a trigger.
	 */
	private boolean isNotTrigger(Function fun) {
		return (fun.getState() != Function.BUTTON_STATE_MOMENTARY);
	}

	/**
	 * Ignores the press if any motor is already running. Otherwise it calls
	 * setLowBatteryWarning(true), maps the row's function ID to a motor command ID, and sends the
	 * start with direction 0 (In, or Lower for jacks) or 1. It then schedules runMotor 700 ms
	 * later to repeat the command.
	 */
	private void MotorMove(int position, byte state) {
		if (mbMotorStart)
			return;

		MainActivity act = (MainActivity) mAct;
		act.setLowBatteryWarning(true);

		int id = mlstFunction.get(position).getID();
		byte cmdMotor = SysgptSetup.ToMotorCommandID(id);

		mCommand.TriggerMotorActivity(cmdMotor, state);
		mlStopTime = System.currentTimeMillis();

		mbMotorStart = true;
		mMotorID = position;
		mbyMotor = cmdMotor;
		mbyState = state;
		mHandler.postDelayed(runMotor, 700);
	}

	/**
	 * Does nothing unless a motor was started. It first clears the flag and the pending resend so
	 * runMotor cannot send another start, then spins on the calling thread until 200 ms have
	 * passed since the last start before sending the stop. Example: start at t=0, resend at t=700,
	 * release at t=750 → the stop is sent at t=900.
	 */
	private void MotorStop(int position) {
		if (!mbMotorStart)
			return;

		MainActivity act = (MainActivity) mAct;

		mbMotorStart = false;

		mHandler.removeCallbacks(runMotor);

		Function f = mlstFunction.get(position);
		byte cmdMotor = SysgptSetup.ToMotorCommandID(f.getID());

		while (System.currentTimeMillis() - mlStopTime < 200)
			Thread.yield();

		mCommand.StopMotorActivity(cmdMotor);

		act.setLowBatteryWarning(false);
	}

	/**
	 * Lets code outside the list stop the running motor; does nothing when no motor is running.
	 */
	public void ExtMotorStop() {
		MotorStop(mMotorID);
	}

	static class ViewHolder1 {
		TextView txtName;
		Button btnFun;
		CheckBox chkOn;
		Button btnIn;
		Button btnOut;
		ImageButton	btnFunTouch;
	}

	/**
	 * Command ID and direction of the running motor, saved by MotorMove for runMotor's resends.
	 */
	private byte mbyMotor, mbyState;

	// Resends the motor command periodically while the motor is running.
	private final Runnable runMotor = new Runnable() {
		// Each run re-sends the start, updates mlStopTime and reposts itself, until MotorStop
		// clears mbMotorStart or removes the callback.
		@Override
		public void run() {
			if (mbMotorStart) {
				mCommand.TriggerMotorActivity(mbyMotor, mbyState);
				mlStopTime = System.currentTimeMillis();
				mHandler.postDelayed(runMotor, 700);
			}
		}
	};
}
