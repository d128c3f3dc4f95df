package org.calranor;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The checksum ADM sends in adm_message_md5: the data's keys sorted, each key followed by its
 * value, UTF-8 encoded, MD5 digested and Base64 encoded.
 */
class UbiPNAmazonMD5ChecksumCalculator
{
	private static final String TAG = "UbiPNAmazonMD5ChecksumCalculator";

	public String calculateChecksum(Map<String, String> data)
	{
		StringBuilder concatenated = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(data).entrySet())
			concatenated.append(entry.getKey()).append(entry.getValue());
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(concatenated.toString().getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			UbiDebug.e(TAG, "Cannot compute the checksum: " + e.getMessage(), e);
			return null;
		}
	}
}
