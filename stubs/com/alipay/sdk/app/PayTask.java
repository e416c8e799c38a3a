/*
 * Stand-in for the Alipay SDK (billing, not served): pays an order. No payment is ever made, so
 * the answer is "order failed" (resultStatus 4000), unless a test's own call has set the next
 * answer with setNextResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String STATUS_FAILED = "4000";
    private static String nextResultStatus = null;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next payV2, used once. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus != null ? nextResultStatus : STATUS_FAILED;
        nextResultStatus = null;
        return status;
    }

    /** Keys resultStatus, result and memo, as the app's alipay.PayResult reads them. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeResultStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_FAILED.equals(status) ? "订单支付失败" : "");
        return result;
    }
}
