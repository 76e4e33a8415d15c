/*
 * Makes and reads password-reset tokens by encrypting the user's email, id and secret, plus a
 * random number, with AES-GCM keyed by the "secret" config value. A token is the Base64url IV
 * followed by the Base64url ciphertext with its tag, and both methods return an empty string on
 * any failure instead of throwing.
 */
package com.norlavan.awae.service;

import com.norlavan.awae.domain.User;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TokenService {

    private static final Logger logger = LoggerFactory.getLogger(TokenService.class);

    @Autowired
    private ConfigService configService;

    public String encryptToken(User user) {
        try {
            logger.info("Creating a reset token!");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            String keytext = configService.getConfigValue("secret");
            byte[] keyArray = keytext.getBytes("utf-8");
            // The UTF-8 bytes of the secret are the AES key, so there must be 16, 24 or 32 of
            // them, or init throws and the method returns "".
            SecretKey key = new SecretKeySpec(keyArray, "AES");
            keytext = null;

            String plaintext = user.getEmail() + "|" + user.getId() + "|" + user.getSecret() + "|" + Math.random();
            // With no IV supplied, GCM encryption has the cipher generate a random one, which
            // getIV returns below.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] enc = cipher.doFinal(plaintext.getBytes("utf-8"));
            // the 12-byte IV, 16 characters in base64, leads the token
            return Base64.getUrlEncoder().encodeToString(cipher.getIV()) + Base64.getUrlEncoder().encodeToString(enc);
        } catch (Exception e) {
            logger.error("Error encrypting token: " + e.getLocalizedMessage());
            e.printStackTrace();
            return "";
        }
    }

    public String decryptToken(String token) {

        try {

            logger.info("Decrypting reset token!");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] keyArray = configService.getConfigValue("secret").getBytes("utf-8");
            SecretKey key = new SecretKeySpec(keyArray, "AES");
            // The first 16 characters decode to the 12-byte IV; a shorter token makes substring
            // throw, and the method returns "".
            byte[] iv = Base64.getUrlDecoder().decode(token.substring(0, 16));
            byte[] enc = Base64.getUrlDecoder().decode(token.substring(16).getBytes("utf-8"));
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));

            // doFinal checks the GCM tag, so a tampered token, or one sealed under a key replaced
            // at restart, fails here.
            byte[] plain = cipher.doFinal(enc);
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            logger.error("DecryptToken() : Error decrypting token: " + e.getMessage());
            return "";
        }
    }
}
