/*
 * Drives connect, send, receive and cancelConnect against Robolectric's shadow sockets in
 * single-device and multi-device modes. Each test gets the singleton with its own config and
 * connects through a helper that captures the socket that connect used. It then checks the bytes
 * written to the socket's output sink and the hex strings read back under the receive key. The
 * error cases check that calls without a usable connection, or with a MAC in single-device mode,
 * report COMM_ERR.
 */
package com.dorvito.bluetoothlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.dorvito.RetResult;
import com.dorvito.bluetoothlib.config.BluetoothConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;

/**
 * Each test closes what it connects: the singleton keeps its connections for the whole JVM.
 */
public class ConnectSendReceiveTest extends BluetoothTestBase {

    /**
     * Key under which a receive result carries the received bytes as a hex string; it is absent
     * when nothing arrived.
     */
    private static final String KEY = "BLUETOOTH_REV_DATA";

    /**
     * Hands getInstance a multi-device config, switching the shared instance to keep one
     * connection per MAC.
     */
    private static IBluetoothDorvito multiDevice() {
        return BluetoothDorvito.getInstance(app(), new BluetoothConfig.Builder().setConnectMultiDevice(true).build());
    }

    /** Connects, and has the shadow hand the next connect a socket of its own. */
    private static BluetoothSocket connect(IBluetoothDorvito bluetooth, String mac) throws IOException {
        assertTrue(bluetooth.connect(mac));
        // This must run before the reset. The shadow hands out the socket the last connect made,
        // so calling it after the reset would give a different socket from the one connect used.
        BluetoothSocket socket = socket(mac);
        ShadowBluetoothDevice.reset();
        return socket;
    }

    private static byte[] sent(BluetoothSocket socket) throws IOException {
        // Drains everything written so far, so each call returns only the bytes sent since the
        // previous call.
        return shadowOf(socket).getOutputStreamSink().readNBytes(shadowOf(socket).getOutputStreamSink().available());
    }

    private static void peerSends(BluetoothSocket socket, int... bytes) throws IOException {
        for (int b : bytes) {
            // Bytes queued here are what the library finds on the socket's input stream when it
            // receives.
            shadowOf(socket).getInputStreamFeeder().write(b);
        }
    }

    @Test
    public void singleDeviceModeKeepsOneConnection() throws IOException {
        IBluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(), null);
        BluetoothSocket socketA = connect(bluetooth, MAC_A);
        assertTrue(socketA.isConnected());

        BluetoothSocket socketB = connect(bluetooth, MAC_B);
        // Connecting B closes A, because single-device mode keeps at most one socket open.
        assertFalse(socketA.isConnected());
        assertTrue(bluetooth.cancelConnect(MAC_B));
        assertFalse(socketB.isConnected());
    }

    @Test
    public void multiDeviceModeKeepsAConnectionPerMac() throws IOException {
        IBluetoothDorvito bluetooth = multiDevice();
        BluetoothSocket socketA = connect(bluetooth, MAC_A);
        BluetoothSocket socketB = connect(bluetooth, MAC_B);
        // Connecting a MAC that is already connected still returns true.
        assertTrue(bluetooth.connect(MAC_A));

        assertTrue(bluetooth.cancelConnect(MAC_A));
        assertFalse(socketA.isConnected());
        assertTrue(socketB.isConnected());
        assertTrue(bluetooth.cancelConnect(MAC_B));
        assertFalse(socketB.isConnected());
    }

    @Test
    public void sendAndReceiveInSingleDeviceMode() throws IOException {
        IBluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(), new BluetoothConfig.Builder().setRecMaxLength(8).build());
        BluetoothSocket socket = connect(bluetooth, MAC_A);

        // Mixed-case hex is accepted: "A1b2C3" goes out as 0xA1, 0xB2, 0xC3. A null error type
        // means the send succeeded.
        assertNull(bluetooth.send("A1b2C3").getErrType());
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3}, sent(socket));
        peerSends(socket, 0x10, 0x20, 0x00, 0x30);
        // The zero byte in the middle is kept in the hex string.
        assertEquals("10200030", bluetooth.receive().getData(KEY));
        // bytes beyond the receive length are dropped
        peerSends(socket, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // With a limit of 8, the nine bytes 01 to 09 yield only 01 to 08.
        assertEquals("0102030405060708", bluetooth.receive().getData(KEY));
        assertTrue(bluetooth.cancelConnect(MAC_A));
    }

    @Test
    public void sendAndReceiveInMultiDeviceMode() throws IOException {
        IBluetoothDorvito bluetooth = multiDevice();
        BluetoothSocket socketA = connect(bluetooth, MAC_A);
        BluetoothSocket socketB = connect(bluetooth, MAC_B);

        assertNull(bluetooth.send("0B", MAC_B).getErrType());
        // Only B's socket saw the byte, and A's sink stays empty.
        assertArrayEquals(new byte[]{0x0B}, sent(socketB));
        assertEquals(0, sent(socketA).length);
        peerSends(socketA, 0x0A, 0x00);
        // The trailing zero byte is not in the expected string, unlike the interior zero in the
        // single-device test.
        assertEquals("0A", bluetooth.receive(MAC_A).getData(KEY));

        // with one connection left, the calls without a MAC use it
        assertTrue(bluetooth.cancelConnect(MAC_B));
        // In multi-device mode with exactly one connection left, send without a MAC reaches socket
        // A.
        assertNull(bluetooth.send("AA").getErrType());
        assertArrayEquals(new byte[]{(byte) 0xAA}, sent(socketA));
        peerSends(socketA, 0x55);
        assertEquals("55", bluetooth.receive().getData(KEY));
        assertTrue(bluetooth.cancelConnect(MAC_A));
    }

    @Test
    public void multiDeviceConnectCanBeRetriedAfterAFailure() throws IOException {
        IBluetoothDorvito bluetooth = multiDevice();
        // Closing the socket the shadow will hand out makes the next connect fail.
        socket(MAC_A).close();
        assertFalse(bluetooth.connect(MAC_A));
        // Gives the retry a new socket of its own.
        ShadowBluetoothDevice.reset();

        assertTrue(connect(bluetooth, MAC_A).isConnected());
        assertTrue(bluetooth.cancelConnect(MAC_A));
    }

    @Test
    public void callsInTheWrongModeOrWithoutAConnectionGiveCommErr() {
        IBluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(), null);
        // Single-device mode rejects the calls that take a MAC.
        assertEquals(RetResult.ERR_TYPE.COMM_ERR, bluetooth.send("01", MAC_A).getErrType());
        assertEquals(RetResult.ERR_TYPE.COMM_ERR, bluetooth.receive(MAC_A).getErrType());
        // a new instance has never connected
        bluetooth = new BluetoothDorvito(app(), null);
        assertEquals(RetResult.ERR_TYPE.COMM_ERR, bluetooth.send("01").getErrType());
        assertEquals(RetResult.ERR_TYPE.COMM_ERR, bluetooth.receive().getErrType());
        // cancelConnect gives false when there is no connection to close.
        assertFalse(bluetooth.cancelConnect(MAC_A));

        bluetooth = multiDevice();
        // In multi-device mode with no connection, calls fail both with and without a MAC.
        assertEquals(RetResult.ERR_TYPE.COMM_ERR, bluetooth.send("01").getErrType());
        assertEquals(RetResult.ERR_TYPE.COMM_ERR, bluetooth.receive().getErrType());
        assertEquals(RetResult.ERR_TYPE.COMM_ERR, bluetooth.send("01", MAC_A).getErrType());
        assertEquals(RetResult.ERR_TYPE.COMM_ERR, bluetooth.receive(MAC_A).getErrType());
        assertFalse(bluetooth.cancelConnect(MAC_A));
    }

    @Test
    public void receiveWithoutDataPollsUntilTheTimeout() throws IOException {
        IBluetoothDorvito bluetooth = BluetoothDorvito.getInstance(app(), new BluetoothConfig.Builder().setRecOutTime(600).build());
        BluetoothSocket socket = connect(bluetooth, MAC_A);

        // With nothing from the peer, receive ends with neither an error nor data once the
        // configured timeout of 600 has passed.
        RetResult result = bluetooth.receive();
        assertNull(result.getErrType());
        assertNull(result.getData(KEY));
        // During that wait, two 0xFE bytes were written to the socket.
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xFE}, sent(socket));
        assertTrue(bluetooth.cancelConnect(MAC_A));
    }
}
