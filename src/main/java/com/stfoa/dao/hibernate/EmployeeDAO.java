/*
 * Gives the BaseDAO operations to the Employee entity by passing its class.
 */
package com.stfoa.dao.hibernate;

import com.stfoa.domain.Employee;
import com.welvitor.common.dao.BaseDAO;

public class EmployeeDAO extends BaseDAO<Employee> {
	public EmployeeDAO() {
		super(Employee.class);
	}
}
