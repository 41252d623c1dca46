/*
 * Holds one image address as a string, exposed through a single getter.
 */
package com.lanrimex.yeah100.entity.marking;

/**
 * 存放在OSS上的图片
 */
public class OssPicture {
    /**
     * 图片地址
     */
    private String ossUrl;

    public String getOssUrl() {
        return ossUrl;
    }
}
