/*
 * Checks the scan filters: with both a name list and an address list set, a device found during
 * discovery is reported if it matches either one.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dorvito.bluetoothlib.config.BluetoothConfig;

import org.junit.Test;

import java.util.List;
import java.util.Set;

public class ScanFilterTest extends BluetoothTestBase {

    @Test
    public void aDevicePassesByNameOrByAddress() {
        ScanTest.ScanRecorder recorder = new ScanTest.ScanRecorder();
        BluetoothDorvito.getInstance(app(), new BluetoothConfig.Builder().setScanListener(recorder)
                .setDeviceNames(List.of("Printer")).setDeviceAddress(List.of(MAC_B)).build());
        // A passes by name, B by address, and C by neither.
        shadowOf(device(MAC_A)).setName("Printer");
        shadowOf(device(MAC_B)).setName("Other");
        shadowOf(device(MAC_C)).setName("Other");

        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (String mac : new String[]{MAC_A, MAC_B, MAC_C}) {
            broadcast(intent(BluetoothDevice.ACTION_FOUND, device(mac)));
        }
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        // C is missing from both the per-device reports and the finished set, so the filter
        // applies to each.
        assertEquals(List.of(device(MAC_A), device(MAC_B)), recorder.mFound);
        assertEquals(Set.of(device(MAC_A), device(MAC_B)), recorder.mFinished);
    }
}
