/*
 * Shows the function setting held by SysgptSetup in a drag-sortable list and lets the user reorder
 * items inside one section. Any change sets mbSave, and leaving the screen then asks whether to
 * save or discard the changes. onCreate binds SetupAdapter to the current setting and attaches
 * SectionController to handle dragging. onResume routes SysgptCommand replies to mCommandListener,
 * which rebuilds the setting from a floor-plan packet, stores it under SysgptSetup.PREFS_NAME and
 * rebinds the adapter. The edit, reset, passcode and navigation buttons all save to or reload from
 * that same stored copy.
 */
package com.melvinex.jrvcs1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalix.Utility.ReadStoreManager;
import com.garsalix.Utility.ViewAdjuster;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.elsalia.adapter.SetupAdapter;
import com.elsalia.bt.RemoteControl;
import com.elsalia.bt.SysgptCommand;
import com.elsalia.function.Function;
import com.elsalia.function.Passcode;
import com.elsalia.function.SysgptSetup;
import com.elsalia.listener.MainSysgptCommandListener;

import java.util.ArrayList;

public class SetupActivity extends BaseActivity {
	DragSortListView mdslv;
	private Button mbtnDefault;
	private SetupAdapter mAdapter;
	private Activity mAct;
	/**
	 * Shared by the reset and passcode dialogs; their click listeners dismiss whatever this field
	 * holds at the moment of the click.
	 */
	private Dialog mDialog;
	/**
	 * True between toEditMode and outEditMode; the edit button's click handler branches on it.
	 */
	public boolean mbEditMode = false;

	private Button mbtnEdit;
	private Button mbtnEditNo;
	private Passcode mPasscode;
	/**
	 * Set by OnFunctionSettingChange and cleared on create, on entering edit mode and after a
	 * floor plan is applied; every exit path and the edit button check it before deciding whether
	 * to show the save dialog.
	 */
	private boolean mbSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Either layout may be inflated, so the ids looked up in onCreate and initialMenu must
		// exist in both; btnControl is only looked up on phones.
		if (isTablet()) 
			setContentView(R.layout.activity_tablet_setup);
		else 
			setContentView(R.layout.activity_phone_setup);
		mAct = this;

		mPasscode = new Passcode(mAct);
		
		// Must run before getCurrentFunctionSetting is read for the adapter.
		SysgptSetup.init(this);

		mdslv = (DragSortListView) findViewById(R.id.list);

		mbtnDefault = (Button)findViewById(R.id.btnDefault);

		mbSave = false;

		mAdapter = new SetupAdapter(this);
		mAdapter.setFunction(SysgptSetup.getCurrentFunctionSetting());

		// The constructor reads the divider positions from the adapter, so setFunction must
		// already have run.
		SectionController c = new SectionController(mdslv, mAdapter);
		mdslv.setFloatViewManager(c);
		mdslv.setOnTouchListener(c);
		mdslv.setDropListener(mAdapter);
		mdslv.setAdapter(mAdapter);

		// Needs the inflated rlMain, so it has to follow setContentView.
		resetViewChild();

		initialMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		SysgptCommand cmd = SysgptCommand.getInstance();
		// The listener is pointed at MainActivity.sThis rather than at this activity, and it is
		// installed on the shared command singleton, so floor-plan replies reach this screen's
		// handler while it is resumed.
		mCommandListener.setActivity(MainActivity.sThis);
		cmd.setListener(mCommandListener);
		// Stores the current setting on every resume, so the stored copy matches what the list
		// shows on entry.
		SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
	}

	/**
	 * Asks for confirmation before sending a four-byte floor-plan request over RemoteControl. The
	 * reply comes back later through updateFloorPlan, which replaces the list.
	 */
	private void runRestProcess() {
		if (BaseActivity.isTablet())
			mDialog = showCustomDialog(R.layout.dialog_reset);
		else
			mDialog = showCustomDialog(R.layout.dialog_reset_phone);

		Typeface BariolTF = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");

		TextView txtTitle = (TextView)mDialog.findViewById(R.id.txtTitle);
		txtTitle.setTypeface(BariolTF);
		Button btnFloor = (Button)mDialog.findViewById(R.id.btnFloorPlan);
		Button btnCancel = (Button)mDialog.findViewById(R.id.btnCancel);

		btnFloor.setTypeface(BariolTF);
		btnCancel.setTypeface(BariolTF);

		btnFloor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteControl rc = RemoteControl.getInstance();
				// Only the third byte varies. It is picked by whether readGUID(true) returns an
				// empty string.
				byte [] data	= new byte [4];

				data[0] = 0x33;
				data[1] = 2;
				// request type depends on whether a GUID is stored
				if(SysgptSetup.readGUID(true).equals("")) {
					data[2] = (byte)0x01;
				} else {
					data[2] = (byte)0x08;
				}
				data[3] = 0x00;

				rc.writeData(data);				

				mDialog.dismiss();						}		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				mDialog.dismiss();						}		});

		mDialog.show();
	}

	/**
	 * Adds nothing to its parent; the anonymous instance below overrides updateFloorPlan.
	 */
	private class SetupCommandListener extends MainSysgptCommandListener {

	}

	private SetupCommandListener mCommandListener = new SetupCommandListener() {

		// Checks that every item fits inside the array before any parsing starts. A count byte
		// sits at index 3, and each item is a header of itemHeaderLen bytes followed by a name of
		// the length given in the header's first byte. Example: with length 13, count 1 and a
		// header of 6, offset 4 leaves 9 bytes, and the header ends at offset 10, so the name may
		// be at most 3 bytes long. Bytes are signed, so a name length above 127 reads as negative
		// and is rejected.
		private boolean isFloorPlanValid(byte [] arData, int itemHeaderLen) {
			int offset = 3;
			if (arData.length <= offset)
				return false;
			int count = arData[offset];
			offset++;
			// A negative count byte gives no iterations, so the packet passes and the parser then
			// builds from zero items.
			for (int i = 0; i < count; i++) {
				if (itemHeaderLen > arData.length - offset)
					return false;
				int nameLen = arData[offset];
				if (nameLen < 0)
					return false;
				offset += itemHeaderLen;
				if (nameLen > arData.length - offset)
					return false;
				offset += nameLen;
			}
			return true;
		}

		// Parses the six-byte-header layout. The packet carries no setup flag or link, so both are
		// filled in afterwards by the block at the end.
		private void updateFloorPlanOld(byte [] arData) {
			if (!isFloorPlanValid(arData, 6))
				return;
			int i_offset	= 3;
			int i_len = 0;
			byte name_len	= 0;
			byte fun_id = 0;
			boolean can_rename = false;
			byte funType	= 0;
			byte funState	= 0;
			boolean is_motor = false;
			byte[] name_char = null;
			String name_str	= "";

			i_len			= (int)arData[i_offset];
			i_offset++;

			// The old list is dropped before any item is added, so the result holds exactly the
			// packet's items plus the four fixed entries.
			SysgptSetup.clearSetting();

			// Header order is name length, ID, rename, state, type, motor. A flag is
			// true only for exactly 0x01.
			for (int i = 0;i< i_len;i++)
			{
				name_len	= arData[i_offset];
				i_offset++;

				fun_id	= arData[i_offset];
				i_offset++;

				can_rename = ((arData[i_offset] == (byte)0x01)? true:false);
				i_offset++;

				funState	= arData[i_offset];
				i_offset++;

				funType		= arData[i_offset];
				i_offset++;

				is_motor = ((arData[i_offset] == (byte)0x01)? true:false);
				i_offset++;

				// Converts the name with the platform default charset, since no charset is passed
				// to new String.
				name_char	= new byte[name_len];
				System.arraycopy(arData, i_offset, name_char, 0, name_len);
				i_offset += name_len;
				name_str = new String(name_char);
				SysgptSetup.addSetupItem(new Function(name_str, funType, fun_id, can_rename, funState, is_motor));
			}

			{	// for water pump
			    // Runs before the link pass, so the pass also covers anything this call leaves in
			    // the list.
			    SysgptSetup.checkWaterHeaterFunction();
			    // Every function whose ID matches one of the four light groups gets linked to
			    // ID_INTERIOR_LIGHT. This happens in place on the list returned by
			    // getCurrentFunctionSetting.
			    int interior_light_id[] = {SysgptSetup.ID_LIGHT_GROUP1, SysgptSetup.ID_LIGHT_GROUP2,
			    		SysgptSetup.ID_LIGHT_GROUP3, SysgptSetup.ID_LIGHT_GROUP4};
			    ArrayList<Function> array_current_func = SysgptSetup.getCurrentFunctionSetting();
			    for(int i = 0  ; i < array_current_func.size() ; i++) {
			    	for(int j = 0 ;  j < interior_light_id.length ; j++) {
			    		if(array_current_func.get(i).getID() == interior_light_id[j]) {
			    			array_current_func.get(i).setLink(SysgptSetup.ID_INTERIOR_LIGHT);
			    		}				    		
			    	}
			    }

			    {
			    	// Four fixed entries are appended after the parsed items with setup set to
			    	// false. They are appended again on every old-format packet, but clearSetting
			    	// has emptied the list first.
			    	Function f = new Function("Water Pump", 1, SysgptSetup.ID_WATERPUMP, false, 1, false);
			    	Function f1 = new Function("Interior Lights", 1, SysgptSetup.ID_INTERIOR_LIGHT, false, 1, false);
			    	Function f2 = new Function("Exterior Lights", 1, SysgptSetup.ID_EXTERIOR_LIGHT, false, 1, false);
			    	Function f3 = new Function("Security Lights", 1, SysgptSetup.ID_SECURITY_LIGHT, false, 1, false);
			    	f.setSetup(false);
			    	f1.setSetup(false);			    
			    	f2.setSetup(false);			    			    			    	
			    	f3.setSetup(false);
				    SysgptSetup.addSetupItem(f);
				    SysgptSetup.addSetupItem(f1);
				    SysgptSetup.addSetupItem(f2);
				    SysgptSetup.addSetupItem(f3);
			    }
			}
			
			// The saved copy now equals the parsed one, which is why mbSave drops to false and no
			// save prompt follows.
			SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);

			mbSave = false;

			// Rebinding is needed because clearSetting and addSetupItem changed SysgptSetup's
			// list, not the adapter's.
			mAdapter.setFunction(SysgptSetup.getCurrentFunctionSetting());
			mAdapter.notifyDataSetChanged();

			// An old-format reply always ends with an empty string written through writeGUID.
			SysgptSetup.writeGUID("", false);
		}

		// Parses the eight-byte-header layout. Each item carries its own setup flag and link byte,
		// so no fixed entries or link pass are needed. Example: one item with a 3-byte name takes
		// 8 + 3 bytes after the count byte at index 3.
		private void updateFloorPlanNew(byte [] arData) {
			if (!isFloorPlanValid(arData, 8))
				return;
			int i_offset	= 3;
			int i_len = 0;
			byte name_len	= 0;
			byte fun_id = 0;
			boolean can_rename = false;
			byte funType	= 0;
			byte funState	= 0;
			boolean is_motor = false;
			byte[] name_char = null;
			String name_str	= "";

			i_len			= (int)arData[i_offset];
			i_offset++;

			SysgptSetup.clearSetting();

			for (int i = 0;i< i_len;i++)
			{
				name_len	= arData[i_offset];
				i_offset++;

				fun_id	= arData[i_offset];
				i_offset++;

				can_rename = ((arData[i_offset] == (byte)0x01)? true:false);
				i_offset++;

				funState	= arData[i_offset];
				i_offset++;

				funType		= arData[i_offset];
				i_offset++;

				is_motor = ((arData[i_offset] == (byte)0x01)? true:false);
				i_offset++;

				// The two extra header bytes come after the motor flag and before the name. A
				// setup flag counts as true only for exactly 0x01, and the link byte is passed on
				// unchanged.
				boolean setup = ((arData[i_offset] == (byte)0x01)? true:false);
				i_offset++;
				
				byte link		= arData[i_offset];
				i_offset++;

				name_char	= new byte[name_len];
				System.arraycopy(arData, i_offset, name_char, 0, name_len);
				i_offset += name_len;
				name_str = new String(name_char);
				Function f = new Function(name_str, funType, fun_id, can_rename, funState, is_motor);
				f.setSetup(setup);
				f.setLink(link);
				SysgptSetup.addSetupItem(f);
			}

			SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);

			mbSave = false;

			mAdapter.setFunction(SysgptSetup.getCurrentFunctionSetting());
			mAdapter.notifyDataSetChanged();

			// Copies the value returned by readGUID(true) into writeGUID with false.
			String guid = SysgptSetup.readGUID(true);
			SysgptSetup.writeGUID(guid, false);
		}
		
		@Override
		public void updateFloorPlan(byte[] arData) {
			if (arData == null || arData.length <= 2)
				return;
			switch(arData[2]) {
			case 2:
				updateFloorPlanOld(arData);
				break;
			case 18:
				updateFloorPlanNew(arData);
				break;
			}

		}

	};

	/**
	 * Applies the Bariol font and wires every button. btnDefault was already found in onCreate, so
	 * it is not looked up again here.
	 */
	private void initialMenu() {
		Typeface BariolTF = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");

		mbtnEdit = (Button) findViewById(R.id.btnEdit);
		mbtnEdit.setTypeface(BariolTF);
		mbtnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside edit mode, unsaved changes are settled first through the save dialog,
				// which then enters edit mode itself. In edit mode the button reads "Cancel": it
				// reloads the stored setting, discarding unsaved changes, and leaves edit mode.
				if (!mbEditMode) {
					if (mbSave)
						updateSaveToEdit();
					else
						toEditMode();
				} else {
					SysgptSetup.loadFunctionSetting(SysgptSetup.PREFS_NAME);
					outEditMode();
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		mbtnEditNo = (Button) findViewById(R.id.btnEditNo);
		mbtnEditNo.setTypeface(BariolTF);
		mbtnEditNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves edit mode first, then stores the setting without asking, so edits made in
				// edit mode are kept.
				outEditMode();
				updateSaveNotExit();
			}
		});

		mbtnDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runRestProcess();
			}
		});

		mbtnDefault.setTypeface(BariolTF);

		Button btnLock = (Button)findViewById(R.id.btnLock);
		btnLock.setTypeface(BariolTF);
		btnLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runPasscodeProcess();
			}
		});

		Button btnBluetooth = (Button)findViewById(R.id.btnBluetooth);
		btnBluetooth.setTypeface(BariolTF);
		btnBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes this screen without checking mbSave, so unsaved changes are not offered
				// for saving here.
				startActivity(new Intent().setClass(SetupActivity.this, BtListActivity.class));
				finish();
			}
		});

		ImageButton btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back flag is set before updateSave, which may finish at once or only after
				// the dialog closes.
				GlobalParams.flagBackPage = GlobalParams.BackFlag.BACK_HOME;
				updateSave();
			}
		});

		ImageButton btnInfo = (ImageButton)findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSaveWithInfo();
			}
		});

		ImageButton btnPower = (ImageButton)findViewById(R.id.btnPower);
		btnPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSaveWithPowerOff();
			}
		});

		// btnControl is only looked up on phones, so the tablet layout is not required to provide
		// it.
		if(!BaseActivity.isTablet()) {
			ImageButton btnControl = (ImageButton)findViewById(R.id.btnControl);
			btnControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GlobalParams.flagBackPage = GlobalParams.BackFlag.BACK_CONFIG;
					updateSave();
				}
			});
		}
	}

	/**
	 * Restricts dragging to the items between two section dividers and keeps the floating view
	 * inside that section. The divider positions are read once, at construction.
	 */
	private class SectionController extends DragSortController {
		DragSortListView mDslv;
		private int mPos;
		private SetupAdapter mAdapter;
		private int origHeight = -1;
		private int mDivPos1;
		private int mDivPos2;

		public SectionController(DragSortListView dslv, SetupAdapter adapter) {
			// Dragging starts on touch-down on the txtDragMe view; the final 0 is passed through
			// as DragSortController's remove mode, and setRemoveEnabled(false) turns removal off.
			super(dslv, R.id.txtDragMe, DragSortController.ON_DOWN, 0);
			setRemoveEnabled(false);
			mDslv = dslv;
			mAdapter = adapter;

			mDivPos1 = mAdapter.getDivPosition1();
			mDivPos2 = mAdapter.getDivPosition2();
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = super.dragHandleHitPosition(ev);
			if (res > mDivPos1 && res < mDivPos2) {
				int width = mDslv.getWidth();
				if ((int) ev.getX() < (width / 5))
					return res;
				else
					return DragSortController.MISS;
			} else {
				return DragSortController.MISS;
			}
		}

		@Override
		public View onCreateFloatView(int position) {
			View v;

			// Remembers the dragged position so that onDragFloatView can tell which side of each
			// divider the item started on.
			mPos = position;

			v = mAdapter.getView(position, null, mDslv);

			return v;
		}

		@Override
		public void onDragFloatView(View floatView, Point position,
				Point touch) {
			int first = mDslv.getFirstVisiblePosition();
			int lvDivHeight = mDslv.getDividerHeight();

			// -1 means not yet measured. The height of the first float view is kept in this field
			// and used for every later drag by this controller.
			if (origHeight == -1) {
				origHeight = floatView.getHeight();
			}

			// getChildAt returns null when a divider is scrolled off screen, and the clamps below
			// then skip that divider.
			View div1 = mDslv.getChildAt(mDivPos1 - first);
			View div2 = mDslv.getChildAt(mDivPos2 - first);

			// when dragging past the middle to the right, grow the floating view
			if (touch.x > mDslv.getWidth() / 2) {
				// Height grows linearly past the middle of the list, using integer division for
				// both halves. Example: width 500 and touch.x 400 give (400-250)/100 = 1.5, so the
				// height becomes 1.5 × origHeight; at touch.x 300 the factor 0.5 is lifted back to
				// origHeight by Math.max.
				float val = (float) (touch.x - mDslv.getWidth() / 2)
						/ (float) (mDslv.getWidth() / 5);
				ViewGroup.LayoutParams lp = floatView.getLayoutParams();
				lp.height = Math.max(origHeight, (int) (val * origHeight));
				Log.d("mobeta", "setting height " + lp.height);
				floatView.setLayoutParams(lp);
			}

			// position.y is changed in place, which is how the drag library receives the clamped
			// location; items below a divider stop at its bottom, items above stop at its top.
			if (div1 != null) {
				if (mPos > mDivPos1) {
					// don't allow floating View to go above section divider
					final int limit = div1.getBottom() + lvDivHeight;
					if (position.y < limit) {
						position.y = limit;
					}
				} else {
					// don't allow floating View to go below section divider
					final int limit = div1.getTop() - lvDivHeight
							- floatView.getHeight();
					if (position.y > limit) {
						position.y = limit;
					}
				}
			}
			if (div2 != null) {
				if (mPos > mDivPos2) {
					// don't allow floating View to go above section divider
					final int limit = div2.getBottom() + lvDivHeight;
					if (position.y < limit) {
						position.y = limit;
					}
				} else {
					// don't allow floating View to go below section divider
					final int limit = div2.getTop() - lvDivHeight
							- floatView.getHeight();
					if (position.y > limit) {
						position.y = limit;
					}
				}
			}
		}

		@Override
		public void onDestroyFloatView(View floatView) {
			// do nothing
		}
	}

	/**
	 * Stores the display size in GlobalParams and scales rlMain's children from a reference design
	 * size: 2048x1536 for tablet landscape, 1536x2048 for tablet portrait and 640x960 for phones.
	 */
	private void resetViewChild() {

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		GlobalParams.SCREEN_WIDTH = display.getWidth();
		GlobalParams.SCREEN_HEIGHT = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y); 
		int iScreenInch = (int)Math.round(screenInches*10);
		
		RelativeLayout rlMain = (RelativeLayout)findViewById(R.id.rlMain);
		
		if(isTablet()) {
		    int orientation = getResources().getConfiguration().orientation;
		    if(orientation == Configuration.ORIENTATION_LANDSCAPE) {				
				ViewAdjuster va_L = new ViewAdjuster(2048, 1536, GlobalParams.SCREEN_WIDTH,GlobalParams.SCREEN_HEIGHT,true);
		    	va_L.resetViewChild(this, rlMain);
		    } else {		
		    	ViewAdjuster va_P = new ViewAdjuster(1536, 2048, GlobalParams.SCREEN_WIDTH,GlobalParams.SCREEN_HEIGHT,true);
		    	va_P.resetViewChild(this, rlMain);
		    }
		} else {		
			ViewAdjuster va7_4 = new ViewAdjuster(640, 960, GlobalParams.SCREEN_WIDTH,GlobalParams.SCREEN_HEIGHT,true);
	    	va7_4.resetViewChild(this, rlMain);
		}
	}

	/**
	 * Clears mbSave on entering edit mode. Bluetooth is set GONE, which removes it from the
	 * layout, while Lock and Default are set INVISIBLE and keep their space.
	 */
	private void toEditMode() {
		mbSave = false;
		mbtnEdit.setText("Cancel");
		mbEditMode = true;
		mAdapter.notifyDataSetChanged();
		mdslv.invalidate();
		mbtnEditNo.setVisibility(View.VISIBLE);

		int resId[] = { R.id.btnBluetooth };
		for (int i = 0; i < resId.length; i++) {
			Button btn = (Button) findViewById(resId[i]);
			if (btn != null)
				btn.setVisibility(View.GONE);
		}

		resId = new int[] { R.id.btnLock, R.id.btnDefault };
		for (int i = 0; i < resId.length; i++) {
			Button btn = (Button) findViewById(resId[i]);
			if (btn != null)
				btn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebinds the adapter to SysgptSetup's current list before redrawing, so a setting reloaded
	 * just before this call is the one shown.
	 */
	private void outEditMode() {
		mAdapter.setFunction(SysgptSetup.getCurrentFunctionSetting());

		mbtnEdit.setText("Edit Menu");
		mbEditMode = false;
		mAdapter.notifyDataSetChanged();
		mdslv.invalidate();

		mbtnEditNo.setVisibility(View.GONE);

		int resId[] = { R.id.btnBluetooth, R.id.btnLock, R.id.btnDefault };
		for (int i = 0; i < resId.length; i++) {
			Button btn = (Button) findViewById(resId[i]);
			if (btn != null)
				btn.setVisibility(View.VISIBLE);
		}
	}

	private void checkDefault() {
	} 

	/**
	 * Without unsaved changes it just finishes. Otherwise the dialog either stores the setting or
	 * reloads the stored one, and both buttons finish afterwards.
	 */
	private void updateSave() {
		if (!mbSave) {
			finish();
			return;
		}

		final Dialog dialog = showCustomDialog(R.layout.dialog_save);

		Typeface BariolTF = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");

		TextView txtTitle = (TextView)dialog.findViewById(R.id.btnTitle);
		txtTitle.setTypeface(BariolTF);
		Button btnOK = (Button)dialog.findViewById(R.id.btnSaveOK);
		Button btnCancel = (Button)dialog.findViewById(R.id.btnSaveCancel);
		btnOK.setTypeface(BariolTF);
		btnCancel.setTypeface(BariolTF);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
				dialog.dismiss();
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysgptSetup.loadFunctionSetting(SysgptSetup.PREFS_NAME);
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Same flow as updateSave, but every path opens InfoActivity before finishing, and the
	 * no-change path also stores the setting.
	 */
	private void updateSaveWithInfo() {
		if (!mbSave) {
			SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
			Intent intent = new Intent();
			intent.setClass(this, InfoActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		final Dialog dialog = showCustomDialog(R.layout.dialog_save);
		Button btnOK = (Button)dialog.findViewById(R.id.btnSaveOK);
		Button btnCancel = (Button)dialog.findViewById(R.id.btnSaveCancel);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(SetupActivity.this, InfoActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysgptSetup.loadFunctionSetting(SysgptSetup.PREFS_NAME);
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(SetupActivity.this, InfoActivity.class);
				startActivity(intent);
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Both choices rebind the adapter to the saved or reloaded setting and then enter edit mode,
	 * so edit mode always starts with nothing unsaved.
	 */
	private void updateSaveToEdit() {
		final Dialog dialog = showCustomDialog(R.layout.dialog_save);

		Typeface BariolTF = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");

		TextView txtTitle = (TextView)dialog.findViewById(R.id.btnTitle);
		txtTitle.setTypeface(BariolTF);
		Button btnOK = (Button)dialog.findViewById(R.id.btnSaveOK);
		Button btnCancel = (Button)dialog.findViewById(R.id.btnSaveCancel);
		btnOK.setTypeface(BariolTF);
		btnCancel.setTypeface(BariolTF);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
				dialog.dismiss();
				mAdapter.setFunction(SysgptSetup.getCurrentFunctionSetting());
				mAdapter.notifyDataSetChanged();
				mdslv.invalidate();
				toEditMode();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysgptSetup.loadFunctionSetting(SysgptSetup.PREFS_NAME);
				dialog.dismiss();
				mAdapter.setFunction(SysgptSetup.getCurrentFunctionSetting());
				mAdapter.notifyDataSetChanged();
				mdslv.invalidate();
				toEditMode();
			}
		});

		dialog.show();
	}

	private void updateSaveNotExit() {
		SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
	}

	/**
	 * Every path finishes this screen. MainActivity.sbPowerOff is set only when
	 * GlobalParams.StartContext is non-null.
	 */
	private void updateSaveWithPowerOff() {
		if (!mbSave) {
			SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
			finish();
			if (GlobalParams.StartContext != null)
				MainActivity.sbPowerOff = true;
			return;
		}

		final Dialog dialog = showCustomDialog(R.layout.dialog_save);
		Button btnOK = (Button)dialog.findViewById(R.id.btnSaveOK);
		Button btnCancel = (Button)dialog.findViewById(R.id.btnSaveCancel);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysgptSetup.saveFunctionSetting(SysgptSetup.PREFS_NAME);
				dialog.dismiss();
				finish();
				if (GlobalParams.StartContext != null)
					MainActivity.sbPowerOff = true;
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysgptSetup.loadFunctionSetting(SysgptSetup.PREFS_NAME);
				dialog.dismiss();
				finish();
				if (GlobalParams.StartContext != null)
					MainActivity.sbPowerOff = true;
			}
		});

		dialog.show();
	}

	/**
	 * Reassigns the shared mDialog. switchLockProcess calls this method again after a successful
	 * toggle, which rebuilds the dialog with the new switch label.
	 */
	private void runPasscodeProcess() {

		if (BaseActivity.isTablet())
			mDialog = showCustomDialog(R.layout.dialog_passcode);
		else
			mDialog = showCustomDialog(R.layout.dialog_passcode_phone);

		Typeface BariolTF = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");

		TextView txtTitle = (TextView)mDialog.findViewById(R.id.txtTitle);
		txtTitle.setTypeface(BariolTF);
		Button btnSwitch = (Button)mDialog.findViewById(R.id.btnSwitch);
		btnSwitch.setTypeface(BariolTF);
		switchLockProcess(mDialog, btnSwitch);
		Button btnEdit = (Button)mDialog.findViewById(R.id.btnEdit);
		btnEdit.setTypeface(BariolTF);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPasscode.editPasscode();
			}
		});
		Button btnCancel = (Button)mDialog.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(BariolTF);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				mDialog.dismiss();						}		});

		mDialog.show();
	}

	/**
	 * The switch's label, background and click action are fixed when the dialog is built. Turning
	 * the lock off needs the description dialog to be accepted and then the matching passcode;
	 * turning it on needs only the passcode. A wrong entry keeps the check dialog open and shows
	 * the mismatch dialog.
	 */
	private void switchLockProcess(final Dialog dialogBase, final Button btnSwitch) {
		final ReadStoreManager rsm = ReadStoreManager.getInstance(this);
		if (rsm.getPasscodeSwitch()) {
			btnSwitch.setText("On");
			btnSwitch.setBackgroundResource(R.drawable.btn_blue_bk);
			btnSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialogDisalbeDesc = showCustomDialog(R.layout.dialog_disable_passcode);
					Typeface BariolTF = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");

					Button btnAccept = (Button)dialogDisalbeDesc.findViewById(R.id.btnAccept);
					btnAccept.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDisalbeDesc.dismiss();
							final Dialog dialogCheckPasscode = showCustomDialog(R.layout.dialog_check_passcode);
							Button btnOK = (Button)dialogCheckPasscode.findViewById(R.id.btnOK);
							btnOK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EditText etPasscode = (EditText)dialogCheckPasscode.findViewById(R.id.etPasscode);
									String inputPasscode = etPasscode.getText().toString();
									if (inputPasscode.equals(rsm.getPasscodeChar())) {
										rsm.setPasscodeSwitch(false);
										dialogCheckPasscode.dismiss();
										// dialogBase is the dialog captured when the switch was
										// wired; it is dismissed before runPasscodeProcess
										// replaces mDialog.
										dialogBase.dismiss();
										runPasscodeProcess();
									} else {
										showPasscodeMissmatchDialog();
									}
								}
							});
							Button btnCancel = (Button)dialogCheckPasscode.findViewById(R.id.btnCancel);
							btnCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogCheckPasscode.dismiss();
								}
							});
							dialogCheckPasscode.show();
						}
					});
					Button btnDecline = (Button)dialogDisalbeDesc.findViewById(R.id.btnDecline);
					btnDecline.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDisalbeDesc.dismiss();
						}
					});
					dialogDisalbeDesc.show();
				}
			});

		} else {
			btnSwitch.setText("Off");
			btnSwitch.setBackgroundResource(R.drawable.btn_black_bk_hover);
			btnSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialogCheckPasscode = showCustomDialog(R.layout.dialog_check_passcode);
					Button btnOK = (Button)dialogCheckPasscode.findViewById(R.id.btnOK);

					btnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText etPasscode = (EditText)dialogCheckPasscode.findViewById(R.id.etPasscode);
							String inputPasscode = etPasscode.getText().toString();
							if (inputPasscode.equals(rsm.getPasscodeChar())) {
								rsm.setPasscodeSwitch(true);
								// Here the new dialog is opened before the old one closes;
								// dialogBase still refers to the old one, so the right dialog is
								// dismissed.
								runPasscodeProcess();
								dialogBase.dismiss();
								dialogCheckPasscode.dismiss();
							} else {
								showPasscodeMissmatchDialog();
							}
						}
					});
					Button btnCancel = (Button)dialogCheckPasscode.findViewById(R.id.btnCancel);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogCheckPasscode.dismiss();
						}
					});
					dialogCheckPasscode.show();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (mbSave) {
				updateSave();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	} 

	@Override
	protected void onPause() {
		super.onPause();
		final PowerManager power = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Only acts when the screen has turned off, calling runPasscoodeProcess and setting
		// GlobalParams.isLockStatus.
		if (!power.isScreenOn()) {	
			runPasscoodeProcess();
			GlobalParams.isLockStatus = true;
		}
	}

	/**
	 * Only marks that unsaved changes exist; every exit path checks mbSave to decide whether to
	 * show the save dialog.
	 */
	public void OnFunctionSettingChange() {
		mbSave = true;
	}

}
