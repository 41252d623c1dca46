/*
 * Opens a blocking RFCOMM connection to a Bluetooth device. The constructor fixes the device,
 * secure or insecure mode, and an ordered UUID list that is never empty. connect stops discovery,
 * then tries each UUID in order, closing each socket that fails. The first socket that connects is
 * returned wrapped in BluetoothSocketWrapper, so callers only see its streams and close.
 */
package com.lanrimex.yeah100.utils.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 阅卷机的蓝牙RFCOMM连接器：按候选UUID逐个建立Socket连接，第一个连上的即返回；
 * 全部失败时抛出最后一次的连接异常。
 */
public class BluetoothConnector {

    /**
     * 串口服务(SPP)的UUID，阅卷机以串口方式收发数据
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice mDevice;
    private boolean mSecure;
    private BluetoothAdapter mAdapter;
    private List<UUID> mUuidCandidates;

    /**
     * @param device         要连接的设备
     * @param secure         true为加密(需配对)的Socket，false为非加密的Socket
     * @param adapter        蓝牙适配器，连接前用它停止搜索
     * @param uuidCandidates 依次尝试的UUID，为null或空时只用串口服务的UUID
     */
    public BluetoothConnector(BluetoothDevice device, boolean secure, BluetoothAdapter adapter,
                              List<UUID> uuidCandidates) {
        mDevice = device;
        mSecure = secure;
        mAdapter = adapter;
        // The candidates are copied into a list of its own, so later changes to the caller's list
        // do not change the attempts.
        mUuidCandidates = new ArrayList<UUID>();
        if (uuidCandidates != null) {
            mUuidCandidates.addAll(uuidCandidates);
        }
        // An empty or null argument falls back to the serial port UUID alone.
        if (mUuidCandidates.isEmpty()) {
            mUuidCandidates.add(SPP_UUID);
        }
    }

    /**
     * 建立连接（阻塞，须在子线程调用）
     *
     * @return 已连接的Socket
     * @throws IOException 所有候选UUID都连接失败
     */
    @SuppressLint("MissingPermission")
    public BluetoothSocketWrapper connect() throws IOException {
        // 搜索设备会拖慢连接，连接前先停止搜索
        if (mAdapter != null) {
            mAdapter.cancelDiscovery();
        }
        IOException lastException = null;
        // UUIDs are tried in list order, and the first that connects wins, so the order sets the
        // priority.
        for (UUID uuid : mUuidCandidates) {
            BluetoothSocket socket = null;
            try {
                if (mSecure) {
                    socket = mDevice.createRfcommSocketToServiceRecord(uuid);
                } else {
                    socket = mDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                }
                // This blocks until the link is up or throws an IOException.
                socket.connect();
                return new NativeBluetoothSocket(socket);
            } catch (IOException e) {
                lastException = e;
                // The failed socket is closed before the next UUID is tried, so it does not keep
                // holding the Bluetooth link.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException closeException) {
                        // 连接已失败，关闭时的异常不再处理
                    }
                }
            }
        }
        // The list is never empty, so reaching this line means every attempt threw an IOException,
        // and the last one becomes the cause.
        throw new IOException("无法连接蓝牙设备：" + mDevice.getAddress(), lastException);
    }

    /**
     * 已连接的蓝牙Socket
     */
    public interface BluetoothSocketWrapper {

        /**
         * The interface exposes only the streams and close, so callers never handle the platform
         * socket directly.
         */
        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        void close() throws IOException;
    }

    /**
     * 系统BluetoothSocket的包装
     */
    private static class NativeBluetoothSocket implements BluetoothSocketWrapper {

        private BluetoothSocket mSocket;

        /**
         * The wrapped socket is already connected when it gets here.
         */
        NativeBluetoothSocket(BluetoothSocket socket) {
            mSocket = socket;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return mSocket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return mSocket.getOutputStream();
        }

        @Override
        public void close() throws IOException {
            mSocket.close();
        }
    }
}
