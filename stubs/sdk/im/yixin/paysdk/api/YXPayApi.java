/*
 * Stand-in of the billing SDK (no payment service is reached). Every trade ends unpaid unless a
 * test's own call to setNextResultForTest has asked for paid (0) or cancelled (1).
 */
package im.yixin.paysdk.api;

import android.content.Context;
import android.text.TextUtils;

public class YXPayApi {

    public static final int RESULT_UNPAID = -1;

    private static int sNextResult = RESULT_UNPAID;

    private final YXPayDelegate delegate;

    public YXPayApi(Context context, YXPayDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * For tests: the result of the next trade only; the ones after it end unpaid again.
     */
    public static void setNextResultForTest(int result) {
        sNextResult = result;
    }

    /**
     * A trade without id or gate URL fails.
     */
    public void pay(YXTrade trade) {
        int result = sNextResult;
        sNextResult = RESULT_UNPAID;
        if (TextUtils.isEmpty(trade.id) || TextUtils.isEmpty(trade.gateUrl)) {
            result = RESULT_UNPAID;
        }
        delegate.onTradeComplete(result);
    }
}
