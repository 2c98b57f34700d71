package com.dorvito.bluetoothlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.UUID;

/**
 * Robolectric's shadows stand in for the adapter and the peers; the tests send the broadcasts that
 * Android would send. BluetoothDorvito registers its receiver only once in a JVM, so a test that
 * needs the broadcasts is the only test of its class (surefire forks a JVM per class).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BluetoothTestBase {

    protected static final String MAC_A = "00:11:22:33:44:0A";
    protected static final String MAC_B = "00:11:22:33:44:0B";
    protected static final String MAC_C = "00:11:22:33:44:0C";

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static BluetoothDevice device(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** The socket the shadow hands out now: the one the last connect made. */
    protected static BluetoothSocket socket(String mac) throws IOException {
        return device(mac).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    protected static Intent intent(String action, BluetoothDevice device) {
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    protected static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
