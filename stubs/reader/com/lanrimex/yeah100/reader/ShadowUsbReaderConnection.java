/*
 * Stands in for the USB link to the answer-sheet reader (a device; not rebuilt; a plain stand-in).
 * Robolectric's UsbDeviceConnection sends every bulk transfer, in or out, to one pipe for the test;
 * a connection to the device of a UsbReaderStandIn instead reads that reader's frames on its IN
 * endpoint (one packet of a frame a read, as a full-speed bulk endpoint sends them, waiting up to
 * the timeout for a frame), gives it what is written to its OUT
 * endpoint, and tells it the line set by SET_LINE_CODING. Other connections are Robolectric's.
 */
package com.lanrimex.yeah100.reader;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbReaderConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection connection;
    private byte[] frame;
    private int pos;

    private UsbReaderStandIn reader() {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        return UsbReaderStandIn.at(device.getDeviceName());
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbReaderStandIn reader = reader();
        if (reader == null) {
            return -1;   // unplugged
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            reader.command(Arrays.copyOfRange(buffer, offset, offset + length));
            return length;
        }
        if (frame == null || pos == frame.length) {
            try {
                frame = reader.toApp.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
            pos = 0;
            if (frame == null) {
                return -1;   // nothing within the timeout
            }
        }
        int n = Math.min(Math.min(length, endpoint.getMaxPacketSize()), frame.length - pos);
        System.arraycopy(frame, pos, buffer, offset, n);
        pos += n;
        return n;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
            int timeout) {
        UsbReaderStandIn reader = reader();
        if (reader != null && requestType == 0x21 && request == 0x20 && length == 7) {   // SET_LINE_CODING
            int baud = (buffer[0] & 0xff) | (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff) << 16 | (buffer[3] & 0xff) << 24;
            reader.line = baud + " " + buffer[6] + "NOE".charAt(buffer[5]) + (buffer[4] == 2 ? 2 : 1);
        }
        return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
    }
}
