package com.welvitor.common.util;

/**
 * ClassName: ValidateUtil
 * @Description: 校验工具
 *
 */
public class ValidateUtil {
	/** null、空串或只有空白时为true */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
