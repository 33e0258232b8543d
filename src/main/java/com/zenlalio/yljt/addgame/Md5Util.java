/*
 * Computes MD5 digests and writes them as lowercase hex strings, from a string, a byte array, a
 * streamed file or a memory-mapped file. hash and hashString create their own MessageDigest on
 * each call, while the two file methods share the static md5Digest created once in the static
 * block. MessageDigest.digest() resets that shared digest after each use. Each digest goes through
 * toHex, which writes two characters per byte, so a 16-byte MD5 becomes 32 characters.
 */
package com.zenlalio.yljt.addgame;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
	private static final String TAG = "MD5Util";
	/**
	 * Indexed by a 4-bit value from 0 to 15 to give its lowercase hex digit.
	 */
	protected static char[] HEX_CHARS =
	{
	'0',
	'1',
	'2',
	'3',
	'4',
	'5',
	'6',
	'7',
	'8',
	'9',
	'a',
	'b',
	'c',
	'd',
	'e',
	'f' };
	protected static MessageDigest md5Digest = null;

	static
	{
		try
		{
			md5Digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
		}
	}

	public static String hashString(String str)
	{
		// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
		// that charset.
		return hash(str.getBytes());
	}

	public static boolean matches(String input, String md5)
	{
		// The comparison is case-sensitive against lowercase hex, so an uppercase digest string
		// does not match.
		return hashString(input).equals(md5);
	}

	public static String hashFile(File file) throws IOException
	{
		InputStream is = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int n;
		// Reads 1024-byte chunks and feeds only the n bytes actually read; the loop stops when
		// read returns -1 or 0.
		while ((n = is.read(buffer)) > 0)
		{
			md5Digest.update(buffer, 0, n);
		}
		is.close();
		return toHex(md5Digest.digest());
	}

	public static String hashMappedFile(File file) throws IOException
	{
		FileInputStream fis = new FileInputStream(file);
		// Maps the whole file read-only, and update consumes the buffer up to file.length() bytes.
		MappedByteBuffer byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
		md5Digest.update(byteBuffer);
		fis.close();
		return toHex(md5Digest.digest());
	}

	public static String hash(byte[] byteArray)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			Log.d(TAG, "getMD5String: " + digest);
			digest.update(byteArray);
			return toHex(digest.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static String toHex(byte[] bytes)
	{
		return toHexRange(bytes, 0, bytes.length);
	}

	private static String toHexRange(byte[] bytes, int start, int len)
	{
		StringBuffer sb = new StringBuffer(len * 2);
		for (int i = start, end = start + len; i < end; i++)
		{
			appendHexByte(bytes[i], sb);
		}
		return sb.toString();
	}

	private static void appendHexByte(byte b, StringBuffer buffer)
	{
		// For example, the byte 0xAB (-85) gives (b & 0xF0) >> 4 = 10 and b & 0xF = 11, which
		// yields "ab". The masks keep the index from going negative through sign extension.
		char c1 = HEX_CHARS[(b & 0xF0) >> 4];
		char c2 = HEX_CHARS[b & 0xF];
		buffer.append(c1);
		buffer.append(c2);
	}
}
