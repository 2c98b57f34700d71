/*
 * Checks enable, disable and isEnabled against the shadow adapter, and which adapter state
 * broadcasts the switch listener hears. ON and OFF are reported, but TURNING_OFF is not.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dorvito.bluetoothlib.config.BluetoothConfig;
import com.dorvito.bluetoothlib.listener.IBluetoothSwitchListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SwitchTest extends BluetoothTestBase {

    @Test
    public void enableAndDisableAreHeardByTheSwitchListener() {
        List<Integer> states = new ArrayList<>();
        IBluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(),
                new BluetoothConfig.Builder().setSwitchListener(states::add).build());

        assertTrue(bluetooth.enable());
        assertTrue(bluetooth.isEnabled());
        // This intermediate state is sent to show that it is left out of the listener's list.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // After disable, isEnabled gives false at once, before the OFF broadcast arrives.
        assertTrue(bluetooth.disable());
        assertFalse(bluetooth.isEnabled());
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));

        assertEquals(List.of(IBluetoothSwitchListener.STATE_ON, IBluetoothSwitchListener.STATE_OFF), states);
    }
}
