/*
 * Gives the BaseDAO operations to the Product entity for the sys_product table.
 */
package com.sysadmin.dao.hibernate;

import com.sysadmin.domain.Product;
import com.welvitor.common.dao.BaseDAO;

public class ProductDAO extends BaseDAO<Product> {
	public ProductDAO() {
		super(Product.class);
	}
}
