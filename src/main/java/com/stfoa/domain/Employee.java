/*
 * Maps employee rows to an id and a password. Field access comes from @Id on a field, and only the
 * password can be read or written from code.
 */
package com.stfoa.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * ClassName: Employee
 * @Description: 人员（登录密码）
 *
 */
@Entity
@Table(name = "employee")
public class Employee {
	@Id
	private int id;
	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
