/*
 * Turns the hex text made by Encrypter back into the original value. Text that is not such a
 * ciphertext (plain text, wrong length, bad padding, bytes that are not UTF-8) throws.
 */
package com.telmezo.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;

import javax.crypto.Cipher;

public class Decrypter {

	public static String decryptString(String value) throws Exception {
		if (value == null || value.length() == 0 || value.length() % 32 != 0) {
			throw new IllegalArgumentException("Not an encrypted value");
		}
		byte[] bytes = new byte[value.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(value.charAt(2 * i), 16);
			int low = Character.digit(value.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Not an encrypted value");
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		Cipher cipher = Cipher.getInstance(Encrypter.ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, Encrypter.getKey());
		byte[] plain = cipher.doFinal(bytes);
		return Encrypter.UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(plain)).toString();
	}
}
