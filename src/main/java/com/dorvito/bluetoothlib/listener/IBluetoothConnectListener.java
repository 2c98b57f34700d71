/*
 * Callback reporting a device's connection state as STATE_CONNECTED or STATE_DISCONNECTED.
 */
package com.dorvito.bluetoothlib.listener;

import android.bluetooth.BluetoothDevice;

/**
* * @Description: 蓝牙连接状态监听器
*/
public interface IBluetoothConnectListener {

    int STATE_CONNECTED = 1;

    int STATE_DISCONNECTED = 2;

    void connectState(int state, BluetoothDevice device);

}
