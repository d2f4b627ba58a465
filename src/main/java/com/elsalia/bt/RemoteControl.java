/*
 * Process-wide singleton that wraps a BTClient: it forwards scan, connect and write requests to it
 * and relays its callbacks to a RemoteListener. Each incoming read is trimmed to one packet by its
 * length byte, then handed on the UI thread to the SysgptCommand given through setCommand for
 * parsing. It also keeps the chosen device's name and address and stores a default device address
 * in shared preferences. init(Activity) must run before any method that uses mBT or mAct.
 */
package com.elsalia.bt;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.elsalia.function.SysgptSetup;

import java.util.ArrayList;
import java.util.Set;

public class RemoteControl extends ConnectControl{
    private ArrayList<BluetoothDevice> maDevice;
    private RemoteListener mListener;
    private String mDCAddress;
    private String mDCDeviceName;
    private BTClient mBT;
    private Activity mAct;

    private byte[] mbyCommand;

    private TextView mtxtDebug;

    private static RemoteControl sThis;

    public static RemoteControl getInstance() {
        if (sThis == null) {
            sThis = new RemoteControl();
        }
        return sThis;
    }

    private RemoteControl() {

    }
    /**
     * Each call builds a new BTClient and registers its receiver again, after releasing the
     * previous client.
     */
    public boolean init(Activity act) {
        if (act == null) {
            return false;
        }
        if (mBT != null) {
            mBT.release();
        }

        // The list of found devices starts empty again on each init.
        maDevice = new ArrayList<BluetoothDevice>();

        mAct = act;
        mBT = new BTClient(mAct, mBTListener);
        mBT.init();

        return true;

    }

    public void setDebug(TextView txtDebug){
        mtxtDebug = txtDebug;
    }

    public void setListener(RemoteListener listener){
        mListener = listener;
    }

    public void EnableBT(){
        mBT.Enable();
    }

    public void scanDC(boolean isEnable) {
        mBT.scanDevice(isEnable);
    }

    /**
     * Only bonded devices are searched, so an address not among them does nothing; a match blocks
     * the calling thread while BTClient tries each UUID.
     */
    public void connectDC(String addres){
        Set<BluetoothDevice> paringDevice = getPairDevice();

        for(BluetoothDevice device : paringDevice){
            if(device.getAddress().equals(addres)){
                mBT.connect(device);
                break;
            }
        }
    }

    public void connectUnPairDC(BluetoothDevice setCurDC) {
        // Unbonded devices are connected only when their name contains "DC"; a device whose name
        // is still null is skipped.
        if(setCurDC.getName() != null && setCurDC.getName().contains("DC")) {
            mBT.connect(setCurDC);
        }
    }

    public Set<BluetoothDevice> getPairDevice(){
        return mBT.getPairDevice();
    }

    @Override
    public void writeData(byte[] buf) {
        if (mtxtDebug != null) {
            showInMsg(buf);
        }

        mBT.write(buf);
    }

    public boolean isConnected(){
        return mBT.isConnected();
    }

    public void setDeviceName(String name){
        mDCDeviceName = name;
    }

    public void setAddress(String mac){
        mDCAddress = mac;
    }

    public String getDevieName(){
        return mDCDeviceName;
    }

    public String getAddress(){
        return mDCAddress;
    }

    public void setDefautDC(String mac){
        SharedPreferences settings = mAct.getSharedPreferences(SysgptSetup.PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("DefaultDC", mac);

        // commit() writes synchronously and returns whether it succeeded; that result is not used.
        editor.commit();
    }

    public String getDefaultDC(){
        String strDC;
        SharedPreferences settings = mAct.getSharedPreferences(SysgptSetup.PREFS_NAME, Activity.MODE_PRIVATE);

        strDC = settings.getString("DefaultDC", "");

        return strDC;
    }

    /**
     * Adapter from BTClient callbacks to the RemoteListener, each forwarded only when a listener
     * is set; write() does nothing.
     */
    private BTListener mBTListener = new BTListener() {
        @Override
        public void deviceConnect(String strMac) {
            if(mListener != null) {
                mListener.deviceConnect(strMac);
            }
        }

        @Override
        public void read(byte[] buf) {
            // buf holds the bytes of one read, which may hold more than the packet; buf[1] gives
            // the packet's length.
            if( buf.length < 2 ){
                return;
            }

            // only packets starting with one of the two sync bytes are accepted
            if ((buf[0] != 85) && (buf[0] != 51)) {
                return ;
            }

            // With a zero length byte the whole read is copied.
            if( buf[1] == 0 ){
                mbyCommand = new byte[buf.length];               // 有些訊號長度為 0
                System.arraycopy(buf, 0, mbyCommand, 0, mbyCommand.length);
            }
            else{
                // Example: a 7-byte read {85, 4, a, b, c, d, x} gives len 6, keeping the first six
                // bytes and dropping x; a length byte of 10 on that read gives 12, more than 7, so
                // it is dropped, and a negative byte such as -5 gives -3 and is dropped too.
                int len = buf[1] + 2;                       // 包含 BC_CMD_SYNC 和 length
                if (len < 0 || len > buf.length) return;

                mbyCommand = new byte[len];
                System.arraycopy(buf, 0, mbyCommand, 0, mbyCommand.length);
            }

            // mCommand must be set through setCommand before data arrives; parsing runs on the UI
            // thread, on this packet even if another arrives first.
            final byte[] byCommand = mbyCommand;
            mAct.runOnUiThread( new Runnable(){

                @Override
                public void run() {
                    mCommand.praserNotification(byCommand);

                }
            } );
        }

        @Override
        public void write(byte[] buf) {
        }

        @Override
        public void addDevice(BluetoothDevice device) {
            // Every broadcast is added, so a device found twice appears twice.
            maDevice.add(device);

            if(mListener != null){
                mListener.addDevice(device);
            }
        }

        @Override
        public void deviceConnectFalied() {
            if(mListener != null) {
                mListener.deviceConnectFalied();
            }
        }

        @Override
        public void Disconnected() {
            if(mListener != null) {
                mListener.Disconnected();
            }
        }

        @Override
        public void finishScanProcess() {
            if(mListener != null) {
                mListener.finishScanProcess();
            }
        }
    };

    /**
     * Each byte becomes two uppercase hex digits and the new line goes on top; for example {1, 10}
     * adds "010A" above the earlier text.
     */
    private void showInMsg(final byte []buf){
        mAct.runOnUiThread( new Runnable(){
            @Override
            public void run() {
                if( mtxtDebug == null || buf == null) {
                    return ;
                }

                String strMsg = "";

                for (int i=0; i < buf.length; i++) {
                    strMsg += String.format("%02X", buf[i]);
                }
                strMsg += "\r\n";

                strMsg += mtxtDebug.getText().toString();
                mtxtDebug.setText(strMsg);
            }
        });
    }

    public void disconnectDC(){
        mBT.disconnect();
    }
}
