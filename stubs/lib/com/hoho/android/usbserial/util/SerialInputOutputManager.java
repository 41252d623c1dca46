// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by Maven: the I/O
// pump of a serial port. With no device behind it, it reads nothing and drops what is written.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

public class SerialInputOutputManager implements Runnable {
    private boolean mRunning = true;

    /** The listener is never called: the stand-in driver has no data and no errors. */
    public SerialInputOutputManager(UsbSerialDriver driver, Listener listener) {
    }

    /** Waits until stop(); no data ever arrives from the stand-in driver. */
    @Override
    public synchronized void run() {
        while (mRunning) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void stop() {
        mRunning = false;
        notifyAll();
    }

    /** Dropped: there is no device to write to. */
    public void writeAsync(byte[] data) {
    }

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }
}
