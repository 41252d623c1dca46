package com.lanrimex.yeah100.entity.json;

/**
 * 返回值的 JSON 实体类。
 */

public class BaseJson {

    /**
     * Defaults to "" so an absent value reads as empty, not null.
     */
    public String resultCode = "";  // 端口返回值

}
