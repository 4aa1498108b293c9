package com.lorritra.library.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Events of BluetoothManage, delivered on its handler's thread. Devices are keyed by MAC address.
 */
public interface OnBluetoothActionListener {

    void onFailed(String deviceId, int type, String message);

    void onBluetoothStateChanged(int state);

    void onBluetoothDiscoveryChanged(int state);

    void onDeviceFound(String deviceId, BluetoothDevice device);

    void onDeviceStateChanged(String deviceId, int state);

    void onDeviceLost(String deviceId, BluetoothDevice device);

    void onMessageReceived(String deviceId, byte[] message);
}
