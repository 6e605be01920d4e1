package com.evvolia.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON purchase data.
 */
public class Purchase
{
	String mItemType;
	String mSku;
	String mToken;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException
	{
		mItemType = itemType;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getItemType()
	{
		return mItemType;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getToken()
	{
		return mToken;
	}
}
