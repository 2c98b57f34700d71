/*
 * Discovery callbacks: start and finish state changes, each found device, and the final set of
 * devices.
 */
package com.dorvito.bluetoothlib.listener;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
* * @Description: 蓝牙扫描状态监听器
*/
public interface IBluetoothScanListener {

    int STATE_DISCOVERY_STARTED = 1;

    int STATE_DISCOVERY_FINISHED = 2;

    void scanState(int state);

    void findDevice(BluetoothDevice device);

    void scanFinished(Set<BluetoothDevice> devices);

}
