/*
 * Ties a BillingService to a fixed pids array: the constructor reports every price at once,
 * purchase starts the store screen under one request code, and the activity must forward
 * onActivityResult here so that the result maps back to an index in pids, the only form the
 * callback ever sees.
 */
package com.evvolia.googleinapp;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import java.util.Arrays;

/**
 * In-app purchases of consumable products through the Play Store's billing.
 */
public class GoogleInapp {

	/**
	 * onActivityResult checks this code to tell this class's purchase result from the activity's
	 * other results.
	 */
	private final int RC_PURCHASE = 1001;

	private final Activity _activity;
	private final String _gameId;
	private final String _gameType;
	private final String[] _pids;
	private final GooglePurchaseCallback _callback;
	private final BillingService _billing;

	/**
	 * Asks the store for the prices of pids and hands them to inappPriceInfo in the order of
	 * pids, joined by '|'.
	 */
	public GoogleInapp(Activity activity, String gameId, String gameType, String[] pids, GooglePurchaseCallback callback) {
		_activity = activity;
		_gameId = gameId;
		_gameType = gameType;
		_pids = pids;
		_callback = callback;
		_billing = new BillingService(activity);

		StringBuilder prices = new StringBuilder();
		// A missing price leaves an empty slot rather than dropping it, so positions still line up
		// with pids; for three pids with the second unknown, the string is "a||c".
		for (int i = 0; i < pids.length; i++) {
			if (i > 0)
				prices.append('|');
			String price = _billing.getPrice(pids[i]);
			prices.append(price != null ? price : "");
		}
		_callback.inappPriceInfo(prices.toString());
	}

	/** Opens the store's purchase screen for pids[idx]; the game's id and type go as its payload. */
	public void purchase(int idx) {
		Intent intent = _billing.getPurchaseIntent(_pids[idx], _gameId + "|" + _gameType);
		_activity.startActivityForResult(intent, RC_PURCHASE);
	}

	/** A paid purchase is reported, then consumed so that it can be bought again. */
	public void onActivityResult(int request, int response, Intent data) {
		if (request != RC_PURCHASE || response != Activity.RESULT_OK || data == null)
			return;
		int idx = Arrays.asList(_pids).indexOf(data.getStringExtra(BillingService.EXTRA_PRODUCT_ID));
		if (idx < 0)
			return;
		_callback.purchaseFinished(idx);
		// Consuming comes after purchaseFinished, so the game hears of the purchase even when
		// consuming fails and purchaseConsumed never follows.
		if (_billing.consumePurchase(data.getStringExtra(BillingService.EXTRA_PURCHASE_TOKEN)))
			_callback.purchaseConsumed(idx);
	}

	public void onDestroy() {
		_billing.close();
	}
}
