/*
 * Empty bodies for the listener callbacks, so subclasses override only the events they need.
 */
package com.lorritra.library.bluetooth;

import android.bluetooth.BluetoothDevice;

public class OnBluetoothActionAdapter implements OnBluetoothActionListener {

    /**
     * Called by BluetoothManage on its Handler thread with FAILED_TYPE_CONNECT when a connection
     * thread fails.
     */
    @Override
    public void onFailed(String deviceId, int type, String message) {
    }

    @Override
    public void onBluetoothStateChanged(int state) {
    }

    @Override
    public void onBluetoothDiscoveryChanged(int state) {
    }

    @Override
    public void onDeviceFound(String deviceId, BluetoothDevice device) {
    }

    @Override
    public void onDeviceStateChanged(String deviceId, int state) {
    }

    @Override
    public void onDeviceLost(String deviceId, BluetoothDevice device) {
    }

    @Override
    public void onMessageReceived(String deviceId, byte[] message) {
    }
}
