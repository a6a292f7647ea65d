/*
 * Maps sys_system rows to an access URL, a start date and a lock flag. Declaring a class named
 * System in this package hides java.lang.System from every class in the package, so code here
 * needs java.lang.System spelled out.
 */
package com.sysadmin.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * ClassName: System
 * @Description: 子系统数据字典（访问地址、启用日期、锁状态）
 *
 */
@Entity
@Table(name = "sys_system")
public class System {
	@Id
	private int id;
	private String systemUrl;
	private Date startDate;
	private short lockStatus;

	public String getSystemUrl() {
		return systemUrl;
	}

	public void setSystemUrl(String systemUrl) {
		this.systemUrl = systemUrl;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setLockStatus(short lockStatus) {
		this.lockStatus = lockStatus;
	}
}
