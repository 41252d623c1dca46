/*
 * Stands in for the radio link to the answer-sheet reader (a device; not rebuilt; a plain
 * stand-in). Robolectric's ShadowBluetoothDevice shadows only the secure
 * createRfcommSocketToServiceRecord (one shared socket); the app's BluetoothConnector asks for the
 * insecure one, which would be a socket no reader can reach. This shadow gives each RFCOMM socket
 * the app creates to the ReaderStandIn registered at that address (ShadowReaderSocket carries its
 * streams); with no reader there the call fails, as for a device out of range.
 *
 * Tests that read sheets need both shadows:
 * @Config(shadows = {ShadowReaderDevice.class, ShadowReaderSocket.class}).
 */
package com.lanrimex.yeah100.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowReaderDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return socketFor();
    }

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return socketFor();
    }

    private BluetoothSocket socketFor() throws IOException {
        // As on a phone: no socket while the phone's Bluetooth is off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new IOException("Bluetooth is not enabled");
        }
        ReaderStandIn reader = ReaderStandIn.at(device.getAddress());
        if (reader == null) {
            throw new IOException("no reader at " + device.getAddress());
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Object shadow = Shadow.extract(socket);
        if (!(shadow instanceof ShadowReaderSocket)) {
            throw new IllegalStateException("the test needs @Config(shadows = {ShadowReaderDevice.class, "
                    + "ShadowReaderSocket.class})");
        }
        ((ShadowReaderSocket) shadow).attach(reader.newLink());
        return socket;
    }
}
