/*
 * Holds shared session state in public static fields: the user id, login info and role, version
 * info, refresh flags, unhandled new-friend messages and the connected USB device. Any code reads
 * and writes these fields directly.
 */
package com.lanrimex.yeah100.utils;

import com.lanrimex.yeah100.entity.Message;
import com.lanrimex.yeah100.entity.UsbDeviceEntity;
import com.lanrimex.yeah100.entity.VersionInfo;
import com.lanrimex.yeah100.entity.userinfo.LoginInfo;
import com.lanrimex.yeah100.entity.userinfo.Role;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 Yeah100.java
 * @用途 记录系统信息和相关信息
 * 
 * 
 */
public class Yeah100 {

    public static String userId = null;

    public static LoginInfo loginInfo;

    public static RoleEnum mRoleEnum;

    public static boolean isUpdateImageId = false;

    public static String userImageUrl = "";

    // 当前版本信息
    public static VersionInfo versionInfo;

    // 班级有变化（新建、修改、加入），班级列表返回时需要刷新
    public static boolean isRefreshClass = false;

    // 未处理的新朋友消息
    public static List<Message> newFriends = new ArrayList<Message>();

    // 当前连接的USB阅卷机
    public static UsbDeviceEntity usbDeviceEntity;

    /**
     * 返回老师角色是否激活
     * 
     * @return
     */
    public static boolean isActivated() {
        // loginInfo must be set before this is called. Returns true when any role's name equals
        // RoleEnum.TEACHER.name; a null role list and null names are skipped, giving false.
        List<Role> roles = loginInfo.roles;
        if (roles != null) {
            for (Role r : roles) {
                if (r.name != null) {
                    if (r.name.equals(RoleEnum.TEACHER.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
