/*
 * Wraps IabHelper for one-time Google Play products whose order in the product id array defines
 * the index used in every callback. The constructor starts setup asynchronously; on success it
 * queries the inventory for those ids, reports their prices, and consumes any purchases already
 * owned. purchase() launches the buy flow, whose result arrives only after the host activity
 * forwards its result through onActivityResult(). A successful purchase is reported, then
 * consumed, and the consume outcome is reported by index. After onDestroy() nulls mHelper, pending
 * listeners return early.
 */
package com.evvolia.googleinappv4;

import android.app.Activity;
import android.content.Intent;

import com.evvolia.util.IabHelper;
import com.evvolia.util.IabResult;
import com.evvolia.util.Inventory;
import com.evvolia.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GoogleInapp {
    public static int REQUEST_CODE 						= 1001001;
    final String TAG = "GoogleIab";

    private String[] 				_pids 	= null;
    GooglePurchaseCallback 	_callback 	= null;
    /**
     * Starts true and is set false when the inventory query fails or throws, when setup throws, or
     * when the helper was disposed before the query returned; purchase() does nothing while it is
     * false, and nothing here sets it back to true.
     */
    boolean							_isPurchaseAble = true;
    String	GAMEID = null;
    String	GAMETYPE = null;
    Activity	_activity;

    IabHelper mHelper;

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener	= new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null)
            {

                // It was dispose()d in while waiting for async operation.
                _isPurchaseAble = false;
                return;
            }

            // Is it a failure?
            if (result.isFailure())
            {
            	_isPurchaseAble = false;
                return;
            }
            
            try
			{
				if(_callback != null)
                {
                    // Prices of all products, joined with '|'
                    String priceInfo="";
					// Prices are joined in product-id order: ids {"a","b"} priced "$1" and "$2"
					// give "$1|$2". An exception anywhere in this loop skips the price callback
					// but is caught, so owned-item consumption below still runs.
					for(int i = 0;i<_pids.length;i++) {
                        if(i==0)
                            priceInfo = (inventory.getSkuDetails(_pids[i]).getPrice());
                        else
                            priceInfo += ("|"+inventory.getSkuDetails(_pids[i]).getPrice());
                    }
					_callback.inappPriceInfo(priceInfo);
                }
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
            
            // Owned purchases are collected so all of them can be consumed in one batch call
            // handled by mConsumeMultiFinishedListener.
            ArrayList <Purchase> purchaseList = new ArrayList <Purchase> ();
            for(String sku : _pids) {
            	
            	if(inventory.hasPurchase(sku))
            	{
                    purchaseList.add(inventory.getPurchase(sku));
            	}
            }
            
            if(purchaseList.size() > 0)
            	mHelper.consumeAsync(purchaseList, mConsumeMultiFinishedListener);
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        // Holds the position of the last product id matching the consumed sku; it
                        // stays 0 if no id matches.
                        int inappIndex = 0;
                        for(int i = 0; i<_pids.length; i++)
                        {

                            if(purchase.getSku().equals(_pids[i]))
                                inappIndex = i;
                        }
                        if(_callback!=null)
                        	_callback.purchaseConsumed(inappIndex);

                    }
                    else
                    {
                    	if(_callback!=null)
                    		_callback.inappConsumeFailed();
                    }
                }
            };
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) 
		{
			// Each result is read at the same position as its purchase, so both lists must be the
			// same length and in the same order.
			for(int i = 0;i<purchases.size();i++)
			{
				if(results.get(i).isSuccess())
				{
					int inappIndex = 0;
	                for(int j = 0; j<_pids.length; j++)
	                {
	
	                    if(purchases.get(i).getSku().equals(_pids[j]))
	                        inappIndex = j;
	                }
	                if(_callback!=null)
	                	_callback.purchaseConsumed(inappIndex);
				}
				else
				{
					if(_callback!=null)
	                	_callback.inappConsumeFailed();
				}
			}
		}
	};

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            if (result.isFailure())
            {
            	if(_callback!=null) 
            		_callback.inappFinishFailed();
                return;
            }
            
            //Consume
            for(int i = 0; i<_pids.length; i++) {

                // purchaseFinished is reported before consumption starts; the consume outcome
                // arrives later through mConsumeFinishedListener as purchaseConsumed or
                // inappConsumeFailed.
                if(purchase.getSku().equals(_pids[i])) {
                	if(_callback!=null)
                		_callback.purchaseFinished(i);


                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }

        }
    };

    /**
     * Returns before setup finishes, so prices and consumption of owned items arrive later through
     * the callback. A setup result that is not a success returns without clearing _isPurchaseAble.
     */
    public GoogleInapp(Activity activity, String gameId, String gameType, String[] pids, GooglePurchaseCallback callback, boolean isDebug) {
        _activity = activity;
        GAMEID = gameId;
        GAMETYPE = gameType;
        _pids = pids;
        _callback = callback;
        mHelper = new IabHelper(activity, gameId, gameType);
        mHelper.enableDebugLogging(isDebug);
        try
        { 
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                {

                    return;
                }
                // The product ids are copied into a list for the inventory query.
                List <String> Sku = new ArrayList <String>();
                for(int i = 0;i<_pids.length;i++)
                	Sku.add(_pids[i]);
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try
                {
                	mHelper.queryInventoryAsync(true, Sku, mGotInventoryListener);
                }
                catch (IllegalStateException e)
                {
                	_isPurchaseAble = false;
					e.printStackTrace();
				}
                catch (Exception e)
                {
                	_isPurchaseAble = false;
					e.printStackTrace();
				}

            }
        });
        }
        catch (Exception e)
        {
        	_isPurchaseAble = false;
			e.printStackTrace();
		}
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// After onDestroy() the helper is gone, so activity results are ignored.
    	if (mHelper == null) return;
    	
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void onDestroy()
    {
    	if (mHelper != null) mHelper.dispose();
        // Nulling the field is what makes the listeners above stop when an async call completes
        // after disposal.
        mHelper = null;
    }
    
    public void purchase(int inappIndex)
    {
		if(!_isPurchaseAble)
			return;
		
        // Indexes at or past the end of the product list are ignored.
        if(inappIndex >= _pids.length)
            return;

        try
		{
			mHelper.launchPurchaseFlow(_activity, _pids[inappIndex], REQUEST_CODE,
			        mPurchaseFinishedListener, "inapp");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

    public void subscribe(String sku)
    {
        // Shares the purchase listener, so a finished subscription is reported and consumed only
        // if its sku equals one of the product ids; it passes request code 0 instead of
        // REQUEST_CODE.
        mHelper.launchSubscriptionPurchaseFlow(_activity, sku, 0, mPurchaseFinishedListener);
    }

    void tempFunc(Activity activity)
    {
    }
    
}
