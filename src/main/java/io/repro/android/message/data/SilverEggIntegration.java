/*
 * Holds process-wide Silver Egg settings (domain, merchant id, product-property key and cookie) in
 * static fields written by the setters. It combines them with a message's HTML panel to validate
 * and build a recommendation request URL. hasRequiredParameters checks the static domain and
 * merchant id, a given cookie, and the panel's spec id and item count; buildRecommendRequestUrl
 * reads the same values without checking them. The product id comes from the properties of the
 * event that triggered the message, looked up under the configured key. The JSON helpers inspect
 * URL parameters for the silverEggProd and silverEggCref entries.
 */
package io.repro.android.message.data;

import android.net.Uri;

import io.repro.android.Assert;
import io.repro.android.Log;
import io.repro.android.message.model.InAppMessage;
import io.repro.android.message.model.html.HtmlMessagePanel;

import java.util.Map;

import org.json.JSONObject;

public class SilverEggIntegration {

    private static final String URL_PARAM_KEY_PROD = "silverEggProd";
    private static final String URL_PARAM_KEY_CREF = "silverEggCref";

    private static String sDomain;
    private static String sMerchantId;
    private static String sSilverEggProdKey;
    private static String sSilverEggCookie;

    /**
     * Per-call options whose create and chained setters return the same instance. The cookie is
     * always appended as a query parameter, while the product key only decides whether a prod
     * parameter is looked up and added.
     */
    public static class SilverEggApiOptions {
        private String mSilverEggProdKey; // can be null
        private String mSilverEggCookie; // required

        public static SilverEggApiOptions create() {
            return new SilverEggApiOptions();
        }

        public SilverEggApiOptions setSilverEggProdKey(String key) {
            mSilverEggProdKey = key;
            return this;
        }

        public SilverEggApiOptions setSilverEggCookie(String cookie) {
            mSilverEggCookie = cookie;
            return this;
        }

        public String getSilverEggProdKey() {
            return mSilverEggProdKey;
        }

        public String getSilverEggCookie() {
            return mSilverEggCookie;
        }
    }

    /**
     * Build a request url.
     * @return Request URL
     */
    public static String buildRecommendRequestUrl(InAppMessage inAppMessage, SilverEggApiOptions callApiOptions) {
        HtmlMessagePanel htmlPanel = (HtmlMessagePanel) inAppMessage.getPanel();
        if (htmlPanel == null) {
            Log.e("The given panel is null");
            return null;
        }
        if (!(inAppMessage.getPanel() instanceof HtmlMessagePanel)) {
            Assert.assertFailed("The given panel is not the type of HtmlMessagePanel.");
            return null;
        }

        // Query parameters are appended in the order merch, cookie, spec, num, then prod when
        // found; Uri.Builder percent-encodes each value.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority(sDomain);
        builder.path("/pycre5/json/recommend");
        builder.appendQueryParameter("merch", sMerchantId);
        builder.appendQueryParameter("cookie", callApiOptions.getSilverEggCookie());
        builder.appendQueryParameter("spec", htmlPanel.getSilverEggSpecId());
        // num is sent as the panel's text unchanged, and String.valueOf turns a null into the text
        // "null". The positive-integer rule is enforced only in hasRequiredParameters.
        builder.appendQueryParameter("num", String.valueOf(htmlPanel.getSilverEggItemNum()));

        // add prod
        String prodId = getProdId(inAppMessage, callApiOptions.getSilverEggProdKey());
        // prod is left out entirely, rather than sent empty, when getProdId finds no usable value.
        if (prodId != null) builder.appendQueryParameter("prod", prodId);

        return builder.build().toString();
    }

    public static String getCookie() {
        // setCookie accepts an empty string, and this maps it back to null so that unset and empty
        // look the same to callers.
        if (sSilverEggCookie == null || sSilverEggCookie.isEmpty()) {
            return null;
        }
        return sSilverEggCookie;
    }

    /**
     * Example: with key "product_id" and properties {product_id: "A12"}, it returns "A12". With
     * {product_id: 12}, the value is not a String and the result is null. A missing event, missing
     * properties or a missing key also return null, each with its own debug log.
     */
    public static String getProdId(InAppMessage inAppMessage, String key) {
        Map propMap;
        if (inAppMessage.getEventThatTriggeredThisMessage() != null) {
            propMap = inAppMessage.getEventThatTriggeredThisMessage().getProperties();
        } else {
            propMap = null;
        }

        if (propMap == null) {
            Log.d("The prod_id could not be found because the event property is null.");
            return null;
        }
        if (!propMap.containsKey(key)) {
            Log.d("The prod_id could not be found because it is not included in the event properties.");
            return null;
        }

        Object prodIdObject = propMap.get(key);
        // Only String values count; numbers or other types are not converted.
        String prodIdStr = prodIdObject instanceof String ? (String)prodIdObject : null;

        if (prodIdStr == null || prodIdStr.isEmpty()) {
            Log.w("The prod_id in the event property is an invalid value.");
            return null;
        }
        return prodIdStr;
    }

    public static String getProdKey() {
        return sSilverEggProdKey;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, logging which parameter is
     * missing. The cookie comes from the argument, not from sSilverEggCookie.
     */
    public static boolean hasRequiredParameters(InAppMessage inAppMessage, String cookie) {
        HtmlMessagePanel htmlPanel = (HtmlMessagePanel) inAppMessage.getPanel();
        if (htmlPanel == null) {
            Log.e("Failed to check parameters because the panel is null.");
            return false;
        }
        if (!(inAppMessage.getPanel() instanceof HtmlMessagePanel)) {
            Assert.assertFailed("This panel is not an HtmlMessagePanel.");
            return false;
        }
        if (!isPresent(sDomain)) {
            Log.w("The parameter 'domain' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isPresent(sMerchantId)) {
            Log.w("The parameter 'merchant_id' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isPresent(cookie)) {
            Log.w("The parameter 'cookie' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isPresent(htmlPanel.getSilverEggSpecId())) {
            Log.w("The parameter 'spec_id' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isPresent(htmlPanel.getSilverEggItemNum())) {
            Log.w("The parameter 'item_num' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        // Example: "3" passes, "0" or "-1" fail the positive check, and "3.5" or "abc" fail
        // parsing.
        int num;
        try {
            num = Integer.parseInt(htmlPanel.getSilverEggItemNum());
        } catch (NumberFormatException e) {
            Log.w("The parameter 'item_num' for Silver Egg is not a number.");
            return false;
        }
        if (num <= 0) {
            Log.w("The parameter 'item_num' for Silver Egg is not a valid number.");
            return false;
        }

        return true;
    }

    public static boolean hasValidSilverEggParameters(JSONObject urlParametersJson) {
        // optString with a null fallback gives null for a missing key, so isPresent treats absent
        // and empty alike.
        String prod = urlParametersJson.optString(URL_PARAM_KEY_PROD, null);
        String cref = urlParametersJson.optString(URL_PARAM_KEY_CREF, null);
        return isPresent(prod) && isPresent(cref);
    }

    private static boolean isPresent(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean isSilverEggMessage(InAppMessage inAppMessage) {
        if (inAppMessage.getPanel() == null) return false;
        return inAppMessage.getPanel().isSilverEggMessage();
    }

    /**
     * Either key alone marks the JSON as Silver Egg parameters, whereas
     * hasValidSilverEggParameters needs both keys non-empty. For {silverEggCref: "x"}, this
     * returns true and that method returns false.
     */
    public static boolean isSilverEggParameters(JSONObject urlParametersJson) {
        return (urlParametersJson.has(URL_PARAM_KEY_CREF) || urlParametersJson.has(URL_PARAM_KEY_PROD));
    }

    /**
     * A null is ignored and the previous cookie stays, but an empty string is stored.
     */
    public static void setCookie(String cookie) {
        if (cookie == null) {
            Log.w("SilverEggIntegration: Cookie cannot be set to null.");
            return;
        }
        sSilverEggCookie = cookie;
    }

    /**
     * Unlike the cookie and product key setters, this one and setMerchantId accept null;
     * hasRequiredParameters then fails on the domain or merchant id check.
     */
    public static void setDomain(String domain) {
        sDomain = domain;
    }

    public static void setMerchantId(String merchantId) {
        sMerchantId = merchantId;
    }

    /**
     * A null is ignored, so sSilverEggProdKey stays null only until the first non-null key is set.
     */
    public static void setProdKey(String key) {
        if (key == null) {
            Log.w("SilverEggIntegration: ProdKey cannot be set to null.");
            return;
        }
        sSilverEggProdKey = key;
    }
}
