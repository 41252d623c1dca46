/*
 * Package-private holder for a permission's id, description and name, with public fields and a
 * printable toString.
 */
package com.lanrimex.yeah100.entity.userinfo;

class Permission {

	public String id;

	public String description;

	public String name;

	@Override
	public String toString() {
		return "Permission [id=" + id + ", description=" + description
				+ ", name=" + name + "]";
	}
	
}
