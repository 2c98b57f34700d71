/*
 * Checks that createBond and removeBond both succeed and that the bond listener hears only settled
 * states. The test sends the three state-change broadcasts by hand, as Android would, and they
 * yield BONDED and then NONE, while BONDING is left out.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.dorvito.bluetoothlib.config.BluetoothConfig;
import com.dorvito.bluetoothlib.listener.IBluetoothBondListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BondTest extends BluetoothTestBase {

    @Test
    public void createAndRemoveBondAreHeardByTheBondListener() throws Exception {
        List<Integer> states = new ArrayList<>();
        IBluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(),
                new BluetoothConfig.Builder().setBondListener((state, device) -> states.add(state)).build());
        // Makes the shadow's createBond report success, so createBond(MAC_A) can return true.
        shadowOf(device(MAC_A)).setCreatedBond(true);

        assertTrue(bluetooth.createBond(MAC_A));
        // BONDING is sent but does not appear in the expected list.
        broadcast(intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device(MAC_A)).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING));
        broadcast(intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device(MAC_A)).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertTrue(bluetooth.removeBond(MAC_A));
        // removeBond has already cleared the bond in the shadow, but the NONE broadcast below
        // still has to be sent by hand.
        assertEquals(BluetoothDevice.BOND_NONE, device(MAC_A).getBondState());
        broadcast(intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device(MAC_A)).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));

        assertEquals(List.of(IBluetoothBondListener.STATE_BONDED, IBluetoothBondListener.STATE_NONE), states);
    }
}
