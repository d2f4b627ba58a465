/*
 * Lists nearby Bluetooth devices whose names contain a fixed substring in two lists: devices
 * already bonded to the adapter and devices found by discovery. Tapping an entry pairs it, or
 * unpairs it, or makes a bonded device the RemoteControl default. onCreate builds the layout and
 * registers one BroadcastReceiver for four actions. It then fills the bonded list and starts
 * discovery. The receiver appends found devices to the unpaired list, and a Handler runnable
 * re-reads the bonded devices every 3 seconds. Both adapters share the activity's own list
 * objects, so each refresh changes those lists in place and then notifies both adapters.
 */
package com.melvinex.jrvcs1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalix.Utility.ViewAdjuster;
import com.elsalia.bt.RemoteControl;
import com.elsalia.bt.SysgptCommand;
import com.elsalia.function.BTUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists paired devices and devices detected in the area after discovery.
 * Paired devices can be connected or unpaired, unpaired devices can be
 * paired.
 */
public class BtListActivity extends BaseActivity {
	// Debugging
	private static String TAG = "BTList";

	// Intent extra key
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	// Member fields
	private BluetoothAdapter mBtAdapter;
	/**
	 * The paired adapter holds this same list object, so refreshes clear and refill it rather than
	 * assigning a new list once initBTScan has built the adapters.
	 */
	private List<BluetoothDevice> mPairedBluetoothDevicesArray = new ArrayList<BluetoothDevice>();
	/**
	 * Filled only by ACTION_FOUND broadcasts, with duplicates removed by address. doScan empties
	 * it, and UpdatePairDevice removes any address that has since become bonded.
	 */
	private List<BluetoothDevice> mUnpairedBluetoothDevicesArray = new ArrayList<BluetoothDevice>();

	/**
	 * Request to enable Bluetooth.
	 */
	private static final int REQUEST_ENABLE_BT = 3;

	private IntentFilter mFoundFilter;
	private IntentFilter mDiscoveryFilter;
	private IntentFilter mPairChange;
	private IntentFilter mPairingRequestFilter;

	private Button btnScan;
	private Button btnDiscover;
	private BtListActivity mAct;
	/**
	 * Drives the runReflash loop. It is created during construction on the main thread, so its
	 * callbacks run where adapter notifications may be made.
	 */
	private Handler mReflash = new Handler();

	// UI
	private PairDeviceAdapter mPairDeviceAdapter;
	private UnpairDeviceAdapter mUnpairDeviceAdapter;

	/**
	 * Non-null exactly while the discoverable countdown runs. The discover button treats null as
	 * "request discoverability" and non-null as "cancel it".
	 */
	private CountDownTimer mDisTimer;
	/**
	 * Static, so after one reflection failure in stopDiscover every later instance of this
	 * activity skips reflection and only cancels discovery.
	 */
	static boolean reflect = true;

	/**
	 * Sets up the layout, the Bluetooth scan, the menu and the periodic
	 * refresh of the device lists.
	 *
	 * @param savedInstanceState
	 *            Possible Bundle containing saved information from a previous
	 *            saved state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so the adapters and the receiver can reach this instance through mAct.
		mAct = this;
		// Set up the window
		if (isTablet()) {
			setContentView(R.layout.activity_bluetooth_list);
		} else {
			setContentView(R.layout.activity_bluetooth_list_phone);
		}

		// Must follow setContentView because initial looks up views by id. It may call finish when
		// the device has no Bluetooth adapter.
		initial();

		// First refresh happens after 3000 ms; runReflash then reschedules itself.
		mReflash.postDelayed(runReflash, 3000);
		initialMenu();

		// Writes the screen size into GlobalParams, which the adapters' getView reads later when
		// rows are scaled.
		resetViewChild();
	}

	/**
	 * Self-rescheduling loop: each run refreshes both lists, then posts itself again 3000 ms
	 * later. It stops when onDestroy or a pairing request removes it, and a bond state change
	 * posts it again.
	 */
	private final Runnable runReflash = new Runnable() {
		public void run() {
			updateDevice();
			mReflash.postDelayed(runReflash, 3000);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending run first keeps the loop from touching the adapters after the
		// activity is destroyed.
		mReflash.removeCallbacks(runReflash);
		if (mDisTimer != null) {
			mDisTimer.cancel();
		}
		// Without an adapter nothing was registered or started.
		if (mBtAdapter == null) {
			return;
		}
		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);
		mBtAdapter.cancelDiscovery();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends discoverable mode and finishes; returning true keeps the key from reaching
			// the default handling.
			stopDiscover();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initial() {
		final Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Bariol.ttf");

		TextView txtTitle1 = (TextView) findViewById(R.id.textView1);
		txtTitle1.setTypeface(font);
		TextView txtTitle2 = (TextView) findViewById(R.id.textView2);
		txtTitle2.setTypeface(font);

		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setTypeface(font);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skips the tap while discovery is running, so the unpaired list isn't cleared and
				// restarted mid-scan.
				if (!mBtAdapter.isDiscovering()) {
					doScan();
				}
			}
		});
		btnDiscover = (Button) findViewById(R.id.btnDiscover);
		btnDiscover.setTypeface(font);
		btnDiscover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same button toggles: with no countdown it requests discoverability,
				// otherwise it restores the button, drops the timer and ends discoverable mode.
				if (mDisTimer == null) {
					ensureDiscoverable();
				} else {
					btnDiscover.setBackgroundResource(R.drawable.btn_black_bk_hover);
					btnDiscover.setText("Discover");
					mDisTimer.cancel();
					mDisTimer = null;
					stopDiscover();
				}
			}
		});

		// Setup BT Scan
		initBTScan();
		// initBTScan has already called finish and skipped building the adapters, so the device
		// lists are not loaded.
		if (mBtAdapter == null) {
			return;
		}

		// Get paired devices
		UpdatePairDevice();
		// Start Scan
		doScan();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each time the activity becomes visible with the adapter off, enabling is handed to
		// RemoteControl.
		if (!mBtAdapter.isEnabled()) {
			RemoteControl.getInstance().EnableBT();
		}

	}

	/**
	 * Ends discoverable mode by calling hidden BluetoothAdapter methods through reflection: a
	 * 1-second discoverable timeout, then connectable-only scan mode. getMethod or invoke may
	 * throw; any exception clears reflect for good. After that, only the running discovery is
	 * cancelled.
	 */
	private void stopDiscover() {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (reflect) {
			try {
				Method Method_SetTimeout = BluetoothAdapter.class.getMethod(
						"setDiscoverableTimeout", new Class[] { int.class });
				Method_SetTimeout.setAccessible(true);
				Method Method_SetScanMode = BluetoothAdapter.class.getMethod(
						"setScanMode", new Class[] { int.class, int.class });
				Method_SetScanMode.setAccessible(true);

				// The timeout is set before the scan mode, and the scan-mode call also receives 1
				// as its duration.
				Method_SetTimeout.invoke(bluetooth, new Object[] { 1 });
				Method_SetScanMode.invoke(bluetooth, new Object[] {
						BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1 });
			} catch (Exception e) {
				reflect = false;
				e.printStackTrace();
			}
		}
		// A separate check rather than an else, so a failure inside the try still falls through to
		// cancelDiscovery in the same call.
		if (!reflect) {
			bluetooth.cancelDiscovery();
		}
	}

	/**
	 * Makes this device discoverable.
	 */
	private void ensureDiscoverable() {
		// Asks the user to make the device discoverable for 300 seconds. Request code 100 is
		// matched in onActivityResult to start the countdown.
		Intent discoverableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(
				BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		startActivityForResult(discoverableIntent, 100);
	}

	/**
	 * Calls the hidden removeBond method through reflection. Failures are only printed, so callers
	 * can't tell whether the bond was removed. The resulting bond state broadcast triggers the
	 * list refresh.
	 */
	private void unpairDevice(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_ENABLE_BT and 100 both continue to the countdown code below; any other request
		// code returns at once.
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, "Cannot enable bluetooth.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case 100:
			break;
		default:
			return;
		}

		// For the discoverable request the platform reports the granted duration in seconds as
		// resultCode, or RESULT_CANCELED (0) if refused. Any nonzero result from either handled
		// request starts the countdown.
		if (resultCode != 0) {
			btnDiscover.setBackgroundResource(R.drawable.btn_blue_bk);
			// A fixed 300000 ms matches the 300 s requested, regardless of the duration actually
			// granted.
			final int Timeout = 300000;
			// Ticks every 1000 ms. onTick truncates the remaining time to whole seconds, so 299500
			// ms shows "End:299".
			mDisTimer = new CountDownTimer(Timeout, 1000) {
				public void onFinish() {
					btnDiscover
							.setBackgroundResource(R.drawable.btn_black_bk_hover);
					btnDiscover.setText("Discover");
					mDisTimer.cancel();
					// Nulling the timer returns the discover button to request mode.
					mDisTimer = null;
				}

				public void onTick(long millisUntilFinished) {
					long nTime = millisUntilFinished / 1000;
					btnDiscover.setText("End:" + String.valueOf(nTime));
				}
			};
			mDisTimer.start();
		}
	}

	/**
	 * Initialize BT Scan
	 */
	private void initBTScan() {

		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// Initialize device lists. One for already paired devices and
		// one for newly discovered devices
		mPairedBluetoothDevicesArray = new ArrayList<BluetoothDevice>();
		// These lists are created before the adapters below and become the objects both adapters
		// share.
		mUnpairedBluetoothDevicesArray = new ArrayList<BluetoothDevice>();

		// If the adapter is null, then Bluetooth is not supported
		if (mBtAdapter == null) {
			// finish does not stop the rest of onCreate, so callers check mBtAdapter for null
			// after this returns.
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Register for broadcasts when a device is discovered
		mFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// All four filters route to the same mReceiver, so the single unregisterReceiver in
		// onDestroy removes every registration.
		this.registerReceiver(mReceiver, mFoundFilter);

		// Register for broadcasts when discovery has finished
		mDiscoveryFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, mDiscoveryFilter);

		// Register for pairing requests
		this.mPairingRequestFilter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
		// The receiver matches pairing requests by this same action string literal.
		this.registerReceiver(mReceiver, this.mPairingRequestFilter);

		// Register for broadcasts when change devices state
		this.mPairChange = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		this.registerReceiver(this.mReceiver, this.mPairChange);

		// Adapter
		ListView lvPariedDevice = (ListView) findViewById(R.id.lvPariedDevice);
		// Both adapters receive the activity's lists themselves, not copies, so changes made here
		// show after notifyDataSetChanged.
		mPairDeviceAdapter = new PairDeviceAdapter(mAct,
				mPairedBluetoothDevicesArray);
		lvPariedDevice.setAdapter(mPairDeviceAdapter);

		ListView lvUnPairedDevice = (ListView) findViewById(R.id.lvUnPariedDevice);
		mUnpairDeviceAdapter = new UnpairDeviceAdapter(mAct,
				mUnpairedBluetoothDevicesArray);
		lvUnPairedDevice.setAdapter(mUnpairDeviceAdapter);

	}

	/**
	 * The BroadcastReceiver that listens for discovered devices, the end of
	 * discovery, pairing requests and bond state changes
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Get the action of the Intent
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Only devices whose name contains the fixed substring are listed. Devices
					// with no name are skipped, since getName can return null.
					if (device.getName() != null
							&& device.getName().contains("JENSENDC")) {
						// Linear search by address, because discovery can report the same device
						// several times.
						boolean bFind = false;
						for (int i = 0; i < mUnpairedBluetoothDevicesArray
								.size(); i++) {
							BluetoothDevice dev = mUnpairedBluetoothDevicesArray
									.get(i);
							if (dev.getAddress().equals(device.getAddress())) {
								bFind = true;
								break;
							}
						}

						if (!bFind) {
							mUnpairedBluetoothDevicesArray.add(device);
							// Refreshes at once rather than waiting up to 3 s for the next loop
							// run.
							mAct.updateDevice();
						}
					}
				}

				// When discovery is finished, reset the scan button text
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				btnScan.setText("Scan");
			}

			// Listen Pairing Request
			if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
				mReflash.removeCallbacks(runReflash);
			}

			// Refresh the lists when the bond state changes
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Removing before posting leaves exactly one pending run. The refresh happens 1 s
				// after the bond change, and the loop then continues every 3 s.
				mReflash.removeCallbacks(runReflash);
				mReflash.postDelayed(runReflash, 1000);
			}
		}
	};

	/**
	 * Refresh the paired device list from the BluetoothAdapter
	 */
	private void UpdatePairDevice() {
		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// If there are paired devices, add each matching one to the list
		mPairedBluetoothDevicesArray.clear();
		// The list is cleared and refilled from getBondedDevices, with the same name filter used
		// for discovered devices.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (device.getName() != null
						&& device.getName().contains("JENSENDC")) {
					mPairedBluetoothDevicesArray.add(device);
				}
			}
		}

		// Remove paired device from unpaired device list
		for (int i = 0; i < mPairedBluetoothDevicesArray.size(); i++) {
			for (int j = 0; j < mUnpairedBluetoothDevicesArray.size(); j++) {
				if (mPairedBluetoothDevicesArray.get(i).getAddress()
						.equals(mUnpairedBluetoothDevicesArray.get(j)
								.getAddress())) {
					mUnpairedBluetoothDevicesArray.remove(j);
				}
			}
		}
	}

	/**
	 * Only the bonded list is re-read from the adapter. Both adapters are notified because
	 * UpdatePairDevice can change the unpaired list too.
	 */
	private void updateDevice() {
		UpdatePairDevice();
		mPairDeviceAdapter.notifyDataSetChanged();
		mUnpairDeviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doScan() {
		// Indicate scanning on the scan button
		btnScan.setText("Scanning");

		// Remove unpaired device list
		mUnpairedBluetoothDevicesArray.clear();

		// Update unpaired device to UI
		updateDevice();

		// Request discover from BluetoothAdapter
		mBtAdapter.startDiscovery();
	}

	private void pairDevice(BluetoothDevice device) {
		// Pairs by address, passing a fixed PIN string.
		pair(device.getAddress(), "0000");
	}

	/**
	 * Returns true when BTUtil.createBond returns without throwing, whether or not the device was
	 * already bonded. It does not wait for bonding to finish; the outcome arrives later as a bond
	 * state broadcast.
	 */
	public boolean pair(String strAddr, String strPsw) {
		boolean result = false;

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// Stops any running scan before bonding starts.
		bluetoothAdapter.cancelDiscovery();

		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}

		// An invalid address is only logged, and the method carries on to getRemoteDevice.
		if (!BluetoothAdapter.checkBluetoothAddress(strAddr)) { // check
																// bluetooth
																// address
																// is valid or
																// not
			Log.d(TAG, "devAdd un effient!");
		}

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(strAddr);
		// Both branches call createBond the same way; they differ only in the log line.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			try {
				BTUtil.createBond(device.getClass(), device);
				result = true;
			} catch (Exception e) {
				Log.d(TAG, "setPiN failed!");
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "HAS BOND_BONDED");
			try {
				BTUtil.createBond(device.getClass(), device);
				result = true;
			} catch (Exception e) {
				Log.d(TAG, "setPiN failed!");
				e.printStackTrace();
			}
		}

		return result;
	}

	// Unpaired device list
	public class UnpairDeviceAdapter extends BaseAdapter {
		/**
		 * The activity's unpaired list itself, read on every getCount and getView.
		 */
		public List<BluetoothDevice> mDeviceList = null;

		private BtListActivity mBTAct;

		public UnpairDeviceAdapter(BtListActivity btAct,
				List<BluetoothDevice> DeviceList) {
			mDeviceList = DeviceList;
			mBTAct = btAct;

		}

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mDeviceList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final DeviceHolder holder;
			// A row is inflated only when no recycled view is offered. Its holder is stored as the
			// view tag so recycled rows skip findViewById.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(BtListActivity.this)
						.inflate(R.layout.list_bt_pair, null);

				holder = new DeviceHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);

				// Reference sizes 2048x1536 in landscape and swapped in portrait, with the screen
				// size that resetViewChild stored in GlobalParams.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					new ViewAdjuster(2048, 1536, GlobalParams.SCREEN_WIDTH,
							GlobalParams.SCREEN_HEIGHT, true).resetViewChild(
							BtListActivity.this, (ViewGroup) convertView);
				} else {
					new ViewAdjuster(1536, 2048, GlobalParams.SCREEN_WIDTH,
							GlobalParams.SCREEN_HEIGHT, true).resetViewChild(
							BtListActivity.this, (ViewGroup) convertView);
				}

				convertView.setTag(holder);
			} else {
				holder = (DeviceHolder) convertView.getTag();
			}

			// Row text is the name, a newline, then the address.
			holder.tvTitle.setText(mDeviceList.get(position).getName() + "\n"
					+ mDeviceList.get(position).getAddress());
			// A recycled row may still show an earlier device's tap.
			holder.tvTitle.setTextColor(Color.WHITE);
			holder.tvTitle.setEnabled(true);

			// The listener is set again on every bind, so it always refers to the position this
			// row currently shows.
			holder.tvTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TextView textView = (TextView) v;
					// Blue text and a disabled view block repeated pairing taps on this row until
					// it is rebound, which re-enables it.
					textView.setTextColor(Color.BLUE);
					textView.setEnabled(false);

					// Cancelling here and resetting the label keeps the scan button in step; pair
					// also cancels discovery itself.
					if (mBtAdapter.isDiscovering()) {
						btnScan.setText("Scan");
						mBtAdapter.cancelDiscovery();
					}

					// The device is looked up by position at tap time, from the list as it is
					// then.
					pairDevice(mDeviceList.get(position));

					((BtListActivity) mBTAct).updateDevice();
				}
			});
			return convertView;
		}

		private class DeviceHolder {
			public TextView tvTitle;
		}
	}

	// Paired device list
	public class PairDeviceAdapter extends BaseAdapter {
		/**
		 * Only the most recent confirmation dialog is tracked; each button dismisses it and nulls
		 * the field.
		 */
		private Dialog dialogConfirm;
		public List<BluetoothDevice> mDeviceList = null;

		private BtListActivity mBTAct;

		public PairDeviceAdapter(BtListActivity btAct,
				List<BluetoothDevice> DeviceList) {
			mDeviceList = DeviceList;
			mBTAct = btAct;

		}

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mDeviceList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			// The typeface is created from the asset on every getView call, not only for new rows.
			final Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/Bariol.ttf");

			final DeviceHolder holder;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(BtListActivity.this)
						.inflate(R.layout.list_bt_pair, null);

				holder = new DeviceHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvTitle.setTypeface(font);

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					new ViewAdjuster(2048, 1536, GlobalParams.SCREEN_WIDTH,
							GlobalParams.SCREEN_HEIGHT, true).resetViewChild(
							BtListActivity.this, (ViewGroup) convertView);
				} else {
					new ViewAdjuster(1536, 2048, GlobalParams.SCREEN_WIDTH,
							GlobalParams.SCREEN_HEIGHT, true).resetViewChild(
							BtListActivity.this, (ViewGroup) convertView);
				}

				convertView.setTag(holder);
			} else {
				holder = (DeviceHolder) convertView.getTag();
			}

			holder.tvTitle.setText(mDeviceList.get(position).getName() + "\n"
					+ mDeviceList.get(position).getAddress());

			// The row of the RemoteControl default device is drawn in yellow, all others in white.
			RemoteControl rc = RemoteControl.getInstance();
			String strDC = rc.getDefaultDC();
			if (strDC.equals(mDeviceList.get(position).getAddress())) {
				holder.tvTitle.setTextColor(Color.YELLOW);
			} else {
				holder.tvTitle.setTextColor(Color.WHITE);
			}

			holder.tvTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TextView textView = (TextView) v;
					// Light gray marks the tapped row until it is next rebound.
					textView.setTextColor(Color.LTGRAY);
					// The device tapped, kept while the refresh may rebuild the list.
					final BluetoothDevice selected = mDeviceList.get(position);

					// showCustomDialog returns a non-cancelable dialog, so only its three buttons
					// close it.
					dialogConfirm = mAct.showCustomDialog(R.layout.dialog_unpair);
					Button btnConnect = (Button) dialogConfirm
							.findViewById(R.id.btnConnect);
					Button btnUnpair = (Button) dialogConfirm
							.findViewById(R.id.btnUnpair);
					Button btnExit = (Button) dialogConfirm
							.findViewById(R.id.btnExit);

					final Typeface font = Typeface.createFromAsset(getAssets(),
							"fonts/Bariol.ttf");
					TextView txtTitle = (TextView) dialogConfirm
							.findViewById(R.id.tvMessage);
					txtTitle.setTypeface(font);
					btnConnect.setTypeface(font);
					btnUnpair.setTypeface(font);
					btnExit.setTypeface(font);

					// Row text contains the address, so containing the default address means this
					// row is the default device; an empty default is excluded first.
					String strText1 = textView.getText().toString();
					RemoteControl rc = RemoteControl.getInstance();
					String strDC = rc.getDefaultDC();
					// The default device is already selected, so hide connect
					if (!strDC.equals("") && strText1.contains(strDC)) {
						btnConnect.setVisibility(View.GONE);
					}

					btnConnect.setOnClickListener(new View.OnClickListener() {
						@SuppressWarnings("deprecation")
						public void onClick(View v1) {
							BluetoothDevice device = selected;
							// Make this device the default and drop the current connection
							RemoteControl rc = RemoteControl.getInstance();
							// Makes the chosen device the default and drops the current
							// connection, then ends discoverable mode and sets the static flag
							// SysgptCommand.sbFrist before leaving the activity.
							rc.setDefautDC(device.getAddress());
							rc.disconnectDC();

							stopDiscover();
							SysgptCommand.sbFrist = true;
							dialogConfirm.dismiss();
							dialogConfirm = null;
							mAct.finish();
						}
					});
					btnUnpair.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v1) {
							// Unpair device
							if ((mPairedBluetoothDevicesArray != null)
									&& (mPairedBluetoothDevicesArray.size() > 0)) {
								BluetoothDevice device = selected;
								RemoteControl rc = RemoteControl.getInstance();
								// Disconnects only when the device being unpaired is the one
								// RemoteControl reports through getAddress.
								if (device.getAddress().equals(rc.getAddress())) {
									rc.disconnectDC();
								}

								// Bond removal is asynchronous, so the immediate updateDevice may
								// still list the device. The bond state broadcast schedules
								// another refresh 1 s later.
								unpairDevice(device);
								dialogConfirm.dismiss();
								dialogConfirm = null;

								((BtListActivity) mBTAct).updateDevice();
							}
						}
					});
					btnExit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v1) {
							dialogConfirm.dismiss();
							dialogConfirm = null;
						}
					});

					dialogConfirm.show();
				}
			});
			return convertView;
		}

		private class DeviceHolder {

			public TextView tvTitle;
		}
	}

	protected Dialog showCustomDialog(int bkResId) {

		Dialog customDialog = new Dialog(this);
		Window window = customDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// A default ColorDrawable draws nothing, so only the inflated layout is visible.
		window.setBackgroundDrawable(new ColorDrawable());
		// requestFeature must be called before any content is set, so this comes ahead of
		// setContentView.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater infalter = LayoutInflater.from(this);
		View mView = infalter.inflate(bkResId, null);
		customDialog.setContentView(mView);

		// Back presses and outside touches do not dismiss the dialog.
		customDialog.setCancelable(false);
		return customDialog;
	}

	private void initialMenu() {

		// Each menu button ends discoverable mode through stopDiscover before finishing or
		// switching activity.
		ImageButton btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopDiscover();
				Intent newAct = new Intent();
				newAct.setClass(BtListActivity.this, SetupActivity.class);
				startActivity(newAct);
				finish();
			}
		});

		ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopDiscover();
				finish();
			}
		});

		ImageButton btnInfo = (ImageButton) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopDiscover();
				Intent newAct = new Intent();
				newAct.setClass(BtListActivity.this, InfoActivity.class);
				startActivity(newAct);
				finish();
			}
		});

		ImageButton btnPower = (ImageButton) findViewById(R.id.btnPower);
		btnPower.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopDiscover();
				finish();
				// MainActivity.sbPowerOff is set only when GlobalParams.StartContext is non-null.
				if (GlobalParams.StartContext != null) {
					MainActivity.sbPowerOff = true;
				}
			}
		});

		// btnControl is looked up only in the phone layout; tablets skip it.
		if (!isTablet()) {
			ImageButton btnControl = (ImageButton) findViewById(R.id.btnControl);
			btnControl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					stopDiscover();
					// Records the back target in GlobalParams before finishing.
					GlobalParams.flagBackPage = GlobalParams.BackFlag.BACK_CONFIG;
					finish();
				}
			});
		}

	}

	private void resetViewChild()
	{
		// Size
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Display width and height go into GlobalParams, where the adapters' row scaling reads
		// them.
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		//noinspection deprecation
		GlobalParams.SCREEN_WIDTH  = display.getWidth();
		//noinspection deprecation
		GlobalParams.SCREEN_HEIGHT = display.getHeight();

		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.round(Math.sqrt(x+y)*10)/10.0;

		RelativeLayout rlMain = (RelativeLayout)findViewById(R.id.rlMain);
		// Scale view
		if (isTablet()){
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				new ViewAdjuster(2048,1536,
						GlobalParams.SCREEN_WIDTH , GlobalParams.SCREEN_HEIGHT, true).resetViewChild(this, rlMain);
			}else  {
				new ViewAdjuster(1536,2048,
						GlobalParams.SCREEN_WIDTH , GlobalParams.SCREEN_HEIGHT, true).resetViewChild(this, rlMain);
			}
		}else {
			new ViewAdjuster(640,960,
					GlobalParams.SCREEN_WIDTH , GlobalParams.SCREEN_HEIGHT, true).resetViewChild(this, rlMain);

		}
	}

}
