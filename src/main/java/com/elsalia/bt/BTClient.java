/*
 * Runs a classic Bluetooth RFCOMM client: it discovers devices through a broadcast receiver,
 * connects by trying up to three service UUIDs in turn, then reads and writes on a background
 * thread. connect() starts a ConnectThread per UUID and waits on this object's monitor. On success
 * that thread calls connected(), which starts a ConnectedThread, but the link only counts as up
 * once that thread reads the text "Connected" and sets mbConnected. Other incoming bytes, found
 * devices, scan end, connect outcome and disconnection all go to the BTListener. mState gates
 * write(), and start(), stop() and disconnect() close the socket of each thread they cancel and
 * reset it to STATE_NONE.
 */
package com.elsalia.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class BTClient {

    public static final int STATE_NONE = 0;                                                 // This is where we're doing nothing
    public static final int STATE_LISTEN = 1;                                               // listening for incoming connections
    public static final int STATE_CONNECTING = 2;                                           // Initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;                                            // is connected to a remote

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    private static final String TAG = "BTClient";
    /**
     * Switches the debug logging in start() and stop() only; the other log calls ignore it.
     */
    private static final boolean D = true;

    /**
     * Request code passed to startActivityForResult in Enable_(), so the Activity's
     * onActivityResult can tell this request apart.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Service record UUIDs that ConnectThread.init maps from indexes 0 to 3; connect() uses one
     * per attempt.
     */
    private static final UUID BT_ANDROID1 = UUID.fromString("00000000-FFFF-0001-EEEE-1234567890AB");
    private static final UUID BT_ANDROID2 = UUID.fromString("00000000-FFFF-0002-EEEE-1234567890AB");
    private static final UUID BT_ANDROID3 = UUID.fromString("00000000-FFFF-0003-EEEE-1234567890AB");
    private static final UUID BT_ANDROID4 = UUID.fromString("00000000-FFFF-0004-EEEE-1234567890AB");
    /**
     * Number of passes in connect(), so only the first three UUIDs are ever tried.
     */
    private static final int MAXCLIENT = 3;

    private ConnectedThread mConnectedThread;
    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private BTListener mListener;
    /**
     * Set by the read thread when the handshake text arrives, polled by connect() and
     * isConnected(), and cleared by DisConnect() and disconnect(); volatile so those threads see
     * each other's writes.
     */
    private volatile boolean mbConnected = false;

    /**
     * Read and written under this object's lock; this class only ever assigns STATE_NONE or
     * STATE_CONNECTED.
     */
    private int mState;
    private Activity mAct;

    /**
     * Returns null on a device without a Bluetooth adapter, so callers must check before
     * iterating.
     */
    public Set<BluetoothDevice> getPairDevice() {
        if (mAdapter == null) {
            return null;
        }

        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        return  pairedDevices;
    }

    public BTClient(Context context, BTListener listener) {
        // The cast means a Context that is not an Activity throws ClassCastException here.
        mAct = (Activity) context;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mListener = listener;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * mbConnected is not touched here; closing the socket makes the read thread's read fail, and
     * its catch clears the flag through DisConnect().
     */
    public synchronized void start() {
        if (D) Log.d(TAG, "start");

        if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}

        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
        mState = STATE_NONE;
    }

    /**
     * Blocks the caller. Each UUID takes up to 6 seconds, so 18 seconds when all three fail,
     * because both waits poll every 100 ms; each wait lets go of this object's lock, so the other
     * methods, and a stop that cancels the pending connect, still get through.
     */
    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);

        long TIMEOUT;
        long lSendTime;
        int errCount = 0;

        // Each pass builds a fresh ConnectThread for the next UUID and leaves the loop on the
        // first completed handshake.
        for (int i=0; i<MAXCLIENT; i++) {
            mConnectThread = new ConnectThread(device);
            // A socket that cannot be created counts as one failure and moves straight on, with no
            // waiting.
            if (!mConnectThread.init(i)) {mConnectThread = null; errCount++; continue;}
            mConnectThread.start();

            // First wait, up to 5 s, lasts until the connect thread ends, whether the socket
            // connected or threw; stop() may null mConnectThread meanwhile.
            TIMEOUT = 5000;
            lSendTime = 0;

            while (mConnectThread != null && mConnectThread.mbRunning) {
                if (lSendTime >= TIMEOUT) {
                    break;
                }
                try
                {
                    wait(100);
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
                lSendTime+=100;
            }

            // the wait for the handshake continues from the time already spent connecting
            TIMEOUT = 6000;

            while (!mbConnected) {
                if (lSendTime >= TIMEOUT) {
                    break;
                }
                // lSendTime steps by 100 from 0, so this logs once a second: at 1000, 2000 and so
                // on.
                if (lSendTime % 1000 == 0) {
                    Log.d(TAG, "wait dc connected: " + device);
                }
                try
                {
                    wait(100);
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
                lSendTime+=100;
            }

            if (mbConnected == false) {
                // A stop() meanwhile has already closed and dropped the thread.
                if (mConnectThread != null) mConnectThread.cancel();
                mConnectThread = null;
                mState = STATE_NONE;
                errCount++;
            } else {
                // Success is reported on the calling thread, while the all-failed case below goes
                // to the UI thread.
                if (mListener != null) {
                    mListener.deviceConnect(device.getAddress());
                }
                break;
            }
        }

        // Example: the first socket cannot be created (errCount 1), the second and third time out
        // (2, 3), so errCount equals MAXCLIENT and deviceConnectFalied() is posted.
        if (errCount == MAXCLIENT) {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.deviceConnectFalied();
                }
            });
        }
    }

    /**
     * Called from ConnectThread, it blocks on this object's lock until connect() releases it in a
     * wait(100). After it, write() works, though isConnected() stays false until the handshake.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Log.d(TAG, "connected");

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        mState = STATE_CONNECTED;
    }

    public synchronized void stop() {
        if (D) Log.d(TAG, "stop");

        if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}

        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
        mState = STATE_NONE;
    }

    /**
     * The thread reference is taken under the lock and the write runs outside it; writes before
     * connected() are dropped, and a write racing stop() hits a closed socket and is only logged.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        if (r != null) {
            r.write(out);
        }
    }

    /**
     * Swallows any exception from Enable_(), for example when no adapter exists.
     */
    public void Enable() {
        try {
            Enable_();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Enable_() throws Exception{
        if (isEmulator(mAct) == true) {
            return;
        }

        // When the adapter is already on nothing happens; otherwise the system asks the user and
        // this returns without waiting for the answer.
        if (!mAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mAct.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    public void scanDevice(boolean bEnable) {
        try {
            scanDevice_(bEnable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scanDevice_(boolean bEnable) throws Exception{
        if (bEnable) {
            // A running discovery is cancelled first, so each enable call starts a fresh scan.
            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }
            mAdapter.startDiscovery();
        } else {
            mAdapter.cancelDiscovery();
        }
    }

    /**
     * Must run before scanning, or neither found devices nor the end of discovery reach the
     * listener. Each call registers the receiver again; release() unregisters it.
     */
    public void init() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mAct.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mAct.registerReceiver(mReceiver, filter);

    }

    /**
     * Ends the link and unregisters the receiver, so this client no longer holds its Activity.
     */
    public void release() {
        disconnect();
        try {
            mAct.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // The Activity was destroyed, which already unregistered it.
        }
    }

    /**
     * Forwards each found device and the end of discovery to mListener, which is called here
     * without a null check.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                mListener.addDevice(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mListener.finishScanProcess();
            }
        }
    };

    /**
     * Makes one connection attempt on its own thread; mbRunning tells connect() when the attempt
     * is over, either way.
     */
    private class ConnectThread extends Thread {
        private BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        private boolean mbRunning = false;

        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        /**
         * Sets mbRunning before start() so the first poll in connect() already sees the thread as
         * running. Indexes above 3 give a null UUID. Returns false when the socket cannot be
         * made, and the thread must then not start.
         */
        public boolean init(int i) {
            UUID uuid = null;

            switch (i) {
                case 0 : uuid = BT_ANDROID1; break;
                case 1 : uuid = BT_ANDROID2; break;
                case 2 : uuid = BT_ANDROID3; break;
                case 3 : uuid = BT_ANDROID4; break;
                default : uuid = null; break;
            }

            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            mbRunning = true;

            return true;
        }

        @Override
        public void run() {
            Log.i(TAG, "BEGIN mConnectThread");
            setName("ConnectThread");

            // A running discovery slows socket connects, so it is stopped first.
            mAdapter.cancelDiscovery();

            try {
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "socket exception", e);
                connectionFailed(mmDevice);
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() socket during connection failure", e2);
                }
                mbRunning = false;
                return;
            }

            // connected() waits for BTClient's lock, which connect() frees during wait(100);
            // mbRunning turns false only after it returns, so the first wait in connect() ends
            // with the ConnectedThread already started.
            connected(mmSocket, mmDevice);
            mbRunning = false;
        }

        /**
         * Closing the socket also aborts a connect() still blocked in run().
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * The check runs later on the UI thread, so if disconnect() has cleared the flag by then,
     * Disconnected() is not called.
     */
    private void DisConnect(){
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mbConnected) {
                    if (mListener != null) {
                        mListener.Disconnected();
                    }
                    mbConnected = false;
                }
            }
        });
    }

    /**
     * Owns the connected socket: run() reads until the socket fails or is closed, while write()
     * runs on the caller's thread.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            Log.d(TAG, "create ConnectedThread");
            mmSocket = socket;
            InputStream tmpIn   = null;
            OutputStream tmpOut = null;

            try {
                tmpIn  = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }

            mmInStream  = tmpIn;
            mmOutStream = tmpOut;
        }

        @Override
        public void run() {
            int bytes;
            String strName;
            Log.i(TAG, "BEGIN mConnectedThread");
            // Each read gets at most 1024 bytes, and one read may hold part of a message or
            // several.
            byte[] buffer = new byte[1024];

            while (true) {
                try {
                    bytes   = mmInStream.read(buffer);
                    strName = new String (buffer,0,bytes);

                    // The handshake must arrive as one read of exactly the nine bytes of
                    // "Connected"; joined to other data it goes to the listener as ordinary bytes.
                    if(strName.equals("Connected")){
                        mbConnected = true;
                    } else {
                        // The listener gets a copy of just the bytes read.
                        if (mListener != null) {
                            mListener.read(Arrays.copyOf(buffer, bytes));
                        }
                    }
                } catch (IOException e) {
                    // Any read failure, including a close by cancel(), ends the loop after closing
                    // the socket.
                    try {
                        mmSocket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    Log.e(TAG, "disconnected", e);

                    // Only a link that completed the handshake reports a disconnect.
                    if (mbConnected) {
                        DisConnect();
                    }

                    break;
                }
            }
        }

        /**
         * The listener sees the buffer only after a successful write; failures are only logged.
         */
        public void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                if (mListener != null) {
                    mListener.write(buffer);
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * True only from the handshake until a disconnect clears it.
     */
    public boolean isConnected() {
        return mbConnected;
    }

    private void connectionFailed(BluetoothDevice device) {
    }

    public boolean isEmulator(Context context) {
        return false;
    }

    /**
     * Unlike stop(), any ConnectThread is left alone. Clearing mbConnected here races the read
     * thread's check, so Disconnected() may or may not follow, depending on which runs first.
     */
    public synchronized void disconnect() {
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mbConnected = false;
        mState = STATE_NONE;
    }
}
