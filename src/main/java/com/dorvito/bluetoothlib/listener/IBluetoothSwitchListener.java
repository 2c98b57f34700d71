package com.dorvito.bluetoothlib.listener;

/**
* * @Description: 蓝牙开关监听器
*/
public interface IBluetoothSwitchListener {

    /**
     * Local codes 1 and 2, not BluetoothAdapter.STATE_ON or STATE_OFF values.
     */
    int STATE_ON = 1;

    int STATE_OFF = 2;

    /**
     * 蓝牙开关状态回调
     * @param state 1开 2关
     */
    void switchState(int state);

}
