/*
 * Public-field user profile: names, motto, photo id, phone and email contacts, last login and
 * modification times, current class and last role, plus a toString for printing.
 */
package com.lanrimex.yeah100.entity.userinfo;

public class UserInfo {
	public String id;

	public String name;

	public String nickName;

	public String motto;

	public String photoId;

	public String phoneNo;

	public String phoneZone;

	public String email;

	/**
	 * Times are plain strings; nothing here parses or validates them.
	 */
	public String lastLoginOn;

	public String lastModifiedOn;
	
	public String classId;
	
	public String className;
	
	public String lastRole;

	@Override
	public String toString() {
		return "UserInfo [id=" + id + ", name=" + name + ", nickName="
				+ nickName + ", motto=" + motto + ", photoId=" + photoId
				+ ", phoneNo=" + phoneNo + ", email=" + email + ", lastLoginOn="
				+ lastLoginOn + ", lastModifiedOn=" + lastModifiedOn
				+ ", classId=" + classId + ", className=" + className + ", lastRole="
				+ lastRole + "]";
	}
}
