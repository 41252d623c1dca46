/*
 * Serializable wrapper around a string-keyed map; serialization succeeds only if the map and every
 * value in it are serializable too.
 */
package com.lanrimex.yeah100.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的 Map 包装，用于通过 Bundle 传递 Map。
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
