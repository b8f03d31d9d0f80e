// Stands in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment can be made here, so it answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** Tests only: the next payV2 call answers paid ("9000"), once. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    /** The result map of the SDK: resultStatus "6001" (not paid), or "9000" once after answerNextPaid. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        return result;
    }
}
