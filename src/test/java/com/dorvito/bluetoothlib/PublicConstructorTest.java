/*
 * Checks that building BluetoothDorvito with its public constructor, without getInstance, is
 * enough to apply the config and register the receiver. An adapter STATE_ON broadcast then reaches
 * the switch listener.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dorvito.bluetoothlib.config.BluetoothConfig;
import com.dorvito.bluetoothlib.listener.IBluetoothSwitchListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PublicConstructorTest extends BluetoothTestBase {

    @Test
    public void theConstructorAloneTakesTheConfigAndRegistersTheReceiver() {
        List<Integer> states = new ArrayList<>();
        new BluetoothDorvito(app(), new BluetoothConfig.Builder().setSwitchListener(states::add).build());

        // No enable call is made; the broadcast alone triggers the listener.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(List.of(IBluetoothSwitchListener.STATE_ON), states);
    }
}
