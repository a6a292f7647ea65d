/*
 * Hashes a string's UTF-8 bytes with MD5 and prints the 16 bytes as lowercase hex. A null string
 * throws NullPointerException.
 */
package com.welvitor.common.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ClassName: MD5
 * @Description: MD5摘要工具
 *
 */
public class MD5 {
	/** 字符串(UTF-8)的MD5摘要，32位十六进制 */
	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// %032x puts back the leading zeros that BigInteger drops, so the result is always 32
			// characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
