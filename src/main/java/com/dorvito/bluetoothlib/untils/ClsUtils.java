package com.dorvito.bluetoothlib.untils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * * @Description: 通过反射调用BluetoothDevice的隐藏方法
 */
public class ClsUtils {

    /**
     * 取消配对
     * @param btClass   BluetoothDevice的类
     * @param btDevice  蓝牙设备
     * @return removeBond的返回值
     */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(btDevice);
    }
}
