/*
 * Callbacks RemoteControl forwards: found devices, scan end, connect outcome, disconnection.
 */
package com.elsalia.bt;

import android.bluetooth.BluetoothDevice;

public interface RemoteListener {
    public void addDevice(BluetoothDevice device);
    public void finishScanProcess();
    public void deviceConnect(String message);
    public void deviceConnectFalied();
    public void Disconnected();
}
