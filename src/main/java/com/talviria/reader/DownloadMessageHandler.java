/*
 * Turns the result code of a download or activation step into the next action for
 * DownloadActivity. That action is opening the book, running the post-activation step, asking for
 * authorisation, showing the add-account form, or showing a titled fragment message. Every message
 * first hides progress dialog 1 and rebuilds the done, read and activate listeners held in
 * DownloadActivity's static fields. Only the branches for 0, 304, 400, 401, 406, 407 and E_ACT or
 * E_ADEPT error text reset App._DownloadActivity_Status; other codes leave it as it was.
 * handleMessage is synchronized and prints any exception instead of letting it reach the looper.
 */
package com.talviria.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;

final class DownloadMessageHandler extends Handler {
    final DownloadActivity activity;

    DownloadMessageHandler(DownloadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        try {
            Dump.dumpMessage(DownloadActivity.tag, msg);
            // Hidden before branching, so an exception in any case below still leaves this dialog
            // hidden.
            activity.setProgressDialogVisibility(1, false);
            Context currentContext = activity;
            // These listeners are static fields shared across DownloadActivity. They are rebuilt
            // from this handler's activity on each message, so every button below wraps the
            // current activity.
            DownloadActivity.doneListener = activity.initDoneListener(currentContext);
            DownloadActivity.readListener = activity.initReadListener(currentContext);
            DownloadActivity.activateListener = activity.initActivateListener(currentContext);

            Log.debug("DownloadActivity", "[handleMessage] msg.what = " + msg.what + " msg.obj=" +
                    ((msg.obj != null) ? msg.obj.toString() : "null"));

            switch (msg.what) {
                case 0: {
                    // With mOpenImmediately set, the book opens at once; otherwise a two-button
                    // message offers the done and read listeners.
                    if (activity.mOpenImmediately) {
                        activity.executeReadNowClick(currentContext);
                    } else {
                        activity.showFragmentMessage(activity.getString(R.string.dr), activity
                                .getString(R.string.dq), activity.getString(R.string.fm)
                                , DownloadActivity.doneListener, activity.getString(R.string.do__2),
                                DownloadActivity.readListener, false);
                    }
                    App._DownloadActivity_Status.reset();
                }
                break;
                case 400: {
                    // With the progress UI flag set, a message whose button runs the activate
                    // listener is shown; otherwise the post-activation step runs immediately.
                    if (true == DownloadActivity._Display_Progress_UI) {
                        activity.showFragmentMessage(activity.getString(R.string.I), activity
                            .getString(R.string.H), DownloadActivity.activateListener, false);
                    } else {
                        activity.doAfterActivateAction(currentContext);
                    }
                    App._DownloadActivity_Status.reset();
                }
                break;

                // 406 always shows the same message as the 400 path with the progress UI flag set,
                // whatever the flag's value.
                case 406: {

                    activity.showFragmentMessage(activity.getString(R.string.I), activity
                            .getString(R.string.H), DownloadActivity.activateListener, false);
                    App._DownloadActivity_Status.reset();
                }
                break;
                // 401 and 407 share one failure message whose button runs the done listener.
                case 401:
                case 407: {
                    activity.showFragmentMessage(activity.getString(R.string.E), activity
                            .getString(R.string.D), DownloadActivity.doneListener, false);
                    App._DownloadActivity_Status.reset();
                }
                break;
                // 304 uses the same failure body as 401, with a second string appended on a new
                // line.
                case 304: {
                    activity.showFragmentMessage(activity.getString(R.string.E), activity
                            .getString(R.string.D) + "\n" + activity.getString(R.string.bw),
                            DownloadActivity.doneListener, false);
                    App._DownloadActivity_Status.reset();
                }
                break;
                // 1109, 1107, 1106, 1108, 1101, 1002 and 1104 each show a fixed title and body.
                // Unlike the cases above, they leave the download status untouched.
                case 1109: {
                    activity.showFragmentMessage(activity.getString(R.string.dC), activity
                            .getString(R.string.dB), DownloadActivity.doneListener, false);
                }
                break;
                case 1107: {
                    activity.showFragmentMessage(activity.getString(R.string.dt), activity
                            .getString(R.string.ds), DownloadActivity.doneListener, false);
                }
                break;
                case 1106: {
                    activity.showFragmentMessage(activity.getString(R.string.dA), activity
							.getString(R.string.dz), DownloadActivity.doneListener, false);
                }
                break;
                case 1108: {
                    activity.showFragmentMessage(activity.getString(R.string.dF), activity
							.getString(R.string.dE), DownloadActivity.doneListener, false);
                }
                break;
                case 1101: {
                    activity.showFragmentMessage(activity.getString(R.string.dx), activity
                            .getString(R.string.dv), DownloadActivity.doneListener, false);
                }
                break;
                case 1002: {
                    activity.showFragmentMessage(activity.getString(R.string.bG), activity
                            .getString(R.string.bF), DownloadActivity.doneListener, false);
                }
                break;
                case 1104: {
                    activity.showFragmentMessage(activity.getString(R.string.dh), activity
                            .getString(R.string.dg), DownloadActivity.doneListener, false);
                }
                break;
                case 1103: {
                    // 1103 opens the add-account form with mAuthResponse when App.isEnabled() is
                    // true; otherwise it shows a fixed message.
                    if (App.isEnabled()) {
                        //show the account adding fragment
                        activity.showAddAccountForm(activity.mAuthResponse);
                    } else {
                        activity.showFragmentMessage(activity.getString(R.string.df), activity
                                .getString(R.string.de), DownloadActivity.doneListener, false);
                    }

                }
                break;
                case 1105: {
                    activity.showFragmentMessage(activity.getString(R.string.dI), activity
                            .getString(R.string.dH), DownloadActivity.doneListener, false);
                }
                break;
                // 1110 uses the same string for both title and body.
                case 1110: {
                    activity.showFragmentMessage(activity.getString(R.string.hV), activity
                            .getString(R.string.hV), DownloadActivity.doneListener, false);
                }
                break;
                // 1300, 2301 and 2302 pass null instead of a button listener.
                case 1300: {
                    activity.showFragmentMessage(activity.getString(R.string.dx), activity
                            .getString(R.string.ew), null, false);
                }
                break;
                // 1200 hands off to onAuthorizationRequired and shows no message of its own.
                case 1200: {
                    activity.onAuthorizationRequired();
                }
                break;
                case 2301: {
                    activity.showFragmentMessage(activity.getString(R.string.hJ), activity.getString(R.string.hI), null, false);
                }
                break;
                case 2302: {
                    activity.showFragmentMessage(activity.getString(R.string.hJ), activity.getString(R.string.hK), null, false);
                }
                break;

                default: {
                    // If msg.obj is null, the NullPointerException from toString is swallowed and
                    // errorText stays empty. The generic message below then shows only its fixed
                    // text and a trailing space.
                    String errorText = "";
                    try {
                        try {
                            errorText = msg.obj.toString();
                        } catch (NullPointerException e) {
                            // empty
                        }
                        // Error text starting with E_ACT or E_ADEPT gets the failure title, with
                        // its first space-separated token appended to the body as a code.
                        if (errorText.startsWith("E_ACT") || errorText.startsWith("E_ADEPT")) {
                            String title = activity.getString(R.string.E);
                            String details = activity.getString(R.string.D);
                            if (errorText.startsWith("E_ACT_TOO_MANY_ACTIVATIONS")) {
                                details = activity.getString(R.string.J) + "\n" + activity
                                        .mAuthorizedName;
                            }
                            String code = "";
                            // A limit of 2 splits only at the first space. For "E_ACT_X some
                            // detail", tokens[0] is "E_ACT_X", so the body becomes details
                            // followed by " E_ACT_X".
                            String[] tokens = errorText.split(" ", 2);
                            if (tokens.length > 0) {
                                code = tokens[0];
                            } else {
                                code = errorText;
                            }
                            String finalMessage = details + " " + code;
                            activity.showFragmentMessage(title, finalMessage, DownloadActivity.doneListener, false);
                            App._DownloadActivity_Status.reset();
                            // This break leaves the switch from inside the try, so the generic
                            // message below is skipped.
                            break;
                        }
                        // Any other text, including an empty errorText, gets a generic title with
                        // the raw error appended to the body.
                        String title = activity.getString(R.string.dy);
                        String details = activity.getString(R.string.dw) + " " + errorText;
                        activity.showFragmentMessage(title, details, DownloadActivity.doneListener, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
