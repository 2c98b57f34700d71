/*
 * Turns Android Bluetooth system broadcasts into Handler messages. onReceive reads the intent's
 * action and extras, picks one of the message codes, and bluetoothNotify posts it to the Handler
 * given at construction, with the remote device or null as Message.obj. It also answers pairing
 * requests by setting a PIN when auto-PIN is on. The PIN flags and map are written by setBondInfo
 * and clearBondInfo and read during ACTION_PAIRING_REQUEST. The receiver does not register itself,
 * so which actions arrive depends on the IntentFilter used by whoever registers it.
 */
package com.dorvito.bluetoothlib.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Map;

/**
* * @Description: 蓝牙广播接收器 用于接口回调
*/
public class BluetoothDorvitoReceiver extends BroadcastReceiver {


    /**
     * Message codes take the form 0xGGNN. For example 4097 = 0x1001 and 4098 = 0x1002 form the
     * switch group, while scan uses 0x11xx, bond 0x12xx and connect 0x13xx. They arrive as
     * Message.what.
     */
    //蓝牙开关监听消息
    public static final int BLUETOOTH_ON = 4097;
    public static final int BLUETOOTH_OFF = 4098;

    //蓝牙扫描监听消息
    public static final int BLUETOOTH_DISCOVERY_START = 4353;
    public static final int BLUETOOTH_FOUND = 4354;
    public static final int BLUETOOTH_DISCOVERY_FINISH = 4355;

    //蓝牙绑定监听消息
    public static final int BLUETOOTH_BOND_NONE = 4609;
    public static final int BLUETOOTH_BONDED = 4610;

    //蓝牙连接监听消息
    public static final int BLUETOOTH_CONNECTED = 4865;
    public static final int BLUETOOTH_DISCONNECTED = 4866;

    /**
     * 是否自动输入密码
     */
    private boolean mIsAutoPin = false;
    /**
     * 是否允许每个设备使用不同的密码
     */
    private boolean mIsMulti = false;
    /**
     * 密码（设备不在多设备密码Map中时使用）
     */
    private String mPinCode = null;
    /**
     * 多个设备使用不同密码时有效，key=蓝牙地址，value=密码
     */
    private Map<String,String> mPinMap = null;


    /**
     * 持有一个handler,用于最后的监听回调
     */
    private Handler mHandler;



    /**
     * The handler must be non-null, because bluetoothNotify dereferences it for every action that
     * sends a message.
     */
    public BluetoothDorvitoReceiver(Handler handler){
        mHandler = handler;
    }

    /**
     * 多个设备使用同一蓝牙密码
     * @param pin 密码
     */
    public void setBondInfo(String pin){
        // Turns on automatic PIN answering; while mIsMulti is false, every pairing request gets
        // this pin.
        mIsAutoPin = true;
        mPinCode = pin;
    }

    /**
     * 所有设备都有不同连接密码时使用
     * @param publicMap 设备地址与密码的Map
     */
    public void setBondInfo(Map<String,String> publicMap){
        // Turns on per-device PINs: a device whose address is a key in the map gets that value,
        // and any other device falls back to mPinCode.
        mIsAutoPin = true;
        mIsMulti = true;
        mPinMap = publicMap;
    }

    /**
     * Turns auto-PIN off, so pairing requests are neither aborted nor answered here; the map field
     * is replaced with the argument.
     */
    public void clearBondInfo(Map<String,String> publicMap){
        mIsAutoPin = false;
        mIsMulti = false;
        mPinMap = publicMap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // An intent with no action is ignored and sends no message.
        if (action == null) return;

        switch (action){
            case BluetoothAdapter.ACTION_STATE_CHANGED:

                // A missing extra defaults to STATE_OFF and is reported as off; the turning-on and
                // turning-off states match no case and send nothing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.STATE_OFF);
                switch (blueState){
                    case BluetoothAdapter.STATE_ON:
                        bluetoothNotify(BLUETOOTH_ON,null);
                        Log.i("BLUETOOTH_STATE","蓝牙打开");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothNotify(BLUETOOTH_OFF,null);
                        Log.i("BLUETOOTH_STATE","蓝牙关闭");
                        break;
                }
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                Log.i("BLUETOOTH_SCANNER","蓝牙扫描开始");
                bluetoothNotify(BLUETOOTH_DISCOVERY_START,null);
                break;

            case BluetoothDevice.ACTION_FOUND:
                // The device becomes Message.obj, so the handler side can read which device was
                // found.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                bluetoothNotify(BLUETOOTH_FOUND,device);
                Log.i("BLUETOOTH_SCANNER","扫描到蓝牙设备|NAME : " + device.getName() + "|ADDRESS : " + device.getAddress());
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                Log.i("BLUETOOTH_SCANNER","蓝牙扫描完成");
                bluetoothNotify(BLUETOOTH_DISCOVERY_FINISH,null);
                break;

            case BluetoothDevice.ACTION_PAIRING_REQUEST:
                Log.i("BLUETOOTH_BOND","收到蓝牙配对请求");
                // With auto-PIN off the request is left untouched and no message is sent for it.
                if (mIsAutoPin){
                    //取消广播传递行为有序广播有效
                    abortBroadcast();

                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String pin;
                    // With mIsMulti true and a map holding address A mapped to "1234", a request
                    // from A uses "1234". A request from any other address, or any request when
                    // mIsMulti is false or the map is null, uses mPinCode.
                    if (!mIsMulti||(mPinMap == null)||!mPinMap.keySet().contains(device.getAddress())){
                        pin = mPinCode;
                    } else {
                        pin = mPinMap.get(device.getAddress());
                    }
                    // String.getBytes() encodes the PIN with the platform default charset before
                    // handing it to setPin.
                    device.setPin(pin.getBytes());
                }
                break;

            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                // A missing extra defaults to BOND_NONE. BOND_BONDING is only logged, so listeners
                // see just the none and bonded outcomes.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,BluetoothDevice.BOND_NONE);
                switch (bondState){
                    case BluetoothDevice.BOND_NONE:
                        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        bluetoothNotify(BLUETOOTH_BOND_NONE,device);
                        Log.i("BLUETOOTH_BOND","蓝牙未绑定");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.i("BLUETOOTH_BOND","蓝牙绑定中");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        bluetoothNotify(BLUETOOTH_BONDED,device);
                        Log.i("BLUETOOTH_BOND","蓝牙已绑定");
                        break;
                }
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // Low-energy devices are skipped, so only classic and dual-mode connections
                // produce a message.
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //低功耗蓝牙设备不通知
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE){
                    break;
                }
                bluetoothNotify(BLUETOOTH_CONNECTED,device);
                Log.i("BLUETOOTH_CONNECT","蓝牙已连接");
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Uses the same LE filter as the connect case, so an LE device produces neither
                // connect nor disconnect messages.
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE){
                    break;
                }
                bluetoothNotify(BLUETOOTH_DISCONNECTED,device);
                Log.i("BLUETOOTH_CONNECT","蓝牙断开");
                break;
        }

    }



    /**
     * 通知监听者
     * @param action 广播消息类型
     * @param device 对端设备
     */
    private void bluetoothNotify(int action, BluetoothDevice device) {

        // obtainMessage(what, obj) puts the code in Message.what and the device in Message.obj.
        // sendMessage queues it, so handling runs on the Handler's Looper thread after onReceive
        // returns.
        Message message = mHandler.obtainMessage(action,device);
        mHandler.sendMessage(message);

    }

}
