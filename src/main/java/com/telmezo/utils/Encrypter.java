/*
 * Encrypts stored credentials (database, SMTP, SNMP and user passwords, the system user) with a
 * built-in AES key. The result is deterministic hex text, so the same value always gives the same
 * text and Decrypter turns it back into the original.
 */
package com.telmezo.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypter {

	static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	static final Charset UTF8 = Charset.forName("UTF-8");

	private static final byte[] KEY = { 0x54, 0x65, 0x6c, 0x6d, 0x65, 0x7a, 0x6f, 0x2d,
		0x41, 0x70, 0x70, 0x6c, 0x69, 0x63, 0x61, 0x72 };

	static SecretKeySpec getKey() {
		return new SecretKeySpec(KEY, "AES");
	}

	public static String encryptString(String value) throws Exception {
		if (value == null) {
			throw new IllegalArgumentException("Nothing to encrypt");
		}
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		byte[] bytes = cipher.doFinal(value.getBytes(UTF8));
		StringBuilder text = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			text.append(Character.forDigit((b >> 4) & 0xf, 16));
			text.append(Character.forDigit(b & 0xf, 16));
		}
		return text.toString();
	}
}
