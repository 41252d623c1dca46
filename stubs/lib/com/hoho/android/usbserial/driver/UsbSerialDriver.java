// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by Maven: a serial
// port driver, with the members UsbHelper and SerialInputOutputManager call. UsbSerialProber hands
// out the one kind it has (BulkSerialDriver).
package com.hoho.android.usbserial.driver;

import java.io.IOException;

public interface UsbSerialDriver {

    void open() throws IOException;

    /** Baud rate, data bits, stop bits, parity. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void close() throws IOException;

    /** Reads what the device sent into dest; 0 when nothing came within timeoutMillis. */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    /** Writes src to the device; the number of bytes written. */
    int write(byte[] src, int timeoutMillis) throws IOException;
}
