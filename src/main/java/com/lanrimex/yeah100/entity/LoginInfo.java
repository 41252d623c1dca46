/*
 * Plain container that GSON fills from a login response, holding the result code, token, roles and
 * user info. toString joins all four fields.
 */
package com.lanrimex.yeah100.entity;

import java.util.List;

/**
 * 用于 GSON 填充登录信息的实体类。
 *
 */
public class LoginInfo {

    /**
     * 返回值编号
     */
    public String resultCode;
    /**
     * 令牌
     */
    public String tokenId;
    /**
     * 角色
     */
    public List<Role> roles;
    /**
     * 用户信息
     */
    public UserInfo userInfo;


    @Override
    public String toString() {
        return "LoginInfo [resultCode=" + resultCode + ", tokenId=" + tokenId + ", roles=" + roles + ", userInfo=" + userInfo + "]";
    }

}
