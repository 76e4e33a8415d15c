/*
 * Prints each listed cleartext beside its BCrypt hash, so stored hashes can be produced by hand.
 */
package com.norlavan.awae.util;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

public class PasswordHash {

	public static void main(String[] args) {

		// Cost 14 means 2^14 rounds, matching the encoder in SecurityTools.
		PasswordEncoder pe = new BCryptPasswordEncoder(14);
		String[] passwords = new String[] {"l0gicb0mb-admin"};

		for (String p : passwords) {
			System.out.println(p + " --> " + pe.encode(p));
		}

	}

}
