/*
 * Holds a login response in public fields: result code, session token, roles and user profile,
 * with a toString that prints all four.
 */
package com.lanrimex.yeah100.entity.userinfo;

import java.util.List;

/**
 * 登录用户信息
 */
public class LoginInfo {

	public String resultCode;

	public String tokenId;

	public List<Role> roles;

	public UserInfo userInfo;

	@Override
	public String toString() {
		return "LoginInfo [resultCode=" + resultCode + ", tokenId=" + tokenId
				+ ", roles=" + roles + ", userInfo=" + userInfo + "]";
	}

}
