package org.calranor;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The checksum ADM sends in adm_message_md5: the data's pairs sorted by key, written as
 * "key1:value1,key2:value2", UTF-8 encoded, MD5 digested and Base64 encoded.
 */
class UbiPNAmazonMD5ChecksumCalculator
{
	private static final String TAG = "UbiPNAmazonMD5ChecksumCalculator";

	public String calculateChecksum(Map<String, String> data)
	{
		StringBuilder concatenated = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(data).entrySet())
			concatenated.append(concatenated.length() == 0 ? "" : ",").append(entry.getKey()).append(':').append(entry.getValue());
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
