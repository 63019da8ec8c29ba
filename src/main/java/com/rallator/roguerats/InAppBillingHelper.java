/*
 * Bridge from Unity script calls to the billing methods of the native activity. Every method
 * fetches UnityPlayer.currentActivity, casts it to UnityPlayerNativeActivity and forwards the call
 * with its arguments unchanged. Each therefore throws a ClassCastException when the current
 * activity is of another type; UnityPlayerActivity passes the cast because it extends that class.
 * No method returns a result.
 */
package com.rallator.roguerats;

import com.unity3d.player.UnityPlayer;

public class InAppBillingHelper {
	public void registerInAppTransactionCallback()
	{
		UnityPlayerNativeActivity u = (UnityPlayerNativeActivity)(UnityPlayer.currentActivity);
		u.registerInAppTransactionCallback();
	}
	
	public void canMakePayments()
	{
		UnityPlayerNativeActivity u = (UnityPlayerNativeActivity)(UnityPlayer.currentActivity);
		u.canMakePayments();
	}

	public void getAllProducts() {
		UnityPlayerNativeActivity u = (UnityPlayerNativeActivity)(UnityPlayer.currentActivity);
		u.getAllProducts();
	}
	
	public void purchaseInAppProductsFromStore(String productIdentifier)
	{
		UnityPlayerNativeActivity u = (UnityPlayerNativeActivity)(UnityPlayer.currentActivity);
		u.purchaseItem(productIdentifier);
	}
	
	public void finishTransaction(int startId, String notificationIdentifier)
	{
		UnityPlayerNativeActivity u = (UnityPlayerNativeActivity)(UnityPlayer.currentActivity);
		u.finishTransaction(startId, notificationIdentifier);
	}

	public void RestorePurchases()
	{
		UnityPlayerNativeActivity u = (UnityPlayerNativeActivity)(UnityPlayer.currentActivity);
		u.RestorePurchases();
	}
}
