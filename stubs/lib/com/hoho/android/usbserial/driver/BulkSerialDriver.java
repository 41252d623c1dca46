// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by Maven: the driver
// of a CDC serial port. Bytes go through the data interface's bulk endpoints; the line is set with
// the CDC request SET_LINE_CODING.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

class BulkSerialDriver implements UsbSerialDriver {

    private static final int SET_LINE_CODING = 0x20;
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;

    private final UsbInterface mData;
    private final UsbDeviceConnection mConnection;

    BulkSerialDriver(UsbInterface data, UsbDeviceConnection connection) {
        mData = data;
        mConnection = connection;
    }

    static UsbEndpoint endpoint(UsbInterface data, int direction) {
        for (int i = 0; i < data.getEndpointCount(); i++) {
            UsbEndpoint e = data.getEndpoint(i);
            if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && e.getDirection() == direction) {
                return e;
            }
        }
        return null;
    }

    @Override
    public void open() throws IOException {
        if (!mConnection.claimInterface(mData, true)) {
            throw new IOException("Could not claim data interface");
        }
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        // Any stopBits other than 2 goes out as 0, one stop bit. The library's CDC driver instead
        // sends 1 for its one-and-a-half setting (3) and throws IllegalArgumentException for
        // unknown values.
        byte stop = (byte) (stopBits == 2 ? 2 : 0);   // 1 stop bit: 0, 2: 2
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                stop, (byte) parity, (byte) dataBits};
        if (mConnection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, SET_LINE_CODING, 0, mData.getId(),
                coding, coding.length, 5000) < 0) {
            throw new IOException("Setting the line failed");
        }
    }

    @Override
    public void close() throws IOException {
        mConnection.releaseInterface(mData);
        mConnection.close();
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        int n = mConnection.bulkTransfer(endpoint(mData, UsbConstants.USB_DIR_IN), dest, dest.length, timeoutMillis);
        return Math.max(n, 0);   // -1: nothing within the timeout
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        int n = mConnection.bulkTransfer(endpoint(mData, UsbConstants.USB_DIR_OUT), src, src.length, timeoutMillis);
        if (n < 0) {
            throw new IOException("Error writing " + src.length + " bytes");
        }
        return n;
    }
}
