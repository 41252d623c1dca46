/*
 * Pairs a ClassManage with a check flag that starts false; because the class is Serializable, a
 * non-null ClassManage it holds must also be serializable for serialization to succeed.
 */
package com.lanrimex.yeah100.entity.clazz;

import java.io.Serializable;

public class ClassManagerModel implements Serializable {
    private ClassManage classManage;
    private boolean isCheck;

    public ClassManage getClassManage() {
        return classManage;
    }

    public void setClassManage(ClassManage classManage) {
        this.classManage = classManage;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        isCheck = check;
    }
}
