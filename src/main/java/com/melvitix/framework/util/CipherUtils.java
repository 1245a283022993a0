/*
 * Triple-DES helpers. buildKey turns a text key into a fixed 24-byte key. decrypt(String) chains
 * hexToBytes, buildKey(HttpClient.SECRET_KEY) and the private byte decrypt, then decodes the
 * plaintext as UTF-8. Cipher failures are caught and printed and come back as null, not as
 * exceptions, so callers must check for null.
 */
package com.melvitix.framework.util;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加解密。
 * 密钥为HttpClient.SECRET_KEY；服务端下发的敏感字段（CardNo、Mobile、IdCode）为该密钥加密后的16进制串。
 */
public class CipherUtils {
	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	/**
	 * 由密钥串生成24字节的3DES密钥（UTF-8字节，不足补0，超出截断）
	 */
	public static byte[] buildKey(String keyText) {
		// Example: an 8-byte key text fills bytes 0-7 and leaves 16 zero bytes; a 30-byte text is
		// cut to its first 24 bytes.
		byte[] key = new byte[24];
		if (keyText != null) {
			try {
				byte[] src = keyText.getBytes("UTF-8");
				System.arraycopy(src, 0, key, 0, Math.min(src.length, key.length));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return key;
	}

	/**
	 * 加密
	 *
	 * @return 密文，失败时为null
	 */
	public static byte[] encrypt(byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密
	 *
	 * @return 明文，失败时为null
	 */
	private static byte[] decrypt(byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密服务端下发的敏感字段（16进制密文）
	 *
	 * @return 明文；空串返回""，解密失败返回null
	 */
	public static String decrypt(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}
		try {
			byte[] result = decrypt(buildKey(HttpClient.SECRET_KEY), hexToBytes(input));
			// A cipher failure reaches here as a null result from the private decrypt, so it is
			// returned as null instead of being decoded.
			return result == null ? null : new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads two hex digits per byte, upper or lower case; an odd length or a non-hex character
	 * throws, which decrypt(String) catches and turns into null. Example: "0aFF" gives {0x0A,
	 * (byte) 0xFF}.
	 */
	private static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length: " + hex.length());
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			// hi 0xA and lo 0x5 give 0xA5; the cast keeps the low 8 bits, so values above 0x7F
			// become negative bytes.
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
