/*
 * Drives GoogleInapp through CustomActivity's messages, with BillingService answering the purchase
 * screen. setPaid decides whether that answer is a paid purchase, and it is reset after each test
 * so that no paid state leaks into the next.
 */
package com.evvolia.plugins;

import static com.evvolia.plugins.CustomActivity.MESSAGE.INAPP_INIT;
import static com.evvolia.plugins.CustomActivity.MESSAGE.INAPP_PURCHASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleInappTest {
	private CustomActivity activity;
	/**
	 * The line Unity gets when pids[2] is bought, in receiveInt's id|value form.
	 */
	private final String purchased = "Adapter receiveInt " + INAPP_PURCHASE.ordinal() + "|2";

	@Before
	public void start() {
		activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
	}

	@After
	public void unpaid() {
		BillingService.setPaid(false);
	}

	/** Buys pids[2] and has the store's purchase screen answer. */
	private void buyThird() throws InterruptedException {
		activity.send(INAPP_PURCHASE.ordinal(), 2);
		UnityHost.settle();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("bowling_dia_10000", screen.intent.getStringExtra(BillingService.EXTRA_PRODUCT_ID));
		// BillingService builds the result the purchase screen would return, and that result is
		// delivered to the activity.
		Instrumentation.ActivityResult answer = BillingService.answer(screen.intent);
		shadowOf(activity).receiveResult(screen.intent, answer.getResultCode(), answer.getResultData());
		UnityHost.settle();
	}

	@Test
	public void purchaseBeforeInitBuysNothing() throws Exception {
		activity.send(INAPP_PURCHASE.ordinal(), 0);
		UnityHost.settle();
		// A purchase message sent before INAPP_INIT must start no activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void initGivesThePricesAndOnlyAPaidPurchaseReachesUnity() throws Exception {
		activity.send(INAPP_INIT.ordinal());
		// Nine prices come back after the message id, joined by '|' in pids order.
		assertTrue(UnityHost.awaitUnity("Adapter receiveString " + INAPP_INIT.ordinal()
				+ "|$0.99|$1.99|$2.99|$4.99|$9.99|$19.99|$2.99|$4.99|$9.99"));

		buyThird();
		// An unpaid answer must produce no purchase line.
		assertFalse(UnityHost.unity().contains(purchased));

		BillingService.setPaid(true);
		buyThird();
		assertTrue(UnityHost.unity().contains(purchased));
	}
}
