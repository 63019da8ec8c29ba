/*
 * Hosts the engine view and answers the game scripts' billing calls. Each public method forwards
 * to the shared store, and results return as UnitySendMessage calls to one scripted object.
 * Purchase updates arrive only after registerInAppTransactionCallback makes this activity the
 * store's listener. Each update becomes a JSON message carrying the transaction fields plus the
 * startId and notificationIdentifier, which the scripts later hand back to finishTransaction.
 * Refused purchases and restores are shown to the player as dialogs.
 */
package com.rallator.roguerats;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.BillingStore;
import com.unity3d.player.UnityPlayer;

/**
 * The game's activity: it shows the engine's view and answers the billing calls of the game's
 * scripts through the store, sending the results to the scripts' billing object.
 */
public class UnityPlayerNativeActivity extends Activity implements BillingStore.Listener {
	static final String BILLING_OBJECT = "InAppBillingManager";
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}

	public void registerInAppTransactionCallback()
	{
		BillingStore.getInstance().setListener(this);
	}

	public void canMakePayments()
	{
		// Messages are text, so the boolean travels as the string true or false.
		UnityPlayer.UnitySendMessage(BILLING_OBJECT, "OnCanMakePayments", String.valueOf(BillingStore.getInstance().isBillingSupported()));
	}

	public void getAllProducts()
	{
		UnityPlayer.UnitySendMessage(BILLING_OBJECT, "OnProductsReceived", JSON.toJSONString(BillingStore.getInstance().getProducts()));
	}

	public void purchaseItem(String productIdentifier)
	{
		if (!BillingStore.getInstance().purchase(productIdentifier)) {
			// A refused purchase sends no transaction message; the dialog is the player's only
			// signal.
			showDialog(R.string.inapp_purchase_error_dialog_title, R.string.inapp_purchase_error_dialog_msg);
		}
	}

	public void finishTransaction(int startId, String notificationIdentifier)
	{
		Log.d("MSG", "Finishing transaction " + startId);
		// startId is only logged; the notification id alone tells the store which purchase to stop
		// reporting.
		BillingStore.getInstance().confirmNotification(notificationIdentifier);
	}

	public void RestorePurchases()
	{
		BillingStore.getInstance().restoreTransactions();
		showDialog(R.string.inapp_restore_dialog_title, R.string.inapp_restore_dialog_msg);
	}

	@Override
	public void onPurchaseStateChange(int startId, BillingStore.Purchase purchase)
	{
		InAppTransactionData transaction = new InAppTransactionData();
		transaction.setOrderIdentifier(purchase.orderId);
		transaction.setProductIdentifier(purchase.productId);
		transaction.setPurchaseTime(Long.toString(purchase.purchaseTime));
		transaction.setPurchaseState(purchase.purchaseState);
		// Converted to a JSONObject so the two extra keys can join the bean's own fields before
		// serializing.
		JSONObject message = (JSONObject) JSON.toJSON(transaction);
		message.put("startId", startId);
		message.put("notificationIdentifier", purchase.notificationId);
		UnityPlayer.UnitySendMessage(BILLING_OBJECT, "OnInAppTransaction", message.toJSONString());
	}

	// Unity calls from its own thread, so the dialog goes up on the UI thread.
	private void showDialog(int titleId, int messageId)
	{
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show());
	}
}
