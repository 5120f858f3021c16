/*
 * Turns message codes into reactions on screen. Code 4001 shows a fragment message on the given
 * activity, using two string resources and the click listener. Any other code schedules the stored
 * runnable through App.runOnUiThread.
 */
package com.talviria.reader.data;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;

/**
 * A handler for showing error dialogs.
 */
class ErrorDialogHandler extends Handler {
  final Library library;
  final SherlockFragmentAlertActivity activity;
  final View.OnClickListener listener;
  final Runnable runnable;

  ErrorDialogHandler(Library library, SherlockFragmentAlertActivity activity, View.OnClickListener listener, Runnable runnable) {
    super();
    this.library = library;
    this.activity = activity;
    this.listener = listener;
    this.runnable = runnable;
  }

  /**
   * Synchronized on the handler instance, so direct concurrent calls to handleMessage run one at a
   * time.
   */
  @Override
  public synchronized void handleMessage(Message msg) {
    switch (msg.what) {
      case 4001:
        activity.showFragmentMessage(activity.getString(R.string.dF), activity.getString(R.string.dE), listener, false);
        break;
      default:
        App.runOnUiThread(runnable, 1);
        break;
    }
  }

}
