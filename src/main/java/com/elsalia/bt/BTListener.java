/*
 * Callbacks from BTClient: bytes written and read, devices found, scan end, connect success or
 * failure, dropped link.
 */
package com.elsalia.bt;

import android.bluetooth.BluetoothDevice;

public interface BTListener {
    public void write(byte[] buf);
    public void read(byte[] buf);
    public void addDevice(BluetoothDevice device);
    public void finishScanProcess();
    public void deviceConnect(String strMac);
    public void deviceConnectFalied();
    public void Disconnected();
}
