package com.evvolia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's in-app billing service: sells the products of catalog.txt (sku,
 * type, price) to a player who owns nothing yet. Its purchase screen answers unpaid; only a
 * test's own call to pay() makes a purchase.
 */
public class PlayStore extends IInAppBillingService.Stub
{
	static final String PACKAGE = "com.android.vending";
	static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ALREADY_OWNED = 7, NOT_OWNED = 8;

	final Map<String, String[]> catalog = new LinkedHashMap<String, String[]>();
	public final Map<String, String> owned = new LinkedHashMap<String, String>();
	String buying = null;
	int tokens = 0;

	PlayStore() throws IOException
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(PlayStore.class.getResourceAsStream("/catalog.txt"), StandardCharsets.UTF_8)))
		{
			for (String line; (line = in.readLine()) != null;)
			{
				String[] field = line.trim().split("\\s+", 3);
				if (field.length == 3 && !line.startsWith("#"))
					catalog.put(field[0], new String[] { field[1], field[2] });
			}
		}
	}

	/** Installs the store on this Robolectric device: the billing BIND intent resolves to it and binds it. */
	public static PlayStore install() throws IOException
	{
		PlayStore store = new PlayStore();
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = PACKAGE;
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(PACKAGE, info.serviceInfo.name), store);
		return store;
	}

	static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	String type(String sku)
	{
		return catalog.containsKey(sku) ? catalog.get(sku)[0] : null;
	}

	static String purchaseData(String sku, String token)
	{
		// Holds only productId and purchaseToken; the Play Store's purchase JSON also carries
		// fields such as orderId, packageName, purchaseTime, purchaseState and developerPayload.
		return "{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseToken\":" + JSONObject.quote(token) + "}";
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && (type.equals("inapp") || type.equals("subs")) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (type.equals(type(sku)))
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"" + type + "\",\"price\":" + JSONObject.quote(catalog.get(sku)[1]) + "}");
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!type.equals(type(sku)))
			return response(ITEM_UNAVAILABLE);
		if (owned.containsValue(sku))
			return response(ALREADY_OWNED);
		// developerPayload is dropped here; the Play Store hands it back in the purchase data.
		buying = sku;
		Bundle bundle = response(OK);
		Intent screen = new Intent(ACTION_PURCHASE).setPackage(PACKAGE).putExtra("sku", sku);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// continuationToken is ignored: every owned purchase of the type comes back in one bundle,
		// never with the INAPP_CONTINUATION_TOKEN the Play Store adds when there are more.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> datas = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String> purchase : owned.entrySet())
		{
			if (type.equals(type(purchase.getValue())))
			{
				skus.add(purchase.getValue());
				datas.add(purchaseData(purchase.getValue(), purchase.getKey()));
				// An empty signature, where the Play Store signs each purchase's data.
				signatures.add("");
			}
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? OK : NOT_OWNED;
	}

	/** The purchase screen's answer, with result code RESULT_CANCELED: nobody paid. */
	public Intent answerUnpaid()
	{
		buying = null;
		return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
	}

	/** For a test's own call only: the player pays for what the purchase screen shows (RESULT_OK). */
	public Intent pay()
	{
		String token = "token-" + (++tokens);
		owned.put(token, buying);
		buying = null;
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchaseData(owned.get(token), token));
	}
}
