package org.calranor.StoreCommon;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from their JSON: Google Play's (productId, type, price,
 * price_amount_micros, price_currency_code) or those the Amazon observer builds (productId, type,
 * price).
 */
public class UbiIABSkuDetails
{
	public String m_strSKU;
	public String m_strLocalisedPrice;
	public String m_strCurrencySymbol;
	public String m_strCurrencyCode;
	public float m_fPrice;
	public float m_fLocalisedPriceValue;
	public boolean m_bIsConsumable;

	public UbiIABSkuDetails(String json) throws JSONException
	{
		JSONObject details = new JSONObject(json);
		m_strSKU = details.getString("productId");
		m_strLocalisedPrice = details.getString("price");
		// The localised price is a number with the currency symbol around it, e.g. "$0.99", "0,99 €"
		// or "$1,299.00": a separator followed by three digits groups thousands, the other is the decimal point.
		String number = m_strLocalisedPrice.replaceAll("[^0-9.,]", "").replaceAll("[.,](?=[0-9]{3})", "").replace(',', '.');
		m_strCurrencySymbol = m_strLocalisedPrice.replaceAll("[0-9.,\\s]", "");
		m_fLocalisedPriceValue = number.isEmpty() ? 0.0f : Float.parseFloat(number);
		m_strCurrencyCode = details.optString("price_currency_code");
		if (m_strCurrencyCode.isEmpty())
		{
			for (Currency currency : Currency.getAvailableCurrencies())
			{
				if (currency.getSymbol().equals(m_strCurrencySymbol))
					m_strCurrencyCode = currency.getCurrencyCode();
			}
		}
		m_fPrice = details.has("price_amount_micros") ? (float) (details.getLong("price_amount_micros") / 1000000.0) : m_fLocalisedPriceValue;
		m_bIsConsumable = details.optString("type").equals("CONSUMABLE");
	}

	public String getPrice()
	{
		return m_strLocalisedPrice;
	}
}
