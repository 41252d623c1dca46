/*
 * Holds a role name in a public mutable field; the no-argument constructor leaves it null, in
 * which case toString prints Role [name=null].
 */
package com.lanrimex.yeah100.entity.userinfo;

/**
 * 用户角色（name 为 RoleEnum.name，如 TEACHER）。
 */
public class Role {

    /**
     * 角色名称
     */
    public String name;

    public Role() {
    }

    public Role(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Role [name=" + name + "]";
    }
}
