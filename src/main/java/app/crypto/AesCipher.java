/*
 * Wraps one input string for AES in CBC mode with PKCS5 padding: encrypt treats the input as plain
 * text and returns Base64, decrypt treats it as Base64 and returns UTF-8 text. The key comes from
 * the password hash and the IV from a fixed constant, so the same text and password always give
 * the same ciphertext.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    private final byte[] input;
    private final Cipher cipher;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public AesCipher(String text, String password) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // getBytes uses the platform default charset, while results are decoded as UTF-8.
        this.input = text.getBytes();
        this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // AES-128 key taken from the first 16 bytes of the password's SHA-256 digest
        byte[] pwDigest;
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        pwDigest = sha.digest(password.getBytes());
        pwDigest = Arrays.copyOf(pwDigest, 16);

        key = new SecretKeySpec(pwDigest, "AES");
        iv = new IvParameterSpec("ThisIsA128BitKey".getBytes());
    }

    public String encrypt() throws GeneralSecurityException, UnsupportedEncodingException {
        // init runs on every call, so the shared Cipher can encrypt and decrypt in any order.
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return new String(Base64.getEncoder().encode(cipher.doFinal(input)), StandardCharsets.UTF_8);
    }

    public String decrypt() throws GeneralSecurityException, UnsupportedEncodingException {
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getDecoder().decode(input)), StandardCharsets.UTF_8);
    }
}
