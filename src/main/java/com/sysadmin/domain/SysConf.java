/*
 * Maps sys_conf rows by id alone; whether a given id exists is all a row tells.
 */
package com.sysadmin.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * ClassName: SysConf
 * @Description: 系统配置记录（编号99表示待执行的升级）
 *
 */
@Entity
@Table(name = "sys_conf")
public class SysConf {
	@Id
	private int id;
}
