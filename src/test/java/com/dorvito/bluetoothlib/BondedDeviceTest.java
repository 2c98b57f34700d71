/*
 * Checks that getBondedDevice returns the same set the adapter reports as bonded, here the two
 * devices set on the shadow adapter. No config is needed.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;

import java.util.Set;

public class BondedDeviceTest extends BluetoothTestBase {

    @Test
    public void getBondedDeviceGivesTheAdaptersBondedDevices() {
        IBluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(), null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device(MAC_A), device(MAC_B)));

        assertEquals(Set.of(device(MAC_A), device(MAC_B)), bluetooth.getBondedDevice());
    }
}
