/*
 * Wraps the platform BluetoothAdapter to switch the radio, scan, pair, and open RFCOMM sockets,
 * and to send strings and poll for replies over them. The config given to getInstance picks one of
 * two modes. Single-device mode uses one static socket and its cached streams. Multi-device mode
 * uses a MAC-to-socket map, and send and receive pick their socket by mode. One static broadcast
 * receiver, registered when the singleton is built, posts state messages to a main-looper Handler;
 * it filters found devices by the configured names or addresses and forwards events to the
 * config's listeners.
 */
package com.dorvito.bluetoothlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorvito.RetResult;
import com.dorvito.bluetoothlib.config.BluetoothConfig;
import com.dorvito.bluetoothlib.listener.IBluetoothBondListener;
import com.dorvito.bluetoothlib.listener.IBluetoothConnectListener;
import com.dorvito.bluetoothlib.listener.IBluetoothScanListener;
import com.dorvito.bluetoothlib.listener.IBluetoothSwitchListener;
import com.dorvito.bluetoothlib.receiver.BluetoothDorvitoReceiver;
import com.dorvito.bluetoothlib.untils.ClsUtils;
import com.dorvito.utils.DataConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Socket, config, listeners, buffer size and timeout are static, so every instance shares them,
 * including those from the public constructor; only the adapter, the MAC-to-socket map and the two
 * streams belong to one instance.
 */
public class BluetoothDorvito implements IBluetoothDorvito {


    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single-device socket; in multi-device mode send, receive and cancelConnect also
     * overwrite it with whichever cached socket they used.
     */
    private static BluetoothSocket mSocket = null;
    /**
     * Set by a successful single-device connect and reassigned by multi-device send and receive;
     * single-device send and receive treat null as not connected.
     */
    private OutputStream mOutputStream = null;
    private InputStream mInputStream = null;
    /**
     * MAC to socket for multi-device mode; a MAC stays here from its first connect attempt until
     * cancelConnect removes it, whether or not its socket is connected.
     */
    private Map<String, BluetoothSocket> mConnectCache;

    /**
     * Devices that pass the found-device filter during the current scan; the HashSet drops repeats
     * of an equal device.
     */
    private static Set<BluetoothDevice> mDeviceSet = new HashSet<>();
    private static BluetoothDorvitoReceiver mBluetoothReceiver;
    private static Context mContext;
    private static BluetoothConfig mConfig;
    /**
     * Defaults of a 4096-byte buffer and a 10000 ms reply timeout, replaced from the config on
     * every getInstance call.
     */
    private static int BUFFER_LENGTH = 4096;
    private static int BLUETOOTH_TIME_OUT = 10000;

    private static IBluetoothSwitchListener mSwitchListener;
    private static IBluetoothScanListener mScanListener;
    private static IBluetoothBondListener mBondListener;
    private static IBluetoothConnectListener mConnectListener;

    /**
     * Reads mContext and mBluetoothReceiver through registerReceiverM, so it must run only after
     * getInstance has set both.
     */
    private BluetoothDorvito() {
        Log.e("TAG", "CREATE--------------------------------------------------------");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectCache = new HashMap<>();

        //注册广播接收者
        registerReceiverM();
    }

    /**
     * Holder class: INSTANCE is built the first time getInstance reads it, after the static fields
     * the constructor needs have been assigned.
     */
    private static class SingletonInstance{
        private static BluetoothDorvito INSTANCE=new BluetoothDorvito();
    }

    /**
     * Every call replaces the static config, limits and listeners, even after the singleton
     * exists, so the latest config applies to all callers; a null config falls back to the
     * builder's defaults.
     */
    public static BluetoothDorvito getInstance(Context context, BluetoothConfig config){
        // The application context is kept, so a static field holds no Activity.
        mContext = context.getApplicationContext();
        mConfig = (config == null) ? new BluetoothConfig.Builder().build() : config;
        // Registration happens only when the instance is constructed, so the receiver is created
        // once; later calls clear its PIN settings and set them from the new config.
        if (mBluetoothReceiver == null) {
            mBluetoothReceiver = new BluetoothDorvitoReceiver(mHandler);
        }
        // Clearing first drops PINs from an earlier config; with auto-PIN on, the single PIN code
        // is set, and in multi-device mode the PIN collection is set after it.
        mBluetoothReceiver.clearBondInfo(null);
        if(mConfig.isInputPINAuto()){
            mBluetoothReceiver.setBondInfo( mConfig.getPinCode());
        }
        if(mConfig.isInputPINAuto() &&  mConfig.isConnectMultiDevice()){
            mBluetoothReceiver.setBondInfo(mConfig.getPinCollection());
        }
        BUFFER_LENGTH = mConfig.getRecMaxLength();
        BLUETOOTH_TIME_OUT = mConfig.getRecOutTime();
        mSwitchListener = mConfig.getSwitchListener();
        mScanListener = mConfig.getScanListener();
        mBondListener = mConfig.getBondListener();
        mConnectListener = mConfig.getConnectListener();
        // The first access here loads SingletonInstance and runs the private constructor, which is
        // why the context and receiver above must already be set.
        return SingletonInstance.INSTANCE;
    }


    /**
     * Takes the context and config as getInstance does; the receiver is registered by the
     * singleton that getInstance builds, so it is registered once.
     */
    public BluetoothDorvito(Context context, BluetoothConfig config) {
        // This object gets its own adapter reference and an empty connection map but shares every
        // static field with the singleton.
        Log.e("TAG", "CREATE--------------------------------------------------------");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectCache = new HashMap<>();

        //注册广播接收者
        getInstance(context, config);
    }

    @Override
    public boolean enable() {
        return mBluetoothAdapter.enable();
    }

    @Override
    public boolean disable() {
        return mBluetoothAdapter.disable();
    }

    @Override
    public boolean isEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    @Override
    public boolean startDiscovery() {
        // A running scan is cancelled first, so a call made during a scan restarts it; the start
        // message then clears mDeviceSet.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        return mBluetoothAdapter.startDiscovery();
    }

    @Override
    public boolean cancelDiscovery() {
        return mBluetoothAdapter.cancelDiscovery();
    }


    @Override
    public Set<BluetoothDevice> getBondedDevice() {
        return mBluetoothAdapter.getBondedDevices();
    }

    @Override
    public boolean createBond(String mac) {
        // getRemoteDevice throws IllegalArgumentException for a malformed MAC; createBond only
        // starts pairing, and the outcome arrives later as a bond message to the Handler.
        return mBluetoothAdapter.getRemoteDevice(mac).createBond();
    }

    @Override
    public boolean removeBond(String mac) throws Exception {
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);
        // Passes the device and its runtime class to ClsUtils; any exception it throws reaches the
        // caller.
        return ClsUtils.removeBond(bluetoothDevice.getClass(), bluetoothDevice);
    }

    @Override
    public boolean connect(String mac) {
        // Socket connect blocks until it succeeds or fails, so this whole method does too; all
        // three branches create sockets with the same service UUID.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        // Multi-device mode keeps one socket per MAC. A cached socket that is not connected is
        // closed and replaced by a new one, since a socket cannot connect again after a failed
        // connect; one that is already connected is reported as success without I/O.
        if (mConfig.isConnectMultiDevice()) {
            if (mConnectCache.keySet().contains(mac)) {
                BluetoothSocket socket = mConnectCache.get(mac);
                if (!socket.isConnected()) {
                    try {
                        socket.close();
                        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        mConnectCache.put(mac, socket);
                        socket.connect();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                // The socket is cached before connect, so after a failed connect the MAC stays
                // cached and the next call retries on a new socket.
                mConnectCache.put(mac, socket);
                socket.connect();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                // Single-device mode holds one link: any previous socket is closed, whatever MAC
                // it used, and the thread pauses 200 ms before the new socket is created.
                if (mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                    Thread.sleep(200);
                }
                mSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                mSocket.connect();
                // The streams are cached here, only after connect succeeds, for send and receive
                // to use.
                mOutputStream = mSocket.getOutputStream();
                mInputStream = mSocket.getInputStream();
                return true;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public boolean cancelConnect(String mac) {
        // In multi-device mode the socket is taken out of the map, so the MAC is forgotten even if
        // close fails; in single-device mode the mac argument is not used and the one static
        // socket is closed.
        if (mConfig.isConnectMultiDevice()) {
            mSocket = mConnectCache.remove(mac);
        }
        // Nothing is connected for this MAC, or in single-device mode at all.
        if (mSocket == null) {
            return false;
        }
        try {
            mSocket.close();
            mSocket = null;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public RetResult send(String data) {
        RetResult retResult = new RetResult();
        // Multi-device mode sends without a MAC only when exactly one socket is cached; for
        // example, with two cached MACs this returns COMM_ERR with code -1 and nothing is written.
        if (mConfig.isConnectMultiDevice() && mConnectCache.size() != 1) {
            retResult.setErrorInfo(RetResult.ERR_TYPE.COMM_ERR, -1, "已设定支持多设备长连接,连接设备不等于1,请更换发送方法或建立连接", null);
            return retResult;
        }
        // In single-device mode the streams exist only after a connect has succeeded.
        if (!mConfig.isConnectMultiDevice() && mOutputStream == null) {
            retResult.setErrorInfo(RetResult.ERR_TYPE.COMM_ERR, -1, "此设备未连接,请先连接设备", null);
            return retResult;
        }

        try {
            if (mConfig.isConnectMultiDevice()) {
                // With exactly one entry, the first element of the values array is that entry's
                // socket.
                mSocket = (BluetoothSocket) mConnectCache.values().toArray()[0];
                mOutputStream = mSocket.getOutputStream();
            }
            // The string is converted by DataConvert.toBytes and written in one call; on success
            // retResult comes back without any setErrorInfo call.
            mOutputStream.write(DataConvert.toBytes(data));
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures are reported as BLUETOOTH_ERROR with code 0, unlike the COMM_ERR with
            // code -1 used when a precondition fails.
            retResult.setErrorInfo(RetResult.ERR_TYPE.BLUETOOTH_ERROR, 0, "", null);
        }

        return retResult;
    }

    @Override
    public RetResult send(String data, String mac) {
        RetResult retResult = new RetResult();
        if (!mConfig.isConnectMultiDevice()) {
            retResult.setErrorInfo(RetResult.ERR_TYPE.COMM_ERR, -1, "不支持多连接,请更换发送方法", null);
            return retResult;
        }

        // Only the MAC's presence in the map is checked, not whether its socket is connected.
        if (!mConnectCache.keySet().contains(mac)) {
            retResult.setErrorInfo(RetResult.ERR_TYPE.COMM_ERR, -1, "此设备未连接,请先连接设备", null);
            return retResult;
        }

        try {
            mSocket = mConnectCache.get(mac);
            mOutputStream = mSocket.getOutputStream();
            mOutputStream.write(DataConvert.toBytes(data));
        } catch (IOException e) {
            e.printStackTrace();
            retResult.setErrorInfo(RetResult.ERR_TYPE.BLUETOOTH_ERROR, 0, "", null);
        }

        return retResult;
    }

    @Override
    public RetResult receive() {
        RetResult retResult = new RetResult();
        if (mConfig.isConnectMultiDevice() && mConnectCache.size() != 1) {
            retResult.setErrorInfo(RetResult.ERR_TYPE.COMM_ERR, -1, "已设定支持多设备长连接,连接设备不等于1,请更换接收方法或建立连接", null);
            return retResult;
        }
        if (!mConfig.isConnectMultiDevice() && mInputStream == null) {
            retResult.setErrorInfo(RetResult.ERR_TYPE.COMM_ERR, -1, "此设备未连接,请先连接设备", null);
            return retResult;
        }

        // Bytes of the buffer not filled by read stay as zeros; like receive(mac), the trailing
        // zero pairs are stripped from the hex text below.
        byte[] data = new byte[BUFFER_LENGTH];
        try {
            if (mConfig.isConnectMultiDevice()) {
                mSocket = (BluetoothSocket) mConnectCache.values().toArray()[0];
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();
            }
            // Polls about every 300 ms: with the default 10000 ms timeout, count is 10000 / 300 =
            // 33 rounds, about 9.9 s; a timeout below 300 gives 0, which is raised to one round.
            int count = BLUETOOTH_TIME_OUT / 300;
            if (count <= 0) {
                count = 1;
            }
            while (count > 0) {
                // available() only reports bytes already buffered, so this check does not wait;
                // once any byte is there, read drains what has arrived.
                if (mInputStream.available() > 0) {
                    read(BUFFER_LENGTH, data);
                    // The reply is stored under the key BLUETOOTH_REV_DATA as hex text with
                    // trailing "00" runs removed, so received zero bytes at the end disappear as
                    // well.
                    retResult.setData("BLUETOOTH_REV_DATA", DataConvert.toHexString(data).replaceAll("(00)+$", ""));
                    return retResult;
                } else {
                    // Each empty round writes the single byte 0xFE to the device before sleeping;
                    // if every round is empty the loop ends and retResult is returned with neither
                    // data nor error set.
                    mOutputStream.write(new byte[]{(byte) 0xFE});
                    Thread.sleep(300);
                    count--;
                }
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            retResult.setErrorInfo(RetResult.ERR_TYPE.BLUETOOTH_ERROR, 0, "", null);
        }
        return retResult;
    }

    @Override
    public RetResult receive(String mac) {
        RetResult retResult = new RetResult();
        // Works like receive() but reads from the socket cached under mac; single-device mode is
        // refused with COMM_ERR.
        if (!mConfig.isConnectMultiDevice()) {
            retResult.setErrorInfo(RetResult.ERR_TYPE.COMM_ERR, -1, "不支持多连接,请更换发送方法", null);
            return retResult;
        }

        if (!mConnectCache.keySet().contains(mac)) {
            retResult.setErrorInfo(RetResult.ERR_TYPE.COMM_ERR, -1, "此设备未连接,请先连接设备", null);
            return retResult;
        }

        byte[] data = new byte[BUFFER_LENGTH];
        try {
            mSocket = mConnectCache.get(mac);
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
            // Same polling budget as receive(): BLUETOOTH_TIME_OUT / 300 rounds, at least one.
            int count = BLUETOOTH_TIME_OUT / 300;
            if (count <= 0) {
                count = 1;
            }
            while (count > 0) {
                if (mInputStream.available() > 0) {
                    read(BUFFER_LENGTH, data);
                    retResult.setData("BLUETOOTH_REV_DATA", DataConvert.toHexString(data).replaceAll("(00)+$", ""));
                    return retResult;
                } else {
                    mOutputStream.write(new byte[]{(byte) 0xFE});
                    Thread.sleep(300);
                    count--;
                }
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            retResult.setErrorInfo(RetResult.ERR_TYPE.BLUETOOTH_ERROR, 0, "", null);
        }
        return retResult;
    }

    /**
     * Copies what is currently buffered in mInputStream into data, capped at data.length; reads go
     * through recData, are gathered in temp, and only the gathered prefix of data is overwritten.
     */
    private void read(int maxLength, byte[] data) {
        byte[] temp = new byte[BUFFER_LENGTH];
        int hadReadLength = 0;
        byte[] recData = new byte[maxLength];
        int readLength;
        try {
            // keeps draining the stream; bytes beyond data.length are dropped
            while (mInputStream.available() > 0) {
                // Example with a 4096-byte buffer: reads of 3000 then 2000 bytes copy 3000, then
                // 1096 to reach 4096, and later reads copy nothing; the loop stops as soon as
                // nothing is buffered, so bytes arriving after that stay in the stream for the
                // next receive.
                readLength = mInputStream.read(recData);
                if (hadReadLength + readLength < data.length) {
                    System.arraycopy(recData, 0, temp, hadReadLength, readLength);
                    hadReadLength += readLength;
                } else {
                    System.arraycopy(recData, 0, temp, hadReadLength, data.length - hadReadLength);
                    hadReadLength += (data.length - hadReadLength);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O error data is left untouched, so the caller keeps the zeros it allocated.
            return;
        }
        System.arraycopy(temp, 0, data, 0, hadReadLength);
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters the static receiver from the stored application context when the garbage
        // collector finalizes this instance.
        unregisterReceiverM();
    }

    private void registerReceiverM() {
        // Subscribes the one receiver to adapter state, discovery, found-device, pairing-request,
        // bond-state and ACL link events.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Registered on the application context stored by getInstance.
        mContext.registerReceiver(mBluetoothReceiver, mIntentFilter);
        Log.e("TAG", "-------------------------------------");
    }

    private void unregisterReceiverM() {
        mContext.unregisterReceiver(mBluetoothReceiver);
    }

    // receives the state messages posted by BluetoothDorvitoReceiver
    private static Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Bound to the main looper, so every listener callback runs on the main thread;
            // messages with any other what value fall to default and are ignored.
            switch (msg.what) {
                case BluetoothDorvitoReceiver.BLUETOOTH_ON:
                    if (mSwitchListener != null) {
                        mSwitchListener.switchState(IBluetoothSwitchListener.STATE_ON);
                    }
                    break;

                case BluetoothDorvitoReceiver.BLUETOOTH_OFF:
                    if (mSwitchListener != null) {
                        mSwitchListener.switchState(IBluetoothSwitchListener.STATE_OFF);
                    }
                    break;

                case BluetoothDorvitoReceiver.BLUETOOTH_DISCOVERY_START:
                    // Clearing at scan start makes the set hold only the current scan's matches.
                    mDeviceSet.clear();
                    if (mScanListener != null) {
                        mScanListener.scanState(IBluetoothScanListener.STATE_DISCOVERY_STARTED);
                    }
                    break;

                case BluetoothDorvitoReceiver.BLUETOOTH_FOUND:
                    BluetoothDevice device = (BluetoothDevice)msg.obj;
                    // A device is kept if neither filter list has entries, or its name is in a
                    // non-empty name list, or its address is in a non-empty address list; for
                    // example, with names {A} and addresses {X}, a device named B at X passes
                    // through the address branch.
                    boolean names = mConfig.getDeviceNames() != null && mConfig.getDeviceNames().size() !=0;
                    boolean address = mConfig.getDeviceAddress() != null && mConfig.getDeviceAddress().size() !=0;
                    if(!names && !address){
                        mDeviceSet.add(device);
                        if (mScanListener != null) {
                            mScanListener.findDevice(device);
                        }
                    }else if(names && mConfig.getDeviceNames().contains(device.getName())){
                        mDeviceSet.add(device);
                        if (mScanListener != null) {
                            mScanListener.findDevice(device);
                        }
                    }else if(address && mConfig.getDeviceAddress().contains(device.getAddress())){
                        mDeviceSet.add(device);
                        if (mScanListener != null) {
                            mScanListener.findDevice(device);
                        }
                    }
                    break;

                case BluetoothDorvitoReceiver.BLUETOOTH_DISCOVERY_FINISH:
                    if (mScanListener != null) {
                        mScanListener.scanState(IBluetoothScanListener.STATE_DISCOVERY_FINISHED);
                        // scanFinished receives the shared static set itself, which the next
                        // discovery start clears.
                        mScanListener.scanFinished(mDeviceSet);
                    }
                    break;

                case BluetoothDorvitoReceiver.BLUETOOTH_BOND_NONE:
                    // Bond and connect messages carry the device in msg.obj and pass it on with
                    // the matching state constant.
                    if(mBondListener != null){
                        mBondListener.bondState(IBluetoothBondListener.STATE_NONE, (BluetoothDevice) msg.obj);
                    }
                    break;

                case BluetoothDorvitoReceiver.BLUETOOTH_BONDED:
                    if(mBondListener != null){
                        mBondListener.bondState(IBluetoothBondListener.STATE_BONDED, (BluetoothDevice) msg.obj);
                    }
                    break;

                case BluetoothDorvitoReceiver.BLUETOOTH_CONNECTED:
                    if(mConnectListener != null){
                        mConnectListener.connectState(IBluetoothConnectListener.STATE_CONNECTED, (BluetoothDevice) msg.obj);
                    }
                    break;

                case BluetoothDorvitoReceiver.BLUETOOTH_DISCONNECTED:
                    if(mConnectListener != null){
                        mConnectListener.connectState(IBluetoothConnectListener.STATE_DISCONNECTED, (BluetoothDevice) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
