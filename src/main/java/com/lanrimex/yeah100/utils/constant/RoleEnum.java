/*
 * Three user roles; each name string matches its constant's name().
 */
package com.lanrimex.yeah100.utils.constant;

public enum RoleEnum {
	TEACHER("TEACHER"),
	STUDENT("STUDENT"),
	PATRIARCH("PATRIARCH");
	
	public String name;
	private RoleEnum(String name){
		this.name = name;
	}

}
