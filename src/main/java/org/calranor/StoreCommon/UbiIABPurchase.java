package org.calranor.StoreCommon;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase from its JSON data and signature: Google Play's purchase data (orderId, productId,
 * purchaseToken) or an Amazon receipt (receiptId, sku), which may also carry the receipt and user.
 */
public class UbiIABPurchase
{
	private final String mOriginalJson;
	private final String mOrderId;
	private final String mSku;
	private final String mToken;
	private Receipt mAmazonReceipt = null;
	private UserData mAmazonUserData = null;

	public UbiIABPurchase(String purchaseJson, String signature) throws JSONException
	{
		JSONObject json = new JSONObject(purchaseJson);
		mOriginalJson = purchaseJson;
		mOrderId = json.has("orderId") ? json.getString("orderId") : json.optString("receiptId");
		mSku = json.has("productId") ? json.getString("productId") : json.getString("sku");
		mToken = json.optString("purchaseToken");
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getToken()
	{
		return mToken;
	}

	public void setAmazonPurchaseData(Receipt receipt, UserData userData)
	{
		mAmazonReceipt = receipt;
		mAmazonUserData = userData;
	}

	public Receipt getAmazonReceipt()
	{
		return mAmazonReceipt;
	}

	public UserData getAmazonUserData()
	{
		return mAmazonUserData;
	}

	@Override
	public String toString()
	{
		return "Purchase:" + mOriginalJson;
	}
}
