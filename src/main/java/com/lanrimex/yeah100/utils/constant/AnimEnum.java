package com.lanrimex.yeah100.utils.constant;

/**
 * 枚举动画类型
 */
public enum AnimEnum {
    /**
     * 垂直平移
     */
    TRANSLATE_VERTICAL,
    /**
     * 水平平移
     */
    TRANSLATE_HORIZONTAL,
    /**
     * 透明度
     */
    ALPHA;
}
