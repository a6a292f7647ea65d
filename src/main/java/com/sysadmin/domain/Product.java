/*
 * Maps sys_product rows to install time, update time, version, serial number and an update flag.
 * @Id sits on a field, so Hibernate reads and writes the fields directly, and fields with no
 * getter or setter still load from and save to the table.
 */
package com.sysadmin.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * ClassName: Product
 * @Description: 产品信息（版本、安装时间、序列号、升级标识）
 *
 */
@Entity
@Table(name = "sys_product")
public class Product {
	@Id
	private int id;
	private Date setupTime;
	private Date updateTime;
	/**
	 * Has no setter, so only the table sets it; one test writes F10.8_sp1 here through SQL.
	 */
	private String curentVersion;
	private String serialNo;
	/**
	 * In the upgrade test it starts at 1 and must be 0 after an upgrade run.
	 */
	private short updateStatus;

	public Date getSetupTime() {
		return setupTime;
	}

	public void setSetupTime(Date setupTime) {
		this.setupTime = setupTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getCurentVersion() {
		return curentVersion;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setUpdateStatus(short updateStatus) {
		this.updateStatus = updateStatus;
	}
}
