package util;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import cryptography.CryptographyException;

/**
 * Small helpers
 */
public class Miscellaneous
{
	/**
	 * E-mail address: a local part, '@' and a dotted domain
	 */
	private static final Pattern EmailPattern = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * A new random DB key, 32 lowercase hex digits
	 * 
	 * @return Key
	 * @throws CryptographyException No strong random source
	 */
	public static String GenerateDbKey() throws CryptographyException
	{
		byte[] bytes = new byte[16];
		try
		{
			SecureRandom.getInstance("SHA1PRNG").nextBytes(bytes);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new CryptographyException("Unable to generate a DB key", e);
		}
		StringBuilder key = new StringBuilder();
		for (byte b : bytes)
			key.append(String.format("%02x", b));
		return key.toString();
	}
	/**
	 * If the text is an e-mail address
	 * 
	 * @param text Text
	 * @return True if e-mail address
	 */
	public static boolean isEmailAddress(String text)
	{
		return text != null && EmailPattern.matcher(text).matches();
	}
	/**
	 * Path before its last separator; empty where there is none
	 * 
	 * @param path Path
	 * @return Directory name
	 */
	public static String getDirectoryName(String path)
	{
		// A trailing separator belongs to the name, so "a/b/" gives "a"
		String trimmed = path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
		int index = trimmed.lastIndexOf(File.separatorChar);
		// No separator left
		if (index < 0)
			return "";
		// Root keeps its separator
		if (index == 0)
			return File.separator;
		return trimmed.substring(0, index);
	}
}
