/*
 * Package-private holder for one permission's id, description and name, with a toString that
 * prints all three.
 */
package com.lanrimex.yeah100.entity;

/**
 * 权限信息。
 *
 */
class Permission {

    /**
     * id
     */
    public String id;
    /**
     * 权限描述。
     */
    public String description;
    /**
     * 权限名。
     */
    public String name;

    @Override
    public String toString() {
        return "Permission [id=" + id + ", description=" + description + ", name=" + name + "]";
    }
}
