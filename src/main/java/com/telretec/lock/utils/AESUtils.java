/*
 * Encrypts or decrypts one buffer with AES in ECB mode and no padding, returning output of the
 * same length as the input.
 */
package com.telretec.lock.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for lock frames: ECB without padding, so data must be a whole number of 16-byte blocks
 * and key 16, 24 or 32 bytes (the lock's TempK is 16).
 */
public class AESUtils {

	/**
	 * @param type 0 加密 1 解密
	 * @return the result, or null when data or key do not fit
	 */
	public static byte[] AESEncryptAndDecrypt(byte[] data, byte[] key, byte type) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			// Any type other than 0, not only 1, selects decryption.
			cipher.init(type == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Only GeneralSecurityException becomes null; a null or empty key makes SecretKeySpec
			// throw IllegalArgumentException, which reaches the caller.
			return null;
		}
	}
}
