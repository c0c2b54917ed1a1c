/*
 * Wraps the map that the Alipay SDK returns from a payment so that callers can read its status and
 * result fields by name.
 */
package com.valsavik.steven.houseinspector.bean;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回的结果：resultStatus（9000为支付成功）、result 和 memo。
 */
public class ZhifubaoPayResultBean {
    private String resultStatus;
    private String result;
    private String memo;

    public ZhifubaoPayResultBean(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so getResultStatus then returns null instead of
        // a status code.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() { return resultStatus; }
    public String getResult() { return result; }
}
