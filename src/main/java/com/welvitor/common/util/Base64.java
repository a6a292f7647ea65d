/*
 * Decodes Base64 text and reads the bytes as UTF-8. Invalid Base64 makes the JDK decoder throw
 * IllegalArgumentException.
 */
package com.welvitor.common.util;

import java.nio.charset.StandardCharsets;

/**
 * ClassName: Base64
 * @Description: 旧版密码的编码工具：旧版保存的密码为"MD5"加上密码的Base64编码
 *
 */
public class Base64 {
	/** 由去掉"MD5"前缀的旧版密码还原出密码 */
	public String unMD5(String str) {
		return new String(java.util.Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
