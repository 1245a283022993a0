/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both directions use UTF-8 and the same key, which getKey builds on
 * first use and caches in a static field. Empty input returns an empty string; any other failure
 * is printed and returns null.
 */
package com.melvitix.iap.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密,解密
 */
public class DesCipher
{
	/**
	 * 秘钥
	 */
	private static SecretKey key = null;

	/**
	 * 加密方法
	 * 
	 * @param input
	 * @return
	 */
	public static String encrypt(String input)
	{
		if (TextUtils.isEmpty(input))
		{
			return "";
		}
		String output = null;
		try
		{
			byte[] in = input.getBytes("UTF-8");
			Key key = DesCipher.getKey();
			Cipher aesCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			aesCipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] result = aesCipher.doFinal(in);
			// Base64.DEFAULT inserts line breaks, including a trailing newline, so the output is
			// not a single-line token.
			output = Base64.encodeToString(result, Base64.DEFAULT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return output;
	}

	/**
	 * 秘钥产生方法
	 * 
	 * @return
	 */
	private static Key getKey()
	{
		// The key is built once and cached. DES needs exactly 8 key bytes when the cipher is
		// initialized. The method is not synchronized, so two first calls may each build the key,
		// with identical bytes.
		if (DesCipher.key == null)
		{
			try
			{
				String keyCode = "CHANGEME";
				byte[] keyBytes = keyCode.getBytes("UTF-8");
				String methodName = "DES/ECB/PKCS5Padding";
				DesCipher.key = new SecretKeySpec(keyBytes, methodName);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return DesCipher.key;
	}

	/**
	 * 解密方法
	 * 
	 * @param input
	 * @return
	 */
	public static String decrypt(String input)
	{
		if (TextUtils.isEmpty(input))
		{
			return "";
		}
		String output = null;
		try
		{
			byte[] in = Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT);
			Key key = DesCipher.getKey();
			Cipher aesCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			aesCipher.init(Cipher.DECRYPT_MODE, key);
			byte[] result = aesCipher.doFinal(in);
			output = new String(result, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return output;
	}
}
