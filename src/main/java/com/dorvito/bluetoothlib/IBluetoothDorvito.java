package com.dorvito.bluetoothlib;

import android.bluetooth.BluetoothDevice;

import com.dorvito.RetResult;

import java.util.Set;

/**
 * Every method takes the MAC as a string. In BluetoothDorvito, the send and receive variants
 * without a MAC need single-device mode, or multi-device mode with exactly one cached connection.
 * The variants that take a MAC work only in multi-device mode.
 */
public interface IBluetoothDorvito {
    /**
     * 功能  开启蓝牙功能
     * @return 是否执行成功
     * */
    boolean enable();

    /**
     * 功能  关闭蓝牙功能
     * @return 是否执行成功
     * */
    boolean disable();

    /**
     * 功能  检测当前蓝牙是否开启
     * @return 是否打开
     * */
    boolean isEnabled();

    /**
     * 功能  扫描周边蓝牙设备
     * @return 是否执行成功
     * */
    boolean startDiscovery();

    /**
     * 功能  停止扫描周边蓝牙设备
     * @return 是否执行成功
     * */
    boolean cancelDiscovery();

    /**
     * 功能  获取已配对的蓝牙设备
     * @return 配对的设备
     * */
    Set<BluetoothDevice> getBondedDevice();

    /**
     * 功能  配对指定MAC的蓝牙设备
     * @param mac 蓝牙设备MAC地址
     * @return 是否配对成功
     * */
    boolean createBond(String mac);

    /**
     * 功能  取消配对指定MAC的蓝牙设备
     * @param mac 蓝牙设备MAC地址
     * @return 是否取消配对成功
     * */
    boolean removeBond(String mac) throws Exception;

    /**
     * 功能  连接指定MAC的蓝牙设备
     * @param mac 蓝牙设备MAC地址
     * @return 是否连接成功
     * */
    boolean connect(String mac);

    /**
     * 功能  取消连接指定MAC的蓝牙设备
     * @param mac 蓝牙设备MAC地址
     * @return 是否取消连接成功
     * */
    boolean cancelConnect(String mac);

    /**
     * 功能  发送字符串数据
     * @param data 程序需要发送的数据
     * @return 发送返回结果
     * */
    RetResult send(String data);

    /**
     * 功能  发送信息到连接的设备
     * @param data      程序要发送的数据
     * @param mac       蓝牙设备MAC地址
     * @return 发送返回结果
     * */
    RetResult send(String data, String mac);

    /**
     * 功能  接收字符串数据
     * @return 接收返回结果
     * */
    RetResult receive();

    /**
     * 功能  接收连接的设备消息
     * @param mac       蓝牙设备MAC地址
     * @return 接收返回结果
     * */
    RetResult receive(String mac);
}
