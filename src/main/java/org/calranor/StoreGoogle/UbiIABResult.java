package org.calranor.StoreGoogle;

/**
 * The outcome of a billing operation: Google Play's response code (0 is success) and a message.
 */
public class UbiIABResult
{
	private final int mResponse;
	private final String mMessage;

	public UbiIABResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == UbiIABHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
