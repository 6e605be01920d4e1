/*
 * Receives purchase, consumption and price events from GoogleInapp, identifying products by index.
 */
package com.evvolia.googleinappv4;

public interface GooglePurchaseCallback
{
	public void purchaseFinished(int inappIndex);
	public void inappConsumeFailed();
	public void purchaseConsumed(int inappIndex);
	public void inappPriceInfo(String price);
	public void inappFinishFailed();
}
