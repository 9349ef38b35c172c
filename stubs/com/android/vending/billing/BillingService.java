package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the Play Store's in-app billing, which can't be had here. It sells the products of
 * products.properties beside it, and answers unpaid: its purchase screen answers cancelled unless
 * a test's own call to setPaid says otherwise. Each call writes one line under the tag "Billing".
 */
public class BillingService {
    public static final String TAG = "Billing";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    public static final String EXTRA_PURCHASE_TOKEN = "purchaseToken";

    private static final Properties prices = new Properties();
    /** Purchases paid and not yet consumed: product id by purchase token. */
    private static final Map<String, String> owned = new HashMap<>();
    private static boolean paid = false;
    private static int lastToken = 0;

    static {
        try (InputStream in = BillingService.class.getResourceAsStream("products.properties")) {
            prices.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public BillingService(Context context) {
        Log.i(TAG, "connected " + context.getPackageName());
    }

    /** The product's price, or null for a product that the store does not sell. */
    public String getPrice(String productId) {
        Log.i(TAG, "getPrice " + productId);
        return prices.getProperty(productId);
    }

    public Intent getPurchaseIntent(String productId, String developerPayload) {
        Log.i(TAG, "getPurchaseIntent " + productId + " " + developerPayload);
        return new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT_ID, productId).putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
    }

    /** Uses up a paid purchase; false when the token names none. */
    public synchronized boolean consumePurchase(String purchaseToken) {
        Log.i(TAG, "consumePurchase " + purchaseToken);
        return owned.remove(purchaseToken) != null;
    }

    public void close() {
        Log.i(TAG, "closed");
    }

    /** Only a test may call this: whether the purchase screen's next answers are paid. */
    public static synchronized void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** What the purchase screen started with this intent answers. */
    public static synchronized Instrumentation.ActivityResult answer(Intent purchase) {
        if (!paid) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        String productId = purchase.getStringExtra(EXTRA_PRODUCT_ID);
        String token = "token" + (++lastToken);
        owned.put(token, productId);
        Intent data = new Intent().putExtra(EXTRA_PRODUCT_ID, productId).putExtra(EXTRA_PURCHASE_TOKEN, token)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, purchase.getStringExtra(EXTRA_DEVELOPER_PAYLOAD));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }
}
