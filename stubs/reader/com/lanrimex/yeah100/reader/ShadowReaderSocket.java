/*
 * Stands in for the RFCOMM socket to the answer-sheet reader (a device; not rebuilt; a plain
 * stand-in). A socket made by ShadowReaderDevice reads from and writes to its ReaderStandIn; like a
 * real socket, a read blocked on it throws IOException once the socket (or the reader) is closed.
 * Robolectric's own pipes only return -1 there, and the app's read loop would then spin.
 * Connecting is Robolectric's ShadowBluetoothSocket, unchanged.
 */
package com.lanrimex.yeah100.reader;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(BluetoothSocket.class)
public class ShadowReaderSocket extends ShadowBluetoothSocket {

    private volatile ReaderStandIn.Link link;

    void attach(ReaderStandIn.Link link) {
        this.link = link;
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return link != null ? link.in : super.getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return link != null ? link.out : super.getOutputStream();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (link != null) {
            link.close();
        }
        super.close();
    }
}
