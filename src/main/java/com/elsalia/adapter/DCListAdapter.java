/*
 * Shows Bluetooth devices as list rows, each with the device name and address in the Bariol asset
 * font. The caller must pass the device list through setDevice before the list view asks for a
 * count or a row. getView inflates a row once, keeps its two text views in a holder stored as the
 * view tag, and reuses them when the row is recycled.
 */
package com.elsalia.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvinex.jrvcs1.R;

import java.util.ArrayList;

public class DCListAdapter extends BaseAdapter {

	private ArrayList<BluetoothDevice> maDevice;
	private LayoutInflater mInflator;
	private Activity mAct;

	public DCListAdapter(Activity UI) {
		super();
		mAct = UI;
		mInflator = UI.getLayoutInflater();
	}

	/**
	 * The list is kept by reference, not copied, so getCount and getView read its current
	 * contents.
	 */
	public void setDevice(ArrayList<BluetoothDevice> aDevice) {
		maDevice = aDevice;
	}

	@Override
	public int getCount() {
		return maDevice.size();
	}

	@Override
	public Object getItem(int index) {
		return maDevice.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View userView, ViewGroup root) {
		View view = null;
		BluetoothDevice device = maDevice.get(index);
		ViewHolder1 viewHolder;

		if (userView != null) {
			view = userView;
			viewHolder = (ViewHolder1) view.getTag();
		} else {
			// The font load and view lookups happen only for a newly inflated row; a recycled row
			// already carries them in its tag.
			view = mInflator.inflate(R.layout.list_dc, null);
			viewHolder = new ViewHolder1();
			viewHolder.txtName = (TextView) view.findViewById(R.id.txtDeviceName);
			viewHolder.txtAddress = (TextView) view.findViewById(R.id.txtaddress);

			Typeface tFace = Typeface.createFromAsset(mAct.getAssets(), "fonts/Bariol.ttf");
			viewHolder.txtName.setTypeface(tFace);
			viewHolder.txtAddress.setTypeface(tFace);

			view.setTag(viewHolder);
		}

		viewHolder.txtName.setText(device.getName());
		viewHolder.txtAddress.setText(device.getAddress());

		return view;
	}

	static class ViewHolder1 {
		public TextView txtName;
		public TextView txtAddress;
	}
}
