/*
 * Encrypts a string with AES and returns the ciphertext as uppercase hex. encrypt passes the
 * string's bytes to encryptData, which does the cipher work through the Bouncy Castle provider,
 * and then passes the result to toHex.
 */
package com.prirero.mj.protocolpedia.util;

import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptoUtils

{

	private static final String HEX = "0123456789ABCDEF";


	public static String encrypt(String seed, String cleartext)

			throws Exception 

	{

		byte[] result = encryptData(cleartext.getBytes(), seed);

		return toHex(result);

	}

	
	public static byte[] encryptData(byte[] data, String key) 

	{

		Security.addProvider(new BouncyCastleProvider());


	    // The key is always 16 bytes, so AES-128. A key string whose bytes are longer than 16
	    // makes arraycopy throw, and a shorter one leaves the remaining bytes of the fill in
	    // place.
	    byte[] keyBytes = new byte[16]; 

	    Arrays.fill(keyBytes,  (byte) 0);

	    System.arraycopy(key.getBytes(), 0, keyBytes, 0, key.getBytes().length);

	    

	    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

	    try

	    {


	    	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

	    	cipher.init(Cipher.ENCRYPT_MODE, keySpec);


	    	byte[] ciphertext = new byte[cipher.getOutputSize(data.length)];

	    	int ctLength = cipher.update(data, 0, data.length, ciphertext, 0);
	    	
	    	ctLength += cipher.doFinal(ciphertext, ctLength);

	    	

	    	return ciphertext;

	     }

	     catch(Exception ex)

	     {

	     		     	throw new RuntimeException(ex);

	     }

	 }

	public static String toHex(byte[] buf) 

	{

		if (buf == null)

		return "";

		StringBuffer result = new StringBuffer(2 * buf.length);

		for (int i = 0; i < buf.length; i++) 

		{

			appendHex(result, buf[i]);

		}

		return result.toString();

	}

	private static void appendHex(StringBuffer sb, byte b) 

	{

		// Masking removes the sign extension. For byte -1, (b >> 4) is -1 and masks to 15, and so
		// does b, so the output is FF.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));

	}

}
