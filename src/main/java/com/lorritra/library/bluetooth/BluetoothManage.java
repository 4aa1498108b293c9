/*
 * Tracks nearby and bonded Bluetooth devices, runs one RFCOMM connection thread per device, and
 * reports adapter, discovery, bond, connection and data events to registered listeners. A
 * broadcast receiver, registered through registerReceiver, updates the static device maps and
 * forwards each event as a Message to a shared Handler, which calls the listeners on its own
 * thread; connection threads report through the same Handler. deviceMap holds every device known
 * since the last search, keyed by address, while deviceConnectMap holds a thread for each device
 * being connected or connected, and the presence of that entry is what "connected" means
 * throughout. Connecting an unbonded device first starts bonding, and the bond-state broadcast
 * then starts the connection; when a connection thread ends it removes the bond again. An optional
 * background thread repeats searches while auto-search is on.
 */
package com.lorritra.library.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorritra.library.utility.ByteHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class BluetoothManage {
    private static final String TAG = "BluetoothManage";

    /**
     * Type code passed to onFailed when a connection thread cannot create or connect its socket.
     */
    public static final int FAILED_TYPE_CONNECT = 1;

    /**
     * These adapter-state values match BluetoothAdapter's STATE_OFF, STATE_TURNING_ON, STATE_ON
     * and STATE_TURNING_OFF, so getBluetoothState can return the adapter's value unchanged.
     */
    public static final int STATE_OFF = 10;
    public static final int STATE_ON = 12;
    public static final int STATE_TURNING_OFF = 13;
    public static final int STATE_TURNING_ON = 11;
    /**
     * Bond values match BluetoothDevice's BOND_NONE, BOND_BONDING and BOND_BONDED, which lets
     * getDeviceState return the raw bond state for the bonding and unbonded cases.
     */
    public static final int STATE_DEVICE_UNBONDED = 10;
    public static final int STATE_DEVICE_BONDED = 12;
    public static final int STATE_DEVICE_BONDING = 11;
    /**
     * Discovery codes belong to this class; they are what getBluetoothDiscovery returns and what
     * onBluetoothDiscoveryChanged receives.
     */
    public static final int DISCOVERY_STARTED = 0;
    public static final int DISCOVERY_FINISHED = 1;

    /**
     * The name maps only feed log lines; a value missing from a map, such as the -1 default of an
     * absent extra, logs as null.
     */
    private static final Map<Integer, String> StateNameMap = new HashMap<Integer, String>();
    private static final Map<Integer, String> StateDeviceNameMap = new HashMap<Integer, String>();
    private static final Map<Integer, String> DiscoveryNameMap = new HashMap<Integer, String>();

    static {
        StateNameMap.put(BluetoothAdapter.STATE_ON, "STATE_ON");
        StateNameMap.put(BluetoothAdapter.STATE_OFF, "STATE_OFF");
        StateNameMap.put(BluetoothAdapter.STATE_TURNING_ON, "STATE_TURNING_ON");
        StateNameMap.put(BluetoothAdapter.STATE_TURNING_OFF, "STATE_TURNING_OFF");

        StateDeviceNameMap.put(BluetoothDevice.BOND_BONDED, "STATE_DEVICE_BONDED");
        StateDeviceNameMap.put(BluetoothDevice.BOND_BONDING, "STATE_DEVICE_BONDING");
        StateDeviceNameMap.put(BluetoothDevice.BOND_NONE, "STATE_DEVICE_UNBONDED");

        DiscoveryNameMap.put(DISCOVERY_STARTED, "DISCOVERY_STARTED");
        DiscoveryNameMap.put(DISCOVERY_FINISHED, "DISCOVERY_FINISHED");
    }

    /**
     * Handler message codes; each picks the notify method and fixes the layout of msg.obj, a boxed
     * Integer for the two adapter codes and an Object array for the device and failure codes.
     */
    private static final int WHAT_BLUETOOTH_STATE = 0;
    private static final int WHAT_BLUETOOTH_DISCOVERY = 1;
    private static final int WHAT_DEVICE_STATE = 10;
    private static final int WHAT_DEVICE_MESSAGE = 11;
    private static final int WHAT_DEVICE_FOUND = 12;
    private static final int WHAT_FAILED = 100;

    /**
     * Set when this receiver sees discovery start; a finished broadcast without a matching start
     * is ignored, so the auto-connect pass runs once per observed discovery.
     */
    private static boolean isPrevDiscovering = false;

    /**
     * Null means isMatchFilter accepts every device.
     */
    private static IDeviceFilter deviceFilter;

    public static interface IDeviceFilter {
        public boolean isMatch(BluetoothDevice device);
    }

    /**
     * Adds each bonded device that passes the filter to deviceMap, keyed by address, without
     * connecting; searchDevices calls this right after clearing the map so bonded devices are
     * listed even if discovery does not report them.
     */
    private static void loadBondedDevices() {
        if (!hasBluetooth()) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                if (!isMatchFilter(device)) {
                    continue;
                }

                String deviceId = getDeviceId(device);
                deviceMap.put(deviceId, device);
            }
        }
    }

    /**
     * Like the other overload, but when autoConnect is true each bonded device whose address is in
     * autoConnectDeviceIds is connected at once through deviceConnect.
     */
    private static void loadBondedDevices(boolean autoConnect) {
        if (!hasBluetooth()) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                if (!isMatchFilter(device)) {
                    continue;
                }

                String deviceId = getDeviceId(device);
                deviceMap.put(deviceId, device);
                if (autoConnect) {
                    if (autoConnectDeviceIds.contains(deviceId)) {
                        deviceConnect(deviceId);
                    }
                }
            }
        }
    }

    /**
     * The Handler takes the Looper of the thread that first initializes this class, so that thread
     * must have one (normally the main thread) or class initialization fails; every notify method
     * is called only from here, so listeners always run on that thread.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        @SuppressLint("InlinedApi")
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case WHAT_BLUETOOTH_STATE: {
                    int state = (Integer) msg.obj;
                    notifyBluetoothStateChanged(state);
                    break;
                }

                case WHAT_BLUETOOTH_DISCOVERY: {
                    int state = (Integer) msg.obj;
                    notifyBluetoothDiscoveryChanged(state);
                    break;
                }

                case WHAT_DEVICE_FOUND: {
                    Object[] objs = (Object[]) msg.obj;
                    String deviceId = (String) objs[0];
                    BluetoothDevice device = (BluetoothDevice) objs[1];
                    notifyDeviceFound(deviceId, device);
                    break;
                }

                case WHAT_DEVICE_STATE: {
                    Object[] objs = (Object[]) msg.obj;
                    String deviceId = (String) objs[0];
                    int state = (Integer) objs[1];
                    notifyDeviceStateChanged(deviceId, state);
                    break;
                }

                case WHAT_DEVICE_MESSAGE: {
                    Object[] objs = (Object[]) msg.obj;
                    String deviceId = (String) objs[0];
                    byte[] message = (byte[]) objs[1];
                    notifyMessageReceived(deviceId, message);
                    break;
                }

                // Failure payload is {deviceId, type, message}, in the order sendMessageFailed
                // builds it.
                case WHAT_FAILED: {
                    Object[] objs = (Object[]) msg.obj;
                    for (OnBluetoothActionListener listener : listeners) {
                        listener.onFailed((String) objs[0], (Integer) objs[1], (String) objs[2]);
                    }
                    break;
                }
            }
            // Returning true marks every message as handled.
            return true;
        }
    });

    /**
     * Must be called for broadcasts to arrive; without it deviceMap fills only from bonded devices
     * and nothing auto-connects after discovery. Does nothing when the device has no Bluetooth
     * adapter.
     */
    public static void registerReceiver(ContextWrapper ctx) {
        if (!hasBluetooth()) {
            return;
        }

        ctx.registerReceiver(receiver, filter);
    }

    /**
     * Turns system Bluetooth broadcasts into updates of the static maps and Handler messages; it
     * runs on the thread the receiver was registered for, the main thread by default.
     */
    private static class BluetoothSearchReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("InlinedApi")
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                // Turning the adapter off drops all known devices and connection entries, which
                // also makes each connection thread's read loop stop at its next check.
                if (state == BluetoothAdapter.STATE_OFF) {
                    deviceConnectMap.clear();
                    deviceMap.clear();
                }

                handler.sendMessage(Message.obtain(handler, WHAT_BLUETOOTH_STATE, state));

                String message = String.format("ACTION_STATE_CHANGED: [State:%s]", StateNameMap.get(state));
                Log.d(TAG, message);
            }

            else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // Bond changes for devices not in deviceMap, such as filtered-out ones, are
                // ignored.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceId = getDeviceId(device);
                if (!deviceMap.containsKey(deviceId)) {
                    return;
                }

                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                // Reaching BONDED completes deviceConnect for a device that had to bond first: the
                // connection starts here; if a connection thread already exists only the state is
                // reported.
                if (state == BluetoothDevice.BOND_BONDED) {
                    if (!isDeviceConnected(deviceId)) {
                        deviceConnectCore(deviceId, device);
                    } else {
                        Object[] objs = new Object[] { deviceId, state };
                        handler.sendMessage(Message.obtain(handler, WHAT_DEVICE_STATE, objs));
                    }
                }
                else {
                    // Losing the bond drops the connection entry, which ends that device's read
                    // loop at its next check.
                    if (state == BluetoothDevice.BOND_NONE) {
                        deviceConnectMap.remove(deviceId);
                    }

                    Object[] objs = new Object[] { deviceId, state };
                    handler.sendMessage(Message.obtain(handler, WHAT_DEVICE_STATE, objs));
                }

                String message = String.format("ACTION_BOND_STATE_CHANGED: [Device:%s], [State:%s]", device.getName(), StateDeviceNameMap.get(state));
                Log.d(TAG, message);
            }

            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                isPrevDiscovering = true;

                Integer state = DISCOVERY_STARTED;
                handler.sendMessage(Message.obtain(handler, WHAT_BLUETOOTH_DISCOVERY, state));

                String message = String.format("ACTION_DISCOVERY_STARTED: [State:%s]", DiscoveryNameMap.get(state));
                Log.d(TAG, message);
            }

            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // Skips finish events whose start this receiver did not see, for example when it
                // was registered during a discovery.
                if (!isPrevDiscovering) {
                    return;
                }

                isPrevDiscovering = false;

                // After each discovery every known device listed for auto-connect goes through
                // deviceConnect, which bonds unbonded ones and does nothing for bonding ones or
                // ones that already have a connection thread.
                Iterator<String> itr = deviceMap.keySet().iterator();
                while(itr.hasNext()) {
                    String deviceId = itr.next();
                    if(autoConnectDeviceIds.contains(deviceId)) {
                        deviceConnect(deviceId);
                    }
                }

                Integer state = DISCOVERY_FINISHED;
                handler.sendMessage(Message.obtain(handler, WHAT_BLUETOOTH_DISCOVERY, state));

                String message = String.format("ACTION_DISCOVERY_FINISHED: [State:%s]", DiscoveryNameMap.get(state));
                Log.d(TAG, message);
            }

            else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
            }

            else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // Discovered devices enter deviceMap only if they pass the filter; a device seen
                // again replaces its entry under the same address.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }

                if (!isMatchFilter(device)) {
                    return;
                }

                String deviceId = getDeviceId(device);

                deviceMap.put(deviceId, device);

                Object[] objs = new Object[] { deviceId, device };
                handler.sendMessage(Message.obtain(handler, WHAT_DEVICE_FOUND, objs));

                String message = String.format("ACTION_FOUND: [Device:%s], [State:%s]", device.getName(), StateDeviceNameMap.get(device.getBondState()));
                Log.d(TAG, message);
            }
        }
    }

    private static BroadcastReceiver receiver = new BluetoothSearchReceiver();
    private static IntentFilter filter = getFilter();
    private static Map<String, BluetoothDevice> deviceMap = new HashMap<String, BluetoothDevice>();
    private static Map<String, ThreadBluetoothConnect> deviceConnectMap = Collections.synchronizedMap(new HashMap<String, ThreadBluetoothConnect>());
    private static Set<String> autoConnectDeviceIds = new HashSet<String>();
    private static List<OnBluetoothActionListener> listeners = new ArrayList<OnBluetoothActionListener>();

    /**
     * Actions the receiver listens for; scan-mode changes are received but not acted on.
     */
    private static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return filter;
    }

    /**
     * autoSearch only gates the loop body; once started, the thread keeps polling once a second
     * even while autoSearch is false.
     */
    private static boolean autoSearch = false;
    private static long autoSearchMillSeconds = 10 * 1000;
    /**
     * Once discovery is idle, waits autoSearchMillSeconds and, if it is still idle, posts
     * searchDevices to the Handler; with the default 10000 ms a new search begins about 11 s after
     * the last one ends (1 s poll plus 10 s wait), since getBluetoothDiscovery only returns
     * STARTED or FINISHED and the long wait therefore always applies here.
     */
    private static Thread autoSearchThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(1000);

                    if (!autoSearch) {
                        continue;
                    }

                    boolean isOpen = isBluetoothOpened();
                    if (!isOpen) {
                        continue;
                    }

                    int state = getBluetoothDiscovery();
                    if (state == DISCOVERY_STARTED) {
                        continue;
                    }

                    if (state == DISCOVERY_FINISHED) {
                        Thread.sleep(autoSearchMillSeconds);
                    }

                    // Rechecks because a search started during the wait, by the app or the system,
                    // makes this round skip.
                    state = getBluetoothDiscovery();
                    if (state == DISCOVERY_FINISHED) {
                        // Posting makes searchDevices, which clears deviceMap, run on the
                        // Handler's thread instead of this background thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                searchDevices();
                            }
                        });
                    }
                }
            }
            catch (InterruptedException e) {
                // An interrupt ends the loop and with it the thread.
                e.printStackTrace();
            }
        }
    });

    public static long getAutoSearchMillSeconds() {
        return autoSearchMillSeconds;
    }

    /**
     * The new value applies from the next wait; a wait already under way keeps the old length.
     */
    public static void setAutoSearchMillSeconds(long millSeconds) {
        autoSearchMillSeconds = millSeconds;
    }

    public static void addAutoConnectDeviceId(String deviceId) {
        autoConnectDeviceIds.add(deviceId);
    }

    public static void addAutoConnectDeviceIds(Collection<String> deviceIds) {
        autoConnectDeviceIds.addAll(deviceIds);
    }

    public static void removeAutoConnectDeviceId(String deviceId) {
        autoConnectDeviceIds.remove(deviceId);
    }

    /**
     * Returns the live set, so changes made to it change which devices are auto-connected.
     */
    public static Set<String> getAutoConnectDeviceIds() {
        return autoConnectDeviceIds;
    }

    public static void addOnBluetoothActionListener(OnBluetoothActionListener listener) {
        listeners.add(listener);
    }

    public static void removeOnBluetoothActionListener(OnBluetoothActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only devices added by a search, a bonded-device load or discovery are known; any other id
     * gives null, which deviceConnect, deviceDisconnect and getDeviceState treat as absent.
     */
    public static BluetoothDevice getDevice(String deviceId) {
        return deviceMap.get(deviceId);
    }

    public static void openBluetooth() {
        if (!hasBluetooth()) {
            return;
        }

        BluetoothAdapter.getDefaultAdapter().enable();
    }

    public static void closeBluetooth() {
        if (!hasBluetooth()) {
            return;
        }

        BluetoothAdapter.getDefaultAdapter().disable();
    }

    /**
     * Closes the sockets of the connection threads for devices in deviceMap and forgets all
     * devices; those threads then end through their own cleanup. Listeners, auto-connect ids and
     * the receiver registration stay.
     */
    public static void dispose() {
        List<String> deviceIds = getDeviceIds();
        for (String deviceId : deviceIds) {
            deviceDisconnectCore(deviceId);
        }
        deviceMap.clear();
    }

    public static boolean isBluetoothOpened() {
        if (!hasBluetooth()) {
            return false;
        }

        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Without an adapter reports STATE_OFF; otherwise returns the adapter state, whose values
     * match the STATE_ constants.
     */
    public static int getBluetoothState() {
        if (!hasBluetooth()) {
            return STATE_OFF;
        }

        return BluetoothAdapter.getDefaultAdapter().getState();
    }

    /**
     * Returns DISCOVERY_STARTED only while the adapter is discovering; no adapter counts as
     * finished.
     */
    public static int getBluetoothDiscovery() {
        if (!hasBluetooth()) {
            return DISCOVERY_FINISHED;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            return DISCOVERY_FINISHED;
        }

        return DISCOVERY_STARTED;
    }

    /**
     * Most operations check this first, since getDefaultAdapter returns null on hardware without
     * Bluetooth.
     */
    public static boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Clears the device list before reloading bonded devices, so only devices reported by this
     * discovery are added besides bonded ones; connection entries in deviceConnectMap are kept.
     */
    public static void searchDevices() {
        if (!hasBluetooth()) {
            return;
        }

        deviceMap.clear();
        loadBondedDevices();

        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /**
     * Same, but bonded devices listed for auto-connect are connected before discovery starts.
     */
    public static void searchDevices(boolean autoConnect) {
        if (!hasBluetooth()) {
            return;
        }

        deviceMap.clear();
        loadBondedDevices(autoConnect);

        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /**
     * deviceConnect calls this before starting a bond.
     */
    public static void cancelSearchDevices() {
        if (!hasBluetooth()) {
            return;
        }

        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /**
     * Starts the polling thread the first time auto-search is turned on; turning it off only
     * pauses the loop.
     */
    public static void setAutoSearch(boolean isAutoSearch) {
        autoSearch = isAutoSearch;
        if (autoSearch && !autoSearchThread.isAlive()) {
            autoSearchThread.start();
        }
    }

    /**
     * One thread per device connection: opens an RFCOMM socket, reports success or failure,
     * forwards received bytes until its entry leaves deviceConnectMap or the stream ends, then
     * cleans up.
     */
    private static class ThreadBluetoothConnect extends Thread {
        private String deviceId;
        private BluetoothDevice device;
        private BluetoothSocket socket = null;
        public ThreadBluetoothConnect(String deviceId, BluetoothDevice device) {
            this.deviceId = deviceId;
            this.device = device;
        }

        /**
         * Called by deviceDisconnectCore; closing the socket makes a blocking read in run throw,
         * ending the read loop and leading to the normal cleanup. It only closes when isConnected,
         * so a thread still connecting is not stopped.
         */
        @SuppressLint("NewApi")
        public void close() {
            if (socket != null && socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    String message = String.format("Socket Close IOException: [Device:%s], [IOException:%s]", device.getName(), e.getMessage());
                    Log.e(TAG, message);
                }
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void run() {
            super.run();

            // Stays false on any exception, reflection failures included, so every path reports
            // either connected or failed.
            boolean connectResult = false;

            try {
                // RFCOMM socket on channel 1, created through the hidden createRfcommSocket method
                socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 1);

                socket.connect();
                connectResult = true;
            }
            catch (IOException e) {
                String message = String.format("Connect IOException: [Device:%s], [IOException:%s]", device.getName(), e.getMessage());
                Log.e(TAG, message);
            }
            catch (Exception e) {
                String message = String.format("Connect Exception: [Device:%s], [Exception:%s]", device.getName(), e.getMessage());
                Log.e(TAG, message);
            }

            if (!connectResult) {
                // The failure goes through the Handler so onFailed runs on the Handler thread; the
                // fixed text is passed on unchanged.
                sendMessageFailed(deviceId, FAILED_TYPE_CONNECT, "连接失败");

                String message = String.format("Connect Failed: [Device:%s]", device.getName());
                Log.e(TAG, message);
            }

            else {
                // Success is reported as the BOND_BONDED device state, which getDeviceState also
                // returns while this thread's entry exists.
                Object[] objs = new Object[] { deviceId, BluetoothDevice.BOND_BONDED };
                handler.sendMessage(Message.obtain(handler, WHAT_DEVICE_STATE, objs));

                try {
                    byte[] buffer = new byte[1024];
                    int bytecount;

                    // The loop condition is the map entry, so removing it elsewhere (adapter off,
                    // bond lost) stops reading once the current read returns.
                    while (isDeviceConnected(deviceId)) {
                        Thread.sleep(100);
                        // read blocks until data arrives and returns at most 1024 bytes, so a
                        // longer burst arrives as several messages; end of stream gives -1 and
                        // ends the loop.
                        bytecount = socket.getInputStream().read(buffer);
                        if (bytecount <= 0) {
                            break;
                        }

                        // Copies exactly the bytes read, for example 5 bytes give a 5-element
                        // array, because buffer is reused by the next read while the Handler may
                        // still hold this message.
                        byte[] message = Arrays.copyOf(buffer, bytecount);

                        Object[] params = new Object[] { deviceId, message };
                        handler.sendMessage(Message.obtain(handler, WHAT_DEVICE_MESSAGE, params));

                        String logMsg = String.format("Received Message: [Device:%s], [Message:%s]", device.getName(), ByteHelper.toString10(message, " "));
                        Log.d(TAG, logMsg);
                    }
                }
                catch (IOException e) {
                    String message = String.format("Receive IOException: [Device:%s], [IOException:%s]", device.getName(), e.getMessage());
                    Log.e(TAG, message);
                }
                catch (Exception e) {
                    String message = String.format("Receive Exception: [Device:%s], [Exception:%s]", device.getName(), e.getMessage());
                    Log.e(TAG, message);
                }
            }

            // Removing the entry first makes isDeviceConnected false before the socket closes and
            // the bond is removed.
            deviceConnectMap.remove(deviceId);

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    String message = String.format("Socket Close IOException: [Device:%s], [IOException:%s]", device.getName(), e.getMessage());
                    Log.e(TAG, message);
                }
            }

            // Every ending of this thread, a failed connect included, removes the device's bond,
            // provided the device is still in deviceMap.
            deviceDisconnect(deviceId);
        }
    }

    /**
     * Bonded devices get a connection thread unless one exists; unbonded ones start bonding, with
     * discovery cancelled first, and the receiver connects them when BOND_BONDED arrives; a
     * bonding device or an id unknown to deviceMap is left alone.
     */
    @SuppressLint("NewApi")
    public static void deviceConnect(String deviceId) {
        BluetoothDevice device = getDevice(deviceId);
        if (device == null) {
            return;
        }

        int state = device.getBondState();
        if (state == BluetoothDevice.BOND_BONDED) {
            if (!isDeviceConnected(deviceId)) {
                deviceConnectCore(deviceId, device);
            }
        }
        else if (state == BluetoothDevice.BOND_NONE) {
            cancelSearchDevices();
            device.createBond();
        }
    }

    /**
     * The entry is put before the thread starts, so isDeviceConnected is already true while the
     * socket connects and callers that check it do not start a second thread.
     */
    private static void deviceConnectCore(String deviceId, BluetoothDevice device) {
        ThreadBluetoothConnect thread = new ThreadBluetoothConnect(deviceId, device);
        deviceConnectMap.put(deviceId, thread);
        thread.start();
    }

    /**
     * Removes the bond through the removeBond method found by reflection instead of closing the
     * socket; the connection entry is not touched here, and the bond-state broadcast then drops it
     * for a device in deviceMap.
     */
    public static void deviceDisconnect(String deviceId) {
        BluetoothDevice device = getDevice(deviceId);
        if (device == null) {
            return;
        }

        try {
            device.getClass().getMethod("removeBond").invoke(device);
        }
        catch (Exception e) {
            String message = String.format("deviceDisconnect Exception: [Device:%s], [Exception:%s]", device.getName(), e.getMessage());
            Log.e(TAG, message);
        }
    }

    /**
     * Closes the socket of the device's connection thread if one is registered; that thread
     * removes the entry itself when it finishes.
     */
    private static void deviceDisconnectCore(String deviceId) {
        if (!deviceConnectMap.containsKey(deviceId)) {
            return;
        }

        deviceConnectMap.get(deviceId).close();
    }

    /**
     * True from the moment a connection thread is registered until it ends, so a connection still
     * in progress also counts.
     */
    public static boolean isDeviceConnected(String deviceId) {
        return deviceConnectMap.containsKey(deviceId);
    }

    /**
     * The hardware address is the key used in every map and in autoConnectDeviceIds.
     */
    public static String getDeviceId(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        return device.getAddress();
    }

    /**
     * Bonding and unbonded states pass through; a bonded device counts as BONDED only while it has
     * a connection thread and otherwise reports STATE_DEVICE_UNBONDED, as do unknown ids.
     */
    public static int getDeviceState(String deviceId) {
        BluetoothDevice device = getDevice(deviceId);
        if (device == null) {
            return STATE_DEVICE_UNBONDED;
        }

        int state = device.getBondState();
        if (state == BluetoothDevice.BOND_BONDING) {
            return state;
        }

        if (state == BluetoothDevice.BOND_NONE) {
            return state;
        }

        if (isDeviceConnected(deviceId)) {
            return STATE_DEVICE_BONDED;
        }
        else {
            return STATE_DEVICE_UNBONDED;
        }
    }

    /**
     * Returns copies so callers can iterate while the receiver changes deviceMap.
     */
    public static List<String> getDeviceIds() {
        List<String> list = new ArrayList<String>(deviceMap.keySet());
        return list;
    }

    public static List<BluetoothDevice> getDevices() {
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>(deviceMap.values());
        return list;
    }

    /**
     * Lists devices in deviceMap that have a connection thread; threads for devices no longer in
     * deviceMap are not listed.
     */
    public static List<String> getConnectedDeviceIds() {
        List<String> list = new ArrayList<String>();

        Iterator<String> itr = deviceMap.keySet().iterator();
        while(itr.hasNext()) {
            String id = itr.next();
            if (isDeviceConnected(id)) {
                list.add(id);
            }
        }

        return list;
    }

    /**
     * Lets a connection thread hand a failure to the Handler; the array order must match the
     * WHAT_FAILED case.
     */
    private static void sendMessageFailed(String deviceId, int type, String message) {
        Object[] params = new Object[] {deviceId, type, message};
        handler.sendMessage(Message.obtain(handler, WHAT_FAILED, params));
    }

    private static void notifyBluetoothStateChanged(int state) {
        for (OnBluetoothActionListener listener : listeners) {
            listener.onBluetoothStateChanged(state);
        }
    }

    private static void notifyBluetoothDiscoveryChanged(int state) {
        for (OnBluetoothActionListener listener : listeners) {
            listener.onBluetoothDiscoveryChanged(state);
        }
    }

    private static void notifyDeviceFound(String deviceId, BluetoothDevice device) {
        for (OnBluetoothActionListener listener : listeners) {
            listener.onDeviceFound(deviceId, device);
        }
    }

    private static void notifyDeviceStateChanged(String deviceId, int state) {
        for (OnBluetoothActionListener listener : listeners) {
            listener.onDeviceStateChanged(deviceId, state);
        }
    }

    private static void notifyMessageReceived(String deviceId, byte[] message) {
        for (OnBluetoothActionListener listener : listeners) {
            listener.onMessageReceived(deviceId, message);
        }
    }

    /**
     * Public so callers can test a device against the current filter; a null filter accepts all.
     */
    public static boolean isMatchFilter(BluetoothDevice device) {
        if (deviceFilter == null) {
            return true;
        }

        return deviceFilter.isMatch(device);
    }

    public static IDeviceFilter getDeviceFilter() {
        return deviceFilter;
    }

    public static void setDeviceFilter(IDeviceFilter deviceFilter) {
        BluetoothManage.deviceFilter = deviceFilter;
    }
}
