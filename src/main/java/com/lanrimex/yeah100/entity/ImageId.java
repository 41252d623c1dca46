package com.lanrimex.yeah100.entity;

/**
 * 用于存储图片id的实体类。
 */
public class ImageId extends BaseEntity {
}
