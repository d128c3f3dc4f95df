package org.calranor.StoreGoogle;

/**
 * A billing operation that could not start, with Google Play's response code.
 */
public class UbiIABException extends Exception
{
	public UbiIABException(int response, String message)
	{
		super(message + " (response: " + response + ")");
	}
}
