/*
 * Checks which ACL link broadcasts reach the connect listener. Each device is connected and then
 * disconnected in turn, and only the devices typed classic or dual show up, in order, as their
 * state plus address.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.dorvito.bluetoothlib.config.BluetoothConfig;
import com.dorvito.bluetoothlib.listener.IBluetoothConnectListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ConnectStateTest extends BluetoothTestBase {

    @Test
    public void classicAndDualLinksAreHeardAndLeLinksSkipped() {
        List<String> heard = new ArrayList<>();
        BluetoothDorvito.getInstance(app(), new BluetoothConfig.Builder()
                .setConnectListener((state, device) -> heard.add(state + " " + device.getAddress())).build());
        // The types decide the outcome: A is classic, B is dual, and C is LE only.
        shadowOf(device(MAC_A)).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device(MAC_B)).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowOf(device(MAC_C)).setType(BluetoothDevice.DEVICE_TYPE_LE);

        for (String mac : new String[]{MAC_A, MAC_B, MAC_C}) {
            broadcast(intent(BluetoothDevice.ACTION_ACL_CONNECTED, device(mac)));
            broadcast(intent(BluetoothDevice.ACTION_ACL_DISCONNECTED, device(mac)));
        }

        // There are four entries, connect and disconnect for A and then for B. MAC_C's two
        // broadcasts produce none.
        assertEquals(List.of(IBluetoothConnectListener.STATE_CONNECTED + " " + MAC_A, IBluetoothConnectListener.STATE_DISCONNECTED + " " + MAC_A,
                IBluetoothConnectListener.STATE_CONNECTED + " " + MAC_B, IBluetoothConnectListener.STATE_DISCONNECTED + " " + MAC_B), heard);
    }
}
