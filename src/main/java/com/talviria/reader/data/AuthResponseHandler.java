/*
 * Turns authorizer response codes into messages for a wrapped handler. Code 406 starts a device
 * login through AuthorizerVendorIDGIB. Code 407 turns trial mode off and sends 1002. Any other
 * code forwards 1002 carrying the text of the message's object. If anything throws, it starts the
 * device login and sends 1002.
 */
package com.talviria.reader.data;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.App;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;

/**
 * Handler for the authorizer responses.
 */
final class AuthResponseHandler extends Handler {

    /**
     * The handler to use.
     */
    final Handler handler;

    /**
     * Create a new message handler.
     *
     * @param handler the handler to use
     */
    AuthResponseHandler(final Handler handler) {
        this.handler = handler;
    }

    /**
     * Handle the message.
     * @param msg the message to handle as response
     */
    @Override
    public synchronized void handleMessage(final Message msg) {
        try {
            Log.debug("BFR.Authorizer_Vendor_ID_GIB", "aawd handleMessage " + msg.what);
            Dump.dumpMessage("BFR.Authorizer_Vendor_ID_GIB", msg);

            switch (msg.what) {
            case 406:
                AuthorizerVendorIDGIB.startLoginWithDevice(handler);
                break;
            case 407:
                App.setTrialMode(false);
                // 407 reports the same code, 1002, that the default branch uses for failures.
                handler.sendEmptyMessage(1002);
                break;
            default:
                try {
                    // Stays empty when msg.obj is null, so the forwarded obj is still a String.
                    String msgMessage = "";
                    try {
                        msgMessage = msg.obj.toString();
                    } catch (NullPointerException e) { }

                    Message msgFail = new Message();
                    msgFail.what = 1002;
                    msgFail.obj = msgMessage;
                    handler.sendMessage(msgFail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        } catch (Exception ex) {
            // The fallback both restarts the device login and sends 1002, matching the 406 and
            // failure paths together.
            AuthorizerVendorIDGIB.startLoginWithDevice(handler);
            handler.sendEmptyMessage(1002);
            ex.printStackTrace();
        }
    }
}
