/*
 * Checks an unfiltered scan from start to end. startDiscovery and cancelDiscovery succeed, and the
 * scan listener hears the started and finished states, every found broadcast and the set of
 * distinct devices at the end. ScanRecorder records what the listener hears and is also used by
 * the filter test.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dorvito.bluetoothlib.config.BluetoothConfig;
import com.dorvito.bluetoothlib.listener.IBluetoothScanListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanTest extends BluetoothTestBase {

    /** Records what the scan listener hears, in order. */
    static class ScanRecorder implements IBluetoothScanListener {
        final List<Integer> mStates = new ArrayList<>();
        final List<BluetoothDevice> mFound = new ArrayList<>();
        /**
         * Null until scanFinished is called. It then holds a copy, so the test checks the set as
         * it was when it was passed.
         */
        Set<BluetoothDevice> mFinished;

        @Override
        public void scanState(int state) {
            mStates.add(state);
        }

        @Override
        public void findDevice(BluetoothDevice device) {
            mFound.add(device);
        }

        @Override
        public void scanFinished(Set<BluetoothDevice> devices) {
            mFinished = new HashSet<>(devices);
        }
    }

    @Test
    public void scanWithoutFilterReportsEveryDevice() {
        ScanRecorder recorder = new ScanRecorder();
        IBluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(),
                new BluetoothConfig.Builder().setScanListener(recorder).build());

        assertTrue(bluetooth.startDiscovery());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        broadcast(intent(BluetoothDevice.ACTION_FOUND, device(MAC_A)));
        broadcast(intent(BluetoothDevice.ACTION_FOUND, device(MAC_B)));
        // MAC_A is found a second time: it is reported again, but the finished set holds it only
        // once.
        broadcast(intent(BluetoothDevice.ACTION_FOUND, device(MAC_A)));
        assertTrue(bluetooth.cancelDiscovery());
        // The finished state comes only from this broadcast, which the test sends by hand after
        // cancelDiscovery.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        assertEquals(List.of(IBluetoothScanListener.STATE_DISCOVERY_STARTED, IBluetoothScanListener.STATE_DISCOVERY_FINISHED), recorder.mStates);
        assertEquals(List.of(device(MAC_A), device(MAC_B), device(MAC_A)), recorder.mFound);
        assertEquals(Set.of(device(MAC_A), device(MAC_B)), recorder.mFinished);
    }
}
