/*
 * Receives GoogleInapp's results: one price string at construction, then each purchase as finished
 * and as consumed.
 */
package com.evvolia.googleinapp;

/**
 * What GoogleInapp tells the game. idx is the product's index in the pids it was given.
 */
public interface GooglePurchaseCallback {
	void purchaseFinished(int idx);

	void purchaseConsumed(int idx);

	void inappPriceInfo(String info);
}
