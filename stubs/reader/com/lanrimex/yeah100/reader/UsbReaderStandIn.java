/*
 * Stands in for the answer-sheet reader on a USB cable (a device; not rebuilt; a plain stand-in).
 * Plugging it in adds a USB device to Robolectric's UsbManager, with the app's permission: a serial
 * port (a CDC data interface with a bulk IN and a bulk OUT endpoint) that the usb-serial stand-in's
 * UsbSerialProber finds. ShadowUsbReaderConnection carries the bytes: it hands over the frames fed
 * here in USB packets of at most 64 bytes, one packet a read (so the app joins a frame from several
 * reads), records the commands the app writes and the line the app sets. The frames are
 * ReaderStandIn's (the same reader, same frames, over another link).
 *
 * Tests that use it need @Config(shadows = {ShadowUsbReaderConnection.class}).
 */
package com.lanrimex.yeah100.reader;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

public class UsbReaderStandIn {

    public static final String DEVICE_NAME = "/dev/bus/usb/001/002";
    private static final Map<String, UsbReaderStandIn> READERS = new ConcurrentHashMap<String, UsbReaderStandIn>();

    private final UsbDevice device;
    /** Frames for the app, in order; they wait here until the app reads. */
    final LinkedBlockingQueue<byte[]> toApp = new LinkedBlockingQueue<byte[]>();
    private final List<byte[]> commands = new ArrayList<byte[]>();
    /** The line the app set: "9600 8N1" (baud rate, data bits, parity N/O/E, stop bits); null before. */
    volatile String line;

    /** Plugs the reader in. */
    public UsbReaderStandIn() {
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 50);
        configuration.setInterfaces(new Parcelable[] {data});
        device = new UsbDevice.Builder(DEVICE_NAME, 0x0483, 0x5740, UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0,
                "reader", "answer-sheet reader", "1.0", new UsbConfiguration[] {configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        READERS.put(DEVICE_NAME, this);
        manager().addOrUpdateUsbDevice(device, true);
    }

    private static ShadowUsbManager manager() {
        return shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
    }

    static UsbReaderStandIn at(String deviceName) {
        return READERS.get(deviceName);
    }

    /** Pulls the cable: the device is gone from the UsbManager and reads and writes fail. */
    public void unplug() {
        manager().removeUsbDevice(device);
        READERS.remove(DEVICE_NAME, this);
    }

    /** One sheet with no paper type: answers[0] is question 1, each "" or letters of A..D. */
    public void feed(String studentNumber, String... answers) {
        toApp.offer(ReaderStandIn.sheetFrame("", studentNumber, answers));
    }

    /** A sheet frame with bytes lost on the way (ReaderStandIn.garbledFrame). */
    public void feedGarbled() {
        toApp.offer(ReaderStandIn.garbledFrame());
    }

    /** Every command the app wrote, in order (compare with BluetoothCommand's arrays). */
    public List<byte[]> commands() {
        synchronized (commands) {
            return new ArrayList<byte[]>(commands);
        }
    }

    public String line() {
        return line;
    }

    void command(byte[] command) {
        synchronized (commands) {
            commands.add(command);
        }
    }
}
