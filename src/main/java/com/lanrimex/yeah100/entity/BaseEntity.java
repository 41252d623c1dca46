/*
 * Serializable base giving subclasses a server-side string id, exposed read-only.
 */
package com.lanrimex.yeah100.entity;

import java.io.Serializable;

/**
 * 带服务器id的实体基类。
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 服务器端id
     */
    private String id;

    public String getId() {
        return id;
    }
}
