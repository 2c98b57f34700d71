/*
 * Checks automatic PIN entry: a pairing request for MAC_A is answered with the configured PIN.
 * After a second getInstance with another PIN, the answer follows the new config.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dorvito.bluetoothlib.config.BluetoothConfig;

import org.junit.Test;

public class PinTest extends BluetoothTestBase {

    /** Android sends the pairing request as an ordered broadcast. */
    static String pinAnswered(String mac) {
        // Idling the main looper right after the broadcast lets the receiver run before the PIN is
        // read.
        app().sendOrderedBroadcast(intent(BluetoothDevice.ACTION_PAIRING_REQUEST, device(mac)), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads back the PIN the library set on the shadow device in answer to the request.
        return new String(shadowOf(device(mac)).getPin());
    }

    @Test
    public void aPairingRequestIsAnsweredWithTheSinglePin() {
        BluetoothDorvito.getInstance(app(), new BluetoothConfig.Builder().setInputPINAuto(true).setPinCode("0000").build());

        assertEquals("0000", pinAnswered(MAC_A));

        // a later getInstance brings its own PIN
        BluetoothDorvito.getInstance(app(), new BluetoothConfig.Builder().setInputPINAuto(true).setPinCode("1111").build());
        assertEquals("1111", pinAnswered(MAC_A));
    }
}
