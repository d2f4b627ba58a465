/*
 * Backs the drag-sortable setup list. setFunction collects into a new list every function marked
 * for setup except the water heater, and records two divider positions. getView binds each row's
 * name field and FunctionButton, plus a rename button and drag hint for renamable functions,
 * styled by the SetupActivity's edit mode. The rename button opens a modal dialog that writes the
 * new name into the Function, and drop reorders both this list and SysgptSetup's current function
 * setting. Both paths end by calling SetupActivity.OnFunctionSettingChange, and the hosting
 * context must be a SetupActivity.
 */
package com.elsalia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinex.jrvcs1.BaseActivity;
import com.melvinex.jrvcs1.R;
import com.melvinex.jrvcs1.SetupActivity;
import com.garsalix.Utility.ViewAdjuster;
import com.mobeta.android.dslv.DragSortListView;
import com.elsalia.function.Function;
import com.elsalia.function.SysgptSetup;
import com.elsalia.ui.FunctionButton;

import java.util.ArrayList;

public class SetupAdapter extends BaseAdapter implements DragSortListView.DropListener {

	private ArrayList<Function> mlstFunction;
	private LayoutInflater mInflator;
	/**
	 * Divider positions read through getDivPosition1 and getDivPosition2; setFunction replaces
	 * mDivPos2 with the row count.
	 */
	private int mDivPos1, mDivPos2;

	/**
	 * Lets the anonymous listeners call notifyDataSetChanged on this adapter.
	 */
	private SetupAdapter mThis;
	private Context mContext;

	public SetupAdapter(Activity UI) {
		super();
		mContext = UI;
		mInflator = UI.getLayoutInflater();
		mThis = this;
		mDivPos1 = 0;
		mDivPos2 = 10;
	}

	/**
	 * Must run before the list asks for a count. mDivPos1 becomes the index just before the first
	 * renamable row. With rows [A, B, C] where only C is renamable, it is 1. If the first row is
	 * renamable it is -1, and if no row is renamable it keeps its earlier value.
	 */
	public void setFunction(final ArrayList<Function> aFun) {
		int i = 0;
		mlstFunction = new ArrayList<Function>();
		for (i = 0; i < aFun.size(); i++) {
			Function f = aFun.get(i);
			if ((f.getID() != SysgptSetup.ID_WATERHEATER) && (f.isSetup()))
				mlstFunction.add(f);
		}
		mDivPos2 = mlstFunction.size();
		boolean bDivision = false;
		for (i = 0; i < mlstFunction.size(); i++) {
			if (bDivision == false && mlstFunction.get(i).isRename()) {
				mDivPos1 = (i - 1);
				bDivision = true;
			}
		}
	}

	public int getDivPosition1() {
		return mDivPos1;
	}
	public int getDivPosition2() {
		return mDivPos2;
	}

	@Override
	public int getCount() {
		return mlstFunction.size();
	}

	@Override
	public Object getItem(int index) {
		return mlstFunction.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, final View userView, final ViewGroup root) {
		View view = null;
		// The font is loaded on every call, while ViewAdjuster sizing runs only when a row is
		// first inflated.
		Typeface tFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Bariol.ttf");
		Function f = mlstFunction.get(position);
		ViewHolder viewHolder = null;

		if (userView != null) {
			view = userView;
			viewHolder = (ViewHolder) view.getTag();
		} else {
			if (BaseActivity.isTablet())
				view = mInflator.inflate(R.layout.list_setup_function, null);
			else
				view = mInflator.inflate(R.layout.list_setup_function_phone, null);
			viewHolder = new ViewHolder();
			viewHolder.btnModify = (Button) view.findViewById(R.id.btnmodifyname);
			viewHolder.txtName = (EditText) view.findViewById(R.id.txtfunctionname);
			viewHolder.btnFun = (FunctionButton) view.findViewById(R.id.btnfunction);
			viewHolder.txtDragMe = (TextView) view.findViewById(R.id.txtDragMe);

			viewHolder.btnModify.setTypeface(tFace);
			viewHolder.txtName.setTypeface(tFace);
			viewHolder.btnFun.setTypeface(tFace);
			viewHolder.txtDragMe.setTypeface(tFace);
			new ViewAdjuster().resetViewChild(mContext, (ViewGroup) view);
			view.setTag(viewHolder);
		}

		// Outside edit mode the drag hint is hidden and the rename button is disabled for every
		// row. In edit mode the hint shows for renamable rows, which are drawn in coloured text.
		int visibility = (f.isRename()) ? View.VISIBLE : View.INVISIBLE;
		viewHolder.btnModify.setVisibility(visibility);
		viewHolder.txtDragMe.setVisibility(visibility);
		viewHolder.txtName.setText(f.getName());
		viewHolder.txtName.setEnabled(f.isEdit());
		if (((SetupActivity) mContext).mbEditMode) {
			if (f.isRename()) {
				viewHolder.txtDragMe.setVisibility(View.VISIBLE);
				viewHolder.txtName.setTextColor(Color.rgb(0x00, 0x99, 0xc2));
			} else {
				viewHolder.txtName.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			}
			viewHolder.btnModify.setEnabled(true);
		} else {
			viewHolder.txtDragMe.setVisibility(View.GONE);
			viewHolder.txtName.setTextColor(Color.WHITE);
			viewHolder.btnModify.setEnabled(false);
		}

		// For alarm-type functions only the part of the name before the first "1Aa1" is shown; the
		// stored name is unchanged.
		if (f.getType() == Function.FUN_TYPE_ALAIM) {
			String fn = f.getName();
			int pos = fn.indexOf("1Aa1");
			if (pos != -1) {
				fn = fn.substring(0, pos);
				viewHolder.txtName.setText(fn);
			}
		}

		viewHolder.btnFun.setIndex(f.getID());
		viewHolder.btnFun.setType(f.getType());
		viewHolder.btnFun.setState(f.getState());

		// The listener is replaced on each binding, so a recycled row's button opens the dialog
		// for the position bound last.
		viewHolder.btnModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Function f = mlstFunction.get(position);
				runModifyProcess(f);
			};
		});

		return view;
	}

	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void runModifyProcess(Function f) {
		final Function fun = f;
		final Dialog dialog = showCustomDialog(R.layout.dialog_modify_config_name);
		Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

		final EditText etConfigName = (EditText) dialog.findViewById(R.id.etConfigName);
		etConfigName.setText(f.getName());
		etConfigName.setSelectAllOnFocus(true);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name is ignored. Since the dialog is not cancelable, it stays open
				// until OK is pressed with a name or Cancel is pressed.
				if (!etConfigName.getText().toString().equals("")) {
					fun.setName(etConfigName.getText().toString());
					hideKeyboard(etConfigName);
					mThis.notifyDataSetChanged();
					((SetupActivity) mContext).OnFunctionSettingChange();
					dialog.dismiss();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private Dialog showCustomDialog(int layoutId) {
		Dialog dialog = new Dialog(mContext);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		// requestFeature has to come before setContentView, or the window throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(mContext).inflate(layoutId, null);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		return dialog;
	}

	static class ViewHolder {
		EditText txtName;
		Button btnModify;
		FunctionButton btnFun;
		TextView txtDragMe;
	}

	/**
	 * The item is moved in the local list, then in the global setting list it is put next to the
	 * row it now follows (moved down) or precedes (moved up), past any rows this list leaves out.
	 */
	@Override
	public void drop(int from, int to) {
		if (from != to) {
			Function tmp = mlstFunction.get(from);
			mlstFunction.remove(from);
			mlstFunction.add(to, tmp);
			mThis.notifyDataSetChanged();

			ArrayList<Function> funSetting = SysgptSetup.getCurrentFunctionSetting();

			int OriPos = SysgptSetup.getFunctionIndex(tmp.getID());
			funSetting.remove(OriPos);
			// Both neighbour indexes stay in range: moving down means to is at least 1, and moving
			// up means to is at most the last index minus one. Example: drop(3, 1) puts the item
			// at local index 1, then inserts it in the global list at the index of the row now at
			// local index 2.
			int NewPos = (to > from) ? SysgptSetup.getFunctionIndex(mlstFunction.get(to - 1).getID()) + 1
					: SysgptSetup.getFunctionIndex(mlstFunction.get(to + 1).getID());
			funSetting.add(NewPos, tmp);

			((SetupActivity) mContext).OnFunctionSettingChange();
		}
	}

	/**
	 * Makes ListView ask isEnabled for each row instead of assuming every row is enabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}
