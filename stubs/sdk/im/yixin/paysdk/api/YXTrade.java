/*
 * Stand-in of the pay SDK's trade (the real billing SDK is not rebuilt here).
 */
package im.yixin.paysdk.api;

public class YXTrade {

    String id;
    String gateUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setGateUrl(String gateUrl) {
        this.gateUrl = gateUrl;
    }
}
