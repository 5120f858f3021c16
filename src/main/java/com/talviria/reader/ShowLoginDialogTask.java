/*
 * Runnable that asks the owning handler's activity to show its login dialog.
 */
package com.talviria.reader;

class ShowLoginDialogTask implements Runnable {
    final AccountAddHandler owner;

    ShowLoginDialogTask(AccountAddHandler parent) {
        owner = parent;
    }

    public void run() {
        owner.activity.showLoginDialog();
    }
}
