/*
 * Parses a payment result that arrives either as one string of name={value} pieces separated by
 * semicolons or as a map, and keeps the resultStatus, result and memo values. isSuccess,
 * isProcessing and getResultMessage read resultStatus as a code, and toString writes the three
 * fields back out in the same name={value} form.
 */
package com.alratra.mc.android.page.pay.result;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付结果
 */

public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        try {
            // Any exception while splitting or parsing is caught below, including a null
            // rawResult. Fields set before the failure keep their values and the rest stay null.
            String[] resultParams = rawResult.split(";");
            for (String param : resultParams) {
                if (param.startsWith("resultStatus")) {
                    resultStatus = parseValue(param, "resultStatus");
                }
                if (param.startsWith("result")) {
                    result = parseValue(param, "result");
                }
                if (param.startsWith("memo")) {
                    memo = parseValue(param, "memo");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, and keys other than the three names are
        // ignored.
        if (rawResult != null) {
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }
    }

    private String parseValue(String rawValue, String paramName) {
        String prefix = paramName + "={";
        // Takes the text after the first "name={" up to the last "}". For "memo={ok}", start is 0
        // + 6 = 6 and end is 8, which gives "ok". A piece with no "}" makes end -1, so substring
        // throws.
        int start = rawValue.indexOf(prefix) + prefix.length();
        int end = rawValue.lastIndexOf("}");
        return rawValue.substring(start, end);
    }

    public String getResult() {
        return result;
    }

    public boolean isSuccess() {
        return TextUtils.equals(resultStatus, "9000");
    }

    public boolean isProcessing() {
        return TextUtils.equals(resultStatus, "8000");
    }

    public String getResultMessage() {
        String result;
        if (isSuccess()) {
            result = "订单支付成功";
        } else if (isProcessing()) {
            result = "正在处理中...";
        } else if (TextUtils.equals(resultStatus, "4000")) {
            result = "订单支付失败";
        } else if (TextUtils.equals(resultStatus, "6001")) {
            result = "用户中途取消";
        } else if (TextUtils.equals(resultStatus, "6002")) {
            result = "网络连接出错";
        } else {
            result = "";
        }
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

}
