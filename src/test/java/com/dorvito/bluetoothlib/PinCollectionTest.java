/*
 * Checks how the PIN is chosen in multi-device mode with automatic PIN entry. MAC_A, which is
 * listed in the PIN map, is answered with 1234, while MAC_B falls back to the single PIN 0000.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;

import com.dorvito.bluetoothlib.config.BluetoothConfig;

import org.junit.Test;

import java.util.Map;

public class PinCollectionTest extends BluetoothTestBase {

    @Test
    public void inMultiDeviceModeTheAddressPinWinsElseTheSinglePin() {
        BluetoothDorvito.getInstance(app(), new BluetoothConfig.Builder().setInputPINAuto(true).setConnectMultiDevice(true)
                .setPinCode("0000").setPinCollection(Map.of(MAC_A, "1234")).build());

        assertEquals("1234", PinTest.pinAnswered(MAC_A));
        assertEquals("0000", PinTest.pinAnswered(MAC_B));
    }
}
