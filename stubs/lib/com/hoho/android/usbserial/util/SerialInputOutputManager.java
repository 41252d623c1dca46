// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by Maven: the I/O
// pump of a serial port. run() reads the driver and hands each read to the listener, and writes what
// writeAsync queued, until stop() or a driver error (onRunError).
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {
    private static final int READ_WAIT_MILLIS = 200;

    private final UsbSerialDriver mDriver;
    private final Listener mListener;
    private final byte[] mReadBuffer = new byte[4096];
    private final ByteArrayOutputStream mWriteBuffer = new ByteArrayOutputStream();
    private volatile boolean mStopped;

    public SerialInputOutputManager(UsbSerialDriver driver, Listener listener) {
        mDriver = driver;
        mListener = listener;
    }

    @Override
    public void run() {
        try {
            while (!mStopped) {
                int len = mDriver.read(mReadBuffer, READ_WAIT_MILLIS);
                if (len > 0 && mListener != null) {
                    mListener.onNewData(Arrays.copyOf(mReadBuffer, len));
                }
                byte[] out;
                synchronized (mWriteBuffer) {
                    out = mWriteBuffer.toByteArray();
                    mWriteBuffer.reset();
                }
                if (out.length > 0) {
                    mDriver.write(out, READ_WAIT_MILLIS);
                }
            }
        } catch (IOException e) {
            if (mListener != null) {
                mListener.onRunError(e);
            }
        }
    }

    public void stop() {
        mStopped = true;
    }

    /** Queues data; run() writes it after its next read. */
    public void writeAsync(byte[] data) {
        synchronized (mWriteBuffer) {
            mWriteBuffer.write(data, 0, data.length);
        }
    }

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }
}
