/*
 * Holds the options a Bluetooth layer reads: PIN handling, auto-connect and multi-device flags,
 * allowed device names and addresses, receive timeout and buffer length, and four state listeners.
 * Instances can only be made through the nested Builder, because the constructor is private. Each
 * Builder setter stores one value and returns the builder for chaining, and build() copies every
 * builder field into a fresh config through applyConfig. A built config has only getters, but its
 * lists, map and listeners are the same objects the caller passed in, so later changes to them
 * show through.
 */
package com.dorvito.bluetoothlib.config;

import com.dorvito.bluetoothlib.listener.IBluetoothBondListener;
import com.dorvito.bluetoothlib.listener.IBluetoothConnectListener;
import com.dorvito.bluetoothlib.listener.IBluetoothScanListener;
import com.dorvito.bluetoothlib.listener.IBluetoothSwitchListener;

import java.util.List;
import java.util.Map;

/**
 * * @Description: 蓝牙配置信息封装
 */
public class BluetoothConfig {


	//密码设置方式（是否自动输入密码）
	private boolean isInputPINAuto = false;
	//是否支持自动连接
	private boolean isConnectAuto = false;
	//是否创建多连接
	private boolean isConnectMultiDevice = false;
	//支持连接的设备名称
	private List<String> mDeviceNames = null;
	//允许连接的蓝牙地址
	private List<String> mDeviceAddress = null;

	//接收超时时间
	private int mRecOutTime = 10*1000;

	//接收缓冲区最大长度
	private int mRecMaxLength = 4095;


	//连接密码 (只配置一个密码时使用)
	private String mPinCode = "8260";
	//以设备地址为key，对应可以连接的设备密码Map
	private Map<String,String> mPinCollection = null;

	//蓝牙开关的监听器
	private IBluetoothSwitchListener mSwitchListener = null;
	//蓝牙扫描的监听器
	private IBluetoothScanListener mScanListener = null;
	//绑定状态监听器
	private IBluetoothBondListener mBondListener = null;
	//连接状态监听器
	private IBluetoothConnectListener mConnectListener = null;


	/**
	 * Private so that every instance comes from Builder.build(), which overwrites all of these
	 * field initializers.
	 */
	private BluetoothConfig(){

	}

	public boolean isInputPINAuto() {
		return isInputPINAuto;
	}

	public boolean isConnectAuto() {
		return isConnectAuto;
	}

	public boolean isConnectMultiDevice() {
		return isConnectMultiDevice;
	}

	/**
	 * Returns null unless setDeviceNames was called with a list.
	 */
	public List<String> getDeviceNames() {
		return mDeviceNames;
	}

	public List<String> getDeviceAddress() {
		return mDeviceAddress;
	}

	public int getRecOutTime() {
		return mRecOutTime;
	}

	public int getRecMaxLength() {
		return mRecMaxLength;
	}

	public String getPinCode() {
		return mPinCode;
	}

	/**
	 * Returns null unless setPinCollection was called; the map is the caller's own object, not a
	 * copy.
	 */
	public Map<String, String> getPinCollection() {
		return mPinCollection;
	}

	public IBluetoothSwitchListener getSwitchListener() {
		return mSwitchListener;
	}

	public IBluetoothScanListener getScanListener() {
		return mScanListener;
	}

	public IBluetoothBondListener getBondListener() {
		return mBondListener;
	}

	public IBluetoothConnectListener getConnectListener() {
		return mConnectListener;
	}

	/**
	 * These defaults are the ones that take effect, since applyConfig overwrites every config
	 * field; changing a default only on BluetoothConfig's own fields has no effect on built
	 * instances.
	 */
	public static class Builder{


		private boolean isInputPINAuto = false;
		private boolean isConnectAuto = false;
		private boolean isConnectMultiDevice = false;
		private List<String> mDeviceNames = null;
		private List<String> mDeviceAddress = null;
		private int mRecOutTime = 10*1000;
		private int mRecMaxLength = 4095;
		private String mPinCode = "8260";
		private Map<String,String> mPinCollection = null;
		private IBluetoothSwitchListener mSwitchListener = null;
		private IBluetoothScanListener mScanListener = null;
		private IBluetoothBondListener mBondListener = null;
		private IBluetoothConnectListener mConnectListener = null;

		public Builder setInputPINAuto(boolean supportInputPINAuto) {
			isInputPINAuto = supportInputPINAuto;
			return this;
		}

		public Builder setConnectAuto(boolean connectAuto) {
			isConnectAuto = connectAuto;
			return this;
		}

		public Builder setConnectMultiDevice(boolean supportConnectMultiDevice) {
			isConnectMultiDevice = supportConnectMultiDevice;
			return this;
		}

		public Builder setDeviceNames(List<String> deviceNames) {
			mDeviceNames = deviceNames;
			return this;
		}

		public Builder setDeviceAddress(List<String> deviceAddress) {
			mDeviceAddress = deviceAddress;
			return this;
		}

		/**
		 * No range check is made, so zero or negative values are stored as given.
		 */
		public Builder setRecOutTime(int recOutTime) {
			mRecOutTime = recOutTime;
			return this;
		}

		/**
		 * Stored without validation; any int, including zero or negative, reaches the config.
		 */
		public Builder setRecMaxLength(int recMaxLength) {
			mRecMaxLength = recMaxLength;
			return this;
		}

		/**
		 * Null is accepted and stored as is.
		 */
		public Builder setPinCode(String pinCode) {
			mPinCode = pinCode;
			return this;
		}

		/**
		 * The map reference is kept, not copied; entries added to it after build() are visible
		 * through getPinCollection().
		 */
		public Builder setPinCollection(Map<String, String> pinCollection) {
			mPinCollection = pinCollection;
			return this;
		}

		public Builder setSwitchListener(IBluetoothSwitchListener switchListener) {
			mSwitchListener = switchListener;
			return this;
		}

		public Builder setScanListener(IBluetoothScanListener scanListener) {
			mScanListener = scanListener;
			return this;
		}

		public Builder setBondListener(IBluetoothBondListener bondListener) {
			mBondListener = bondListener;
			return this;
		}

		public Builder setConnectListener(IBluetoothConnectListener connectListener) {
			mConnectListener = connectListener;
			return this;
		}

		/**
		 * Each call returns a new config, so one builder can produce several; changing the builder
		 * afterwards does not affect configs already built.
		 */
		public BluetoothConfig build(){

			BluetoothConfig config = new BluetoothConfig();
			this.applyConfig(config);
			return config;

		}

		/**
		 * Every field must be copied here; a field added to both classes but left out of this
		 * method keeps the config's own initializer value.
		 */
		private void applyConfig(BluetoothConfig config) {
			config.isInputPINAuto = this.isInputPINAuto;
			config.isConnectAuto = this.isConnectAuto;
			config.isConnectMultiDevice = this.isConnectMultiDevice;

			config.mDeviceNames = this.mDeviceNames;
			config.mDeviceAddress = this.mDeviceAddress;
			config.mRecOutTime = this.mRecOutTime;
			config.mRecMaxLength = this.mRecMaxLength;
			config.mPinCode = this.mPinCode;
			config.mPinCollection = this.mPinCollection;

			config.mSwitchListener = this.mSwitchListener;
			config.mScanListener = this.mScanListener;
			config.mBondListener = this.mBondListener;
			config.mConnectListener = this.mConnectListener;
		}


	}
}
