/*
 * Gives the BaseDAO operations to the SysConf entity for the sys_conf table.
 */
package com.sysadmin.dao.hibernate;

import com.sysadmin.domain.SysConf;
import com.welvitor.common.dao.BaseDAO;

public class SysConfDAO extends BaseDAO<SysConf> {
	public SysConfDAO() {
		super(SysConf.class);
	}
}
