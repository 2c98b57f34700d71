/*
 * Callback reporting a device's bond state as one of two constants.
 */
package com.dorvito.bluetoothlib.listener;

import android.bluetooth.BluetoothDevice;

/**
* * @Description: 蓝牙绑定状态监听器
*/
public interface IBluetoothBondListener {

    int STATE_NONE = 1;

    int STATE_BONDED = 2;

    void bondState(int state, BluetoothDevice device);

}
