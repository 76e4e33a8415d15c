/*
 * Hashes and checks passwords with one BCrypt encoder, strips quotes, semicolons and spaces from
 * strings, and draws alphanumeric tokens from one SecureRandom, both created at class load.
 */
package com.norlavan.awae.util;

import java.security.SecureRandom;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

public class SecurityTools {

	private static final String CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static PasswordEncoder pe = new BCryptPasswordEncoder(14);
	private static SecureRandom sr = new SecureRandom();

	public static String encodePassword(String cleartext) {
		return pe.encode(cleartext);

	}

	public static String sanitizeString(String in) {
		// Null input throws NullPointerException.
		return in.replace("'", "").replace(";", "").replace(" ", "");
	}

	public static boolean matchPasswords(String enc, String clear) {
		// Spring's matches takes the cleartext first, then the stored hash.
		return pe.matches(clear, enc);
	}

	public static String getNewSecret() {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 16; i++) {

			// Each of 16 characters is uniform over 62 symbols, about 95 bits.
			sb.append(CHARSET.charAt(sr.nextInt(CHARSET.length())));
		}

		return sb.toString();

	}

	public static String getNewKey() {
		StringBuilder sb = new StringBuilder();

		// 24 characters give about 143 bits.
		for (int i = 0; i < 24; i++) {

			sb.append(CHARSET.charAt(sr.nextInt(CHARSET.length())));
		}

		return sb.toString();
	}

}
