/*
 * Class entity with a display name; getName returns name when it is set and falls back to
 * className whenever name is null.
 */
package com.lanrimex.yeah100.entity.statistics;

import com.lanrimex.yeah100.entity.BaseEntity;

public class ClassSimple extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String className;

	private String name;

	public ClassSimple(String name) {
        this.name = name;
	}

	public String getName() {
		return (name == null ? className : name);
	}

	public void setName(String name) {
		this.name = name;
	}
}
