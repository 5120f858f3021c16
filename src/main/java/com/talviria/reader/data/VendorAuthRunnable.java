package com.talviria.reader.data;

import android.os.Handler;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DeviceUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/*************************************************
 * This is to run the bulk of the vendor authorization calls to the server in
 * a separate thread
 *************************************************
 *
 */
final class VendorAuthRunnable implements Runnable {

    /**
     * The handler to use.
     */
    final Handler handler;

    /**
     * Create a new runnable.
     *
     * @param handler the handler to use
     */
    VendorAuthRunnable(final Handler handler) {
        this.handler = handler;
    }

    /**
     * Run the authentication post.
     */
    public void run() {
        try {
            // The password comes from a string resource and the user id from the device, so this
            // post needs no user input.
            String password = App.loadString(R.string.jZ);
            String userid = DeviceUtils.getDeviceIdentifier("BFR.Authorizer_Vendor_ID_GIB");

            HttpResponse resp = AuthorizerVendorIDGIB.executePost(
                    AuthorizerVendorIDGIB._IBReader_Token, AuthorizerVendorIDGIB._Session_Path,
                    password, userid, "");

            // Results are kept in static fields for the next step to read after the 1001 message.
            AuthorizerVendorIDGIB._Last_Response_Body = EntityUtils.toString(resp.getEntity());
            AuthorizerVendorIDGIB._Last_Status_Code = resp.getStatusLine().getStatusCode();
            handler.sendEmptyMessage(1001);
        } catch (Exception e) {
            Log.errorWithException("BFR.Authorizer_Vendor_ID_GIB",
                    "Failed on first authentication post to Google. ", e);
            // On failure the statics are reset so a stale earlier response is not reused.
            AuthorizerVendorIDGIB._Last_Response_Body = "";
            AuthorizerVendorIDGIB._Last_Status_Code = -1;
            handler.sendEmptyMessage(1002);
        }
    }
}
