/*
 * Encrypts the source file into dest through PWBEncryption with a fixed password.
 */
package com.telmezo.advisor;

public class RunEnc {

	public static void create_enc(String source, String dest) {
		char[] password = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		PWBEncryption.doIt(password, source, dest);

	}
}
