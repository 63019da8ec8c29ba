/*
 * Calls the game's Java side the way the scripts would, and reads what reached the engine from the
 * log lines that UnityPlayer writes under the Unity tag. The billing store is one singleton shared
 * by every test, so tests pick out their own reports by newest entry, notification id or order id
 * instead of assuming an empty history. Each test ends by turning payment off. The database
 * helpers are checked for the copy made on first use, a quiet failure when the database cannot
 * open, and round trips of payment status and transactions.
 */
package com.rallator.roguerats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.BillingStore;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Calls the game's Java side as the game's Unity scripts do, with the game activity started. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private UnityPlayerActivity activity;
	private final InAppBillingHelper billing = new InAppBillingHelper();

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Registering before each test makes purchases in it reported, and also replays any
		// purchase still unconfirmed.
		billing.registerInAppTransactionCallback();
	}

	@After
	public void unpaid() {
		// Turning payment off after each test means the next one starts with purchases refused.
		BillingStore.getInstance().setPaid(false);
	}

	private static List<String> sent(String method) {
		// Matches the exact text that UnitySendMessage logs: object, dot, method, space, then the
		// message.
		String prefix = UnityPlayerNativeActivity.BILLING_OBJECT + "." + method + " ";
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				messages.add(item.msg.substring(prefix.length()));
			}
		}
		return messages;
	}

	// The store keeps purchases for the whole process, so a test finds its own by their ids.
	private static JSONObject buy(String productId) {
		BillingStore.getInstance().setPaid(true);
		new InAppBillingHelper().purchaseInAppProductsFromStore(productId);
		List<String> transactions = sent("OnInAppTransaction");
		// Relies on the purchase being reported before the call returns, which makes the newest
		// report this purchase.
		return JSON.parseObject(transactions.get(transactions.size() - 1));
	}

	private static int reportsOf(String id) {
		int reports = 0;
		for (String transaction : sent("OnInAppTransaction")) {
			// Counts matching reports; an id found anywhere in one report counts once.
			reports += transaction.contains(id) ? 1 : 0;
		}
		return reports;
	}

	private static String dialogTitle() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void gameActivityBecomesCurrent() {
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void canMakePaymentsAndProductsReachUnity() {
		billing.canMakePayments();
		billing.getAllProducts();
		// Payment is off here, so the store answers false.
		assertEquals(List.of("false"), sent("OnCanMakePayments"));
		JSONArray products = JSON.parseArray(sent("OnProductsReceived").get(0));
		assertEquals("fastbucks_100", products.getJSONObject(0).getString("productId"));
	}

	@Test
	public void unpaidPurchaseIsRefusedWithDialog() {
		int reports = sent("OnInAppTransaction").size();
		billing.purchaseInAppProductsFromStore("fastbucks_100");
		// A refused purchase shows the dialog and adds no transaction report.
		assertEquals("Purchase failed", dialogTitle());
		assertEquals(reports, sent("OnInAppTransaction").size());
	}

	@Test
	public void paidPurchaseIsReportedUntilFinished() {
		JSONObject transaction = buy("fastbucks_500");
		assertEquals("fastbucks_500", transaction.getString("productIdentifier"));
		String notificationId = transaction.getString("notificationIdentifier");
		billing.registerInAppTransactionCallback();
		// Registering again replays the still-unconfirmed purchase, giving a second report.
		assertEquals(2, reportsOf(notificationId));
		billing.finishTransaction(transaction.getIntValue("startId"), notificationId);
		billing.registerInAppTransactionCallback();
		// finishTransaction has confirmed it, so registering again replays nothing and the count
		// stays at 2.
		assertEquals(2, reportsOf(notificationId));
	}

	@Test
	public void restoreReportsOwnedPurchases() {
		String orderId = buy("fastbucks_1200").getString("orderIdentifier");
		billing.RestorePurchases();
		// One report from the purchase and one from the restore, which replays every owned
		// purchase.
		assertEquals(2, reportsOf(orderId));
		assertEquals("Purchases restored", dialogTitle());
	}

	@Test
	public void firstUseCopiesTheDatabase() {
		File copy = new File(activity.getApplicationInfo().dataDir, "RogueRats.rdb");
		assertFalse(copy.exists());
		new InAppTransactionDataAccessHelper();
		assertTrue(copy.exists());
	}

	@Test
	public void statusReadFailsQuietlyWhenDatabaseCannotOpen() {
		// A directory at the database's path makes opening fail; the status read must then return
		// an empty string rather than throw.
		assertTrue(new File(activity.getApplicationInfo().dataDir, "RogueRats.rdb").mkdirs());
		assertEquals("", new InAppPaymentStatusDataAccessHelper().getInAppPaymentStatus());
	}

	@Test
	public void paymentStatusRoundTrip() {
		InAppPaymentStatusDataAccessHelper helper = new InAppPaymentStatusDataAccessHelper();
		helper.saveInAppPaymentStatus("{\"productIdentifier\":\"fastbucks_500\",\"paymentInProgress\":true}");
		helper.saveInAppPaymentStatus("{\"productIdentifier\":\"unknown\",\"paymentInProgress\":true}");
		JSONArray statuses = JSON.parseArray(helper.getInAppPaymentStatus());
		assertEquals(3, statuses.size());
		for (int i = 0; i < 3; i++) {
			JSONObject status = statuses.getJSONObject(i);
			// paymentInProgress must be true exactly for fastbucks_500, so saving the status of an
			// unknown product must not mark any entry in progress.
			assertEquals(status.getString("productIdentifier").equals("fastbucks_500"), status.getBooleanValue("paymentInProgress"));
		}
	}

	@Test
	public void transactionFromStoreIsSavedAndLoaded() {
		InAppTransactionDataAccessHelper helper = new InAppTransactionDataAccessHelper();
		assertEquals("", helper.loadInAppTransactionsData());
		JSONObject transaction = buy("fastbucks_100");
		String orderId = transaction.getString("orderIdentifier");
		// Buying alone does not store the transaction; only saveInAppTransaction adds it.
		assertFalse(helper.transactionExistsInDb(orderId));
		helper.saveInAppTransaction(transaction.toJSONString());
		assertTrue(helper.transactionExistsInDb(orderId));
		JSONObject loaded = JSON.parseArray(helper.loadInAppTransactionsData()).getJSONObject(0);
		assertEquals(orderId, loaded.getString("orderIdentifier"));
		assertEquals(BillingStore.PURCHASED, loaded.getIntValue("purchaseState"));
	}
}
