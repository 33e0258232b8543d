// Stand-in for the billing service: no purchase ever goes through; only a test's own call marks a product bought.
package io;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();
    private final BillingHelper helper = new BillingHelper();

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public BillingHelper getBillingHelper() {
        return helper;
    }

    public static class BillingHelper {
        private final Set<String> purchased = new HashSet<>();

        /** There is no store to pay through: the product stays unpaid. */
        public void purchase(Activity activity, String sku, String type) {
            Log.i("BillingManager", "purchase " + sku + " (" + type + "): unpaid");
        }

        public synchronized boolean isPurchased(String sku) {
            return purchased.contains(sku);
        }

        /** For tests only. */
        public synchronized void setPurchasedForTest(String sku, boolean bought) {
            if (bought) {
                purchased.add(sku);
            } else {
                purchased.remove(sku);
            }
        }
    }
}
