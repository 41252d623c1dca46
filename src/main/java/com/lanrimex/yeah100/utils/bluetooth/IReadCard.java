package com.lanrimex.yeah100.utils.bluetooth;

import com.lanrimex.yeah100.utils.constant.SheetType;

import java.util.Map;

/**
 * These callbacks run on the helper's handler thread. readSuccess receives the parsed map and the
 * matched sheet type.
 */
public interface IReadCard {

    /**
     * 读取成功
     *
     * @param type        答题卡类型
     * @param studentInfo 答案集合
     */
    void readSuccess(SheetType type, Map<String, Object> studentInfo);

    /**
     * 读取失败
     */
    void readFailure();

    /**
     * 未找到匹配的答题卡类型
     */
    void notFoundSheet();
}
