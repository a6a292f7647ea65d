/*
 * Gives the BaseDAO operations to sys_system rows; the import makes System.class the entity, not
 * java.lang.System.
 */
package com.sysadmin.dao.hibernate;

import com.sysadmin.domain.System;
import com.welvitor.common.dao.BaseDAO;

public class SystemDAO extends BaseDAO<System> {
	public SystemDAO() {
		super(System.class);
	}
}
