/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no public registry serves.
 * There is no Alipay here, so every payment answers unpaid: a result string in the
 * resultStatus={..};memo={..};result={..} form with status 4000 (failed). Only a test's own call
 * to setPaidForTest(true) makes it answer paid (status 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes the following payments answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={4000};memo={支付宝不可用};result={}";
    }
}
