/*
 * Exercises the static BluetoothManage API against Robolectric's adapter and devices. listen()
 * gives each test a fresh socket, registers the manager's receiver and adds a Recorder. The tests
 * then drive the shadow adapter and send the radio's broadcasts by hand through radio(). Recorder
 * turns every listener callback into a line of text, and got() polls until a given line appears,
 * so checks hold even when a callback comes later. RfcommDevice makes every connect use the socket
 * from listen(), whose shadow feeds the bytes the manager reads or raises the connect error.
 * BluetoothManage keeps its state statically, so stop() clears the listener, filter, auto-connect
 * ids and state after each test.
 */
package com.lorritra.library.bluetooth;

import static com.fenridex.retailer.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * BluetoothManage against Robolectric's Bluetooth adapter and devices, the radio's broadcasts
 * sent as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothManageTest.RfcommDevice.class)
public class BluetoothManageTest {

    /**
     * The device end of the RFCOMM channel that BluetoothManage opens.
     */
    @Implements(BluetoothDevice.class)
    public static class RfcommDevice extends ShadowBluetoothDevice {
        /**
         * This one socket is shared by all devices and replaced before each test, so a socket
         * closed or made to fail in one test is not reused in the next.
         */
        static BluetoothSocket socket;

        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) {
            return socket;
        }
    }

    /**
     * The events a caller gets, as text.
     */
    static class Recorder extends OnBluetoothActionAdapter {
        /**
         * Synchronized because callbacks may be added while got() reads the list from the test.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onFailed(String deviceId, int type, String message) {
            // The type is the number passed in, for example FAILED_TYPE_CONNECT in the
            // failed-connect test.
            events.add("failed " + deviceId + " " + type + " " + message);
        }

        @Override
        public void onBluetoothStateChanged(int state) {
            events.add("state " + state);
        }

        @Override
        public void onBluetoothDiscoveryChanged(int state) {
            events.add("discovery " + state);
        }

        @Override
        public void onDeviceFound(String deviceId, BluetoothDevice device) {
            events.add("found " + deviceId);
        }

        @Override
        public void onDeviceStateChanged(String deviceId, int state) {
            events.add("device " + deviceId + " " + state);
        }

        @Override
        public void onMessageReceived(String deviceId, byte[] message) {
            // The bytes are turned into text with the platform charset; the reading used here is
            // ASCII digits.
            events.add("message " + deviceId + " " + new String(message));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Recorder recorder = new Recorder();

    @Before
    public void listen() {
        // The socket is set before the receiver and listener are registered, so every connect in
        // the test gets it.
        RfcommDevice.socket = Shadow.newInstanceOf(BluetoothSocket.class);
        BluetoothManage.registerReceiver(app);
        BluetoothManage.addOnBluetoothActionListener(recorder);
    }

    @After
    public void stop() {
        // Undoes listen(). The filter and auto-connect ids are static too, so a filter left from
        // one test would keep devices out of the next.
        BluetoothManage.removeOnBluetoothActionListener(recorder);
        BluetoothManage.setDeviceFilter(null);
        BluetoothManage.getAutoConnectDeviceIds().clear();
        BluetoothManage.dispose();
    }

    /**
     * Sends the broadcast the system would; a null device leaves out EXTRA_DEVICE, as in the
     * adapter-wide discovery actions.
     */
    private void radio(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        if (device != null)
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        app.sendBroadcast(intent);
    }

    /**
     * Returns the adapter's device for this address with the given name and bond state;
     * setCreatedBond(true) sets what the shadow reports when bonding is asked for.
     */
    private BluetoothDevice device(String address, String name, int bond) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bond);
        shadowOf(device).setCreatedBond(true);
        return device;
    }

    /**
     * Returns false if the event never shows up within await's limit; callers assert the result.
     */
    private boolean got(String event) {
        return await(() -> recorder.events.contains(event));
    }

    @Test
    public void searchConnectReceiveAndDisconnect() throws Exception {
        BluetoothManage.openBluetooth();
        assertTrue(BluetoothManage.isBluetoothOpened());
        assertEquals(BluetoothManage.STATE_ON, BluetoothManage.getBluetoothState());

        // searchDevices lists the bonded printer at once, before any discovery broadcast, and puts
        // discovery in the started state.
        BluetoothDevice printer = device("00:11:22:33:44:55", "SCAN-PRINTER", BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothManage.searchDevices();
        assertEquals(BluetoothManage.DISCOVERY_STARTED, BluetoothManage.getBluetoothDiscovery());
        assertEquals(Arrays.asList("00:11:22:33:44:55"), BluetoothManage.getDeviceIds());

        radio(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        BluetoothDevice gun = device("66:77:88:99:AA:BB", "SCAN-GUN", BluetoothDevice.BOND_NONE);
        // The unbonded gun is added only through the ACTION_FOUND broadcast, and getDevice then
        // returns that same object.
        radio(BluetoothDevice.ACTION_FOUND, gun);
        assertTrue(got("found 66:77:88:99:AA:BB"));
        assertEquals(gun, BluetoothManage.getDevice("66:77:88:99:AA:BB"));

        // the paired printer connects and sends a reading
        BluetoothManage.deviceConnect("00:11:22:33:44:55");
        // The connect is confirmed by the same device event that the failed-connect test checks is
        // never sent.
        assertTrue(got("device 00:11:22:33:44:55 12"));
        assertTrue(BluetoothManage.isDeviceConnected("00:11:22:33:44:55"));
        assertEquals(Arrays.asList("00:11:22:33:44:55"), BluetoothManage.getConnectedDeviceIds());
        ShadowBluetoothSocket link = shadowOf(RfcommDevice.socket);
        // Bytes written into the shadow socket's input feeder are what the manager reads; they
        // reach listeners as a message event for that address.
        link.getInputStreamFeeder().write("6901234567892".getBytes());
        assertTrue(got("message 00:11:22:33:44:55 6901234567892"));

        // the unpaired gun is bonded first, and auto-connect picks it up when the scan ends
        BluetoothManage.addAutoConnectDeviceId("66:77:88:99:AA:BB");
        radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertTrue(got("discovery " + BluetoothManage.DISCOVERY_FINISHED));
        assertEquals(BluetoothDevice.BOND_BONDED, gun.getBondState());

        // the printer ends the link: the connection and its bond go
        link.getInputStreamFeeder().close();
        // Closing the feeder ends the socket's input stream. The loss of the connection is polled
        // because it is not reported at once, and the printer's bond is then gone as well.
        assertTrue(await(() -> !BluetoothManage.isDeviceConnected("00:11:22:33:44:55")));
        assertEquals(BluetoothDevice.BOND_NONE, printer.getBondState());
    }

    @Test
    public void failedConnectReachesListenersAndAdapterOffDropsDevices() throws Exception {
        BluetoothDevice printer = device("00:11:22:33:44:56", "SCAN-PRINTER", BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothManage.searchDevices();
        // the printer is out of reach: its link is closed before it opens
        shadowOf(RfcommDevice.socket).setConnectException(new IOException("refused"));
        RfcommDevice.socket.close();
        BluetoothManage.deviceConnect("00:11:22:33:44:56");
        // The failure reaches listeners with FAILED_TYPE_CONNECT and the text 连接失败.
        assertTrue(got("failed 00:11:22:33:44:56 " + BluetoothManage.FAILED_TYPE_CONNECT + " 连接失败"));
        assertTrue(await(() -> !BluetoothManage.isDeviceConnected("00:11:22:33:44:56")));
        assertFalse(recorder.events.contains("device 00:11:22:33:44:56 12"));

        // a filter keeps other devices out of the list
        BluetoothManage.setDeviceFilter(device -> device.getName().startsWith("SCAN"));
        radio(BluetoothDevice.ACTION_FOUND, device("12:34:56:78:9A:BC", "HEADSET", BluetoothDevice.BOND_NONE));
        radio(BluetoothDevice.ACTION_FOUND, device("12:34:56:78:9A:BD", "SCAN-2", BluetoothDevice.BOND_NONE));
        assertTrue(got("found 12:34:56:78:9A:BD"));
        assertFalse(recorder.events.contains("found 12:34:56:78:9A:BC"));

        // An adapter STATE_OFF broadcast is passed on as STATE_OFF. The device list empties,
        // including the printer that searchDevices had listed.
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(off);
        assertTrue(got("state " + BluetoothManage.STATE_OFF));
        assertTrue(BluetoothManage.getDeviceIds().isEmpty());
    }
}
