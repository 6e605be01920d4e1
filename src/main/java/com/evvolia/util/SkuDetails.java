package com.evvolia.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service lists it: the JSON of one DETAILS_LIST entry.
 */
public class SkuDetails
{
	String mSku;
	String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPrice()
	{
		return mPrice;
	}
}
