package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Play billing, a service that cannot run here. It holds the game's catalog and
 * answers unpaid, refusing every purchase, until a test's own call to setPaid(true). A paid
 * purchase is kept as owned and reported to the listener, and again to each listener that
 * registers later, until its notification is confirmed.
 */
public final class BillingStore {
	public static final int PURCHASED = 0;

	public interface Listener {
		void onPurchaseStateChange(int startId, Purchase purchase);
	}

	public static final class Product {
		public final String productId;
		public final String title;
		public final String price;

		Product(String productId, String title, String price) {
			this.productId = productId;
			this.title = title;
			this.price = price;
		}
	}

	public static final class Purchase {
		public final String orderId = UUID.randomUUID().toString();
		public final String notificationId = UUID.randomUUID().toString();
		public final String productId;
		public final long purchaseTime = System.currentTimeMillis();
		public final int purchaseState = PURCHASED;

		Purchase(String productId) {
			this.productId = productId;
		}
	}

	private static final BillingStore INSTANCE = new BillingStore();

	private final List<Product> catalog = Arrays.asList(
			new Product("fastbucks_100", "100 Fastbucks", "0.99"),
			new Product("fastbucks_500", "500 Fastbucks", "3.99"),
			new Product("fastbucks_1200", "1200 Fastbucks", "7.99"));
	private final List<Purchase> owned = new ArrayList<>();
	private final Map<String, Purchase> unconfirmed = new LinkedHashMap<>();
	private boolean paid;
	private Listener listener;
	private int startId;

	public static BillingStore getInstance() {
		return INSTANCE;
	}

	/** Only a test calls this, to let the account pay. */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	public synchronized boolean isBillingSupported() {
		return paid;
	}

	public List<Product> getProducts() {
		return catalog;
	}

	public synchronized void setListener(Listener listener) {
		this.listener = listener;
		report(new ArrayList<>(unconfirmed.values()));
	}

	/** Returns false when the purchase is refused: the account does not pay or the product is unknown. */
	public synchronized boolean purchase(String productId) {
		boolean known = false;
		for (Product product : catalog) {
			known |= product.productId.equals(productId);
		}
		if (!paid || !known) {
			return false;
		}
		Purchase purchase = new Purchase(productId);
		owned.add(purchase);
		unconfirmed.put(purchase.notificationId, purchase);
		report(Arrays.asList(purchase));
		return true;
	}

	public synchronized void confirmNotification(String notificationId) {
		unconfirmed.remove(notificationId);
	}

	public synchronized void restoreTransactions() {
		report(owned);
	}

	private void report(List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			if (listener != null) {
				listener.onPurchaseStateChange(++startId, purchase);
			}
		}
	}
}
