/*
 * Drives purchases through the Play billing service, with the bound service in mService shared by
 * every call. startSetup binds the service and reports whether in-app billing is supported.
 * queryInventoryAsync fills an Inventory with owned purchases and, optionally, product details.
 * launchPurchaseFlow opens the store screen, and handleActivityResult turns that screen's answer
 * into a Purchase; consume, alone or over a list, then uses it up. Service calls need mService,
 * which is set only once the connection arrives. Posted work runs on the main thread and is
 * dropped after dispose, and only one purchase flow is tracked at a time.
 */
package com.evvolia.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API 3): binds it, reads the products' prices
 * and the purchases the player owns, opens the store's purchase screen and consumes what was
 * bought. Listeners are called on the main thread, and none after dispose().
 */
public class IabHelper
{
	/**
	 * The negative IABHELPER_ codes are this helper's own, for failures before or outside the
	 * service's answer; IabResult.isSuccess treats only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	/**
	 * Queries and consumption use only inapp; subs is used only when launching a subscription
	 * flow.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	static final String TAG = "IabHelper";
	/**
	 * Billing API version sent with every service call.
	 */
	static final int API_VERSION = 3;

	/**
	 * Application context, so the helper keeps no activity; it binds and unbinds the service.
	 */
	Context mContext;
	String mGameId;
	String mGameType;
	boolean mDebugLog = false;
	/**
	 * Set by dispose and never cleared; posted work and a late connection check it and then do
	 * nothing.
	 */
	boolean mDisposed = false;
	/**
	 * Null until the service connects, and again after a disconnect or dispose.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Main-looper handler, so posted work and the listeners it calls run on the UI thread
	 * whichever thread queued them.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	// The purchase flow in progress: its result is matched by request code
	int mRequestCode;
	/**
	 * Kept so handleActivityResult builds the Purchase with the item type the flow was started
	 * for.
	 */
	String mPurchasingItemType;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * The game id and type are used here only in the setup log message.
	 */
	public IabHelper(Context ctx, String gameId, String gameType)
	{
		mContext = ctx.getApplicationContext();
		mGameId = gameId;
		mGameType = gameType;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	void logDebug(String msg)
	{
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * The listener gets BILLING_UNAVAILABLE at once when no service matches or binding fails;
	 * otherwise it gets the isBillingSupported code from onServiceConnected. If dispose runs
	 * before the connection arrives, the listener is not called.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup for " + mGameId + " (" + mGameType + ")");
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A connection arriving after dispose is ignored, so no listener runs once
				// disposed.
				if (mDisposed)
					return;
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					// A remote failure is reported through the listener as the helper's own code
					// instead of being thrown.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}
		};

		// The intent is limited to the Play Store package, so only its billing service is bound.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// queryIntentServices is checked first, so bindService is not tried when no service
		// matches. Either failure clears mServiceConn so dispose does not unbind a connection that
		// was never made.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
			|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds only when a connection exists. It drops the service and any waiting purchase
	 * listener, so a later handleActivityResult returns false.
	 */
	public void dispose()
	{
		logDebug("Disposing.");
		mDisposed = true;
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	// Runs the work later on the main thread, unless disposed by then
	void post(final Runnable work)
	{
		// mDisposed is checked when the task runs, not when it is queued, so work queued before
		// dispose is dropped too.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (!mDisposed)
					work.run();
			}
		});
	}

	/**
	 * The work is posted to the main thread, not to a background thread, so the service calls
	 * happen on the UI thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				Inventory inv = new Inventory();
				int response;
				try
				{
					// Details are asked for only after the owned purchases load with OK, so the
					// first failing step's code becomes the result. The listener still receives
					// the partly filled inventory.
					response = queryPurchases(inv);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
						response = querySkuDetails(inv, moreSkus);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				catch (JSONException e)
				{
					response = IABHELPER_BAD_RESPONSE;
				}
				listener.onQueryInventoryFinished(new IabResult(response, "Inventory refresh"), inv);
			}
		});
	}

	/**
	 * Makes one getPurchases call with a null continuation token. Each purchase is keyed by its
	 * sku, so a later entry with the same sku replaces the earlier one.
	 */
	int queryPurchases(Inventory inv) throws RemoteException, JSONException
	{
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;

		for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
		{
			Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
			inv.mPurchaseMap.put(purchase.getSku(), purchase);
		}
		return response;
	}

	int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException
	{
		// Details are asked for each owned sku plus each entry of moreSkus not already listed;
		// owned [nb_gem_100] with moreSkus [nb_gem_100, nb_gem_550] gives [nb_gem_100,
		// nb_gem_550]. moreSkus must not be null.
		ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
		for (String sku : moreSkus)
		{
			if (!skus.contains(sku))
				skus.add(sku);
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;

		// Skus the store does not list get no entry, so Inventory.getSkuDetails returns null for
		// them.
		for (String json : details.getStringArrayList("DETAILS_LIST"))
		{
			SkuDetails skuDetails = new SkuDetails(json);
			inv.mSkuMap.put(skuDetails.getSku(), skuDetails);
		}
		return response;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		// Subscriptions are launched with empty extra data.
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, "");
	}

	/**
	 * Request code, listener and item type are stored only when the store returns a buy intent. On
	 * any failure the listener gets the result at once with a null purchase.
	 */
	void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		IabResult result;
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Recorded before the screen starts, so handleActivityResult can match the
				// screen's answer.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				mPurchasingItemType = itemType;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		}
		catch (IntentSender.SendIntentException e)
		{
			// The listener was stored before the send failed, so it is cleared to keep
			// handleActivityResult from answering a screen that never opened.
			mPurchaseListener = null;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch (RemoteException e)
		{
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Takes the purchase screen's answer; returns false for results of other request codes.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Answers only the request code of the last launched flow, and only while a listener
		// waits. The listener is cleared before it is called, so a repeated result is not handled
		// twice.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// A missing RESPONSE_CODE extra counts as OK, but missing data counts as a bad response;
		// with RESULT_OK that becomes "Problem purchasing item."
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			try
			{
				purchase = new Purchase(mPurchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"));
				result = new IabResult(response, "Success");
			}
			catch (JSONException e)
			{
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		else if (resultCode == Activity.RESULT_OK)
			result = new IabResult(response, "Problem purchasing item.");
		else if (resultCode == Activity.RESULT_CANCELED)
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		else
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");

		logDebug("Purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	IabResult consume(Purchase purchase)
	{
		// Only inapp purchases can be consumed; any other type gets INVALID_CONSUMPTION without
		// calling the service.
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()))
			return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
		try
		{
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			return new IabResult(response, "Consuming sku " + purchase.getSku());
		}
		catch (RemoteException e)
		{
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				// Consumption runs on the main thread when the posted task runs, and the service's
				// code reaches the listener wrapped in an IabResult.
				listener.onConsumeFinished(purchase, consume(purchase));
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				// Holds one result per purchase in the same order; a failed consumption does not
				// stop the rest.
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases)
					results.add(consume(purchase));
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}
}
