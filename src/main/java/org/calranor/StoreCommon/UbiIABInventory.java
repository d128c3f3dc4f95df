/*
 * Holds two maps keyed by SKU, one of product details and one of owned purchases, which the
 * billing code fills from query results. Adding details or a purchase for a SKU already present
 * replaces the earlier entry. erasePurchase drops an owned purchase.
 */
package org.calranor.StoreCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store knows: product details and owned purchases, each by SKU.
 */
public class UbiIABInventory
{
	/**
	 * Public, so code outside this class may read or change the details map directly.
	 */
	public Map<String, UbiIABSkuDetails> mSkuMap = new HashMap<String, UbiIABSkuDetails>();
	private Map<String, UbiIABPurchase> mPurchaseMap = new HashMap<String, UbiIABPurchase>();

	public UbiIABSkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public void addSkuDetails(UbiIABSkuDetails details)
	{
		mSkuMap.put(details.m_strSKU, details);
	}

	public UbiIABPurchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	public void addPurchase(UbiIABPurchase purchase)
	{
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public void erasePurchase(String sku)
	{
		mPurchaseMap.remove(sku);
	}

	public List<String> getAllOwnedSkus()
	{
		// Returns a copy, so callers may add to it without changing the map. Its order follows the
		// HashMap and is not fixed.
		return new ArrayList<String>(mPurchaseMap.keySet());
	}
}
