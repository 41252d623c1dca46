package com.lanrimex.yeah100.utils.bluetooth;

/**
 * Both callbacks receive isConn as it stands when the handler delivers the message.
 */
public interface IBluetoothStatus {

    /**
     * 链接状态变化
     */
    void connBluetoonthChange(boolean connStatus);

    /**
     * 连接错误
     *
     * @param connStatus 连接状态
     * @param e   错误消息
     */
    void connBluetoonthFailure(boolean connStatus, Exception e);
}
