/*
 * Tries two ways to open an RFCOMM socket to one device for each candidate UUID, in list order,
 * and returns the first socket that connects. That socket comes wrapped in BluetoothSocketWrapper,
 * so callers only see its streams and close. The constructor fixes the device, security mode,
 * adapter and candidates. Each connect call builds new sockets and closes every failed one before
 * the next attempt. When all attempts fail, the last error becomes the cause of the IOException it
 * throws.
 */
package com.pelberen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Opens an RFCOMM connection to a paired printer, trying the socket kinds the openBT methods try.
 */
public class BluetoothConnector {

    // Standard SerialPortService ID, used when no candidates are given.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private BluetoothDevice device;
    private boolean secure;
    private BluetoothAdapter adapter;
    private List<UUID> uuidCandidates;

    public BluetoothConnector(BluetoothDevice device, boolean secure, BluetoothAdapter adapter, List<UUID> uuidCandidates) {
        this.device = device;
        this.secure = secure;
        this.adapter = adapter;
        // A null or empty list becomes a single SPP UUID, so the loop in connect always runs at
        // least once.
        if (uuidCandidates == null || uuidCandidates.isEmpty()) {
            uuidCandidates = Collections.singletonList(SPP_UUID);
        }
        this.uuidCandidates = uuidCandidates;
    }

    /**
     * For each UUID: the service-record socket (secure or insecure as asked), then the
     * reflective createRfcommSocket / createInsecureRfcommSocket on channel 1. Returns the first
     * socket that connects; throws the last failure when none does.
     */
    public BluetoothSocketWrapper connect() throws IOException {
        if (adapter != null) {
            // discovery slows a connection down
            adapter.cancelDiscovery();
        }
        // Each attempt either returns or sets this, so it is never null when the final throw is
        // reached.
        Exception last = null;
        for (UUID uuid : uuidCandidates) {
            BluetoothSocket socket = null;
            try {
                socket = secure ? device.createRfcommSocketToServiceRecord(uuid)
                        : device.createInsecureRfcommSocketToServiceRecord(uuid);
                socket.connect();
                return new NativeBluetoothSocket(socket);
            } catch (IOException e) {
                Log.e("BluetoothConnector", "service record socket: " + e);
                last = e;
                // Socket creation can itself throw and leave socket null; close skips null.
                close(socket);
            }
            // Cleared so that a failure in the reflective branch does not close the first socket a
            // second time.
            socket = null;
            try {
                // The method is looked up by name at runtime; a missing method, an access error or
                // a null result all land in the catch below, just like a failed connect.
                Method m = device.getClass().getMethod(secure ? "createRfcommSocket" : "createInsecureRfcommSocket", int.class);
                // This branch always uses channel 1 and does not use uuid, so with several
                // candidates the same attempt repeats once for each UUID.
                socket = (BluetoothSocket) m.invoke(device, 1);
                socket.connect();
                return new NativeBluetoothSocket(socket);
            } catch (Exception e) {
                Log.e("BluetoothConnector", "channel 1 socket: " + e);
                last = e;
                close(socket);
            }
        }
        throw new IOException("Could not connect to bluetooth device " + device.getAddress(), last);
    }

    /**
     * Logs and swallows close errors, so cleanup never replaces the connect error that is kept in
     * last.
     */
    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BluetoothConnector", "close: " + e);
            }
        }
    }

    /**
     * Gives callers the socket's two streams and close without exposing the socket kind; the
     * caller that receives one owns it and must close it.
     */
    public interface BluetoothSocketWrapper {

        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        void close() throws IOException;
    }

    /**
     * Passes each call straight through to the connected BluetoothSocket it holds.
     */
    static class NativeBluetoothSocket implements BluetoothSocketWrapper {

        private BluetoothSocket socket;

        NativeBluetoothSocket(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
