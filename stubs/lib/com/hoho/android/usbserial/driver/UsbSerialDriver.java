// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by Maven: a serial
// port driver. No driver exists here: UsbSerialProber finds none.
package com.hoho.android.usbserial.driver;

import java.io.IOException;

public interface UsbSerialDriver {

    void open() throws IOException;

    /** Baud rate, data bits, stop bits, parity. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void close() throws IOException;
}
