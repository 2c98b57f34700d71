/*
 * Checks that getInstance with a null config registers BluetoothDorvitoReceiver as the first
 * receiver for each of the eight adapter and device actions listed. It also checks that a second
 * getInstance returns the same instance.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dorvito.bluetoothlib.receiver.BluetoothDorvitoReceiver;

import org.junit.Test;

public class StartTest extends BluetoothTestBase {

    @Test
    public void getInstanceWithNullConfigRegistersTheReceiver() {
        BluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(), null);

        for (String action : new String[]{BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.ACTION_DISCOVERY_STARTED,
                BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothDevice.ACTION_PAIRING_REQUEST,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED}) {
            // The action name is used as the failure message, so a failure names the registration
            // that is missing.
            assertTrue(action, shadowOf(app()).getReceiversForIntent(new Intent(action)).get(0) instanceof BluetoothDorvitoReceiver);
        }
        assertSame(bluetooth, BluetoothDorvito.getInstance(app(), null));
    }
}
