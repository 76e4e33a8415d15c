/*
 * Captures what PasswordHash.main prints by swapping System.out and restoring it in finally, then
 * splits the single line at " --> " into plaintext and hash. It checks that the hash is bcrypt
 * variant 2a at cost 14, that it verifies against the plaintext, and that the first bcrypt hash
 * quoted in data.sql matches the same plaintext.
 */
package com.norlavan.awae;

import static org.assertj.core.api.Assertions.assertThat;

import com.norlavan.awae.util.PasswordHash;
import com.norlavan.awae.util.SecurityTools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class PasswordHashTest {

    @Test
    void printsCost14HashesThatVerifyAndMatchTheSeed() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so every printed byte reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            PasswordHash.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] line = printed.toString().trim().split(" --> ");
        assertThat(line[1]).startsWith("$2a$14$");
        assertThat(SecurityTools.matchPasswords(line[1], line[0])).isTrue();

        String seed = Files.readString(Paths.get("src/main/resources/data.sql"));
        // Takes the text from just after the quote that opens the first '$2a$ literal up to the
        // next quote.
        String seededHash = seed.substring(seed.indexOf("'$2a$") + 1, seed.indexOf("'", seed.indexOf("'$2a$") + 1));
        assertThat(SecurityTools.matchPasswords(seededHash, line[0])).isTrue();
    }
}
