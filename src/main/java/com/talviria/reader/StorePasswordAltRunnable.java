package com.talviria.reader;

/**
 * Stores password and sends callback.
 */
class StorePasswordAltRunnable implements Runnable {

    /** Parent container. */
    final SigninFragmentSubmitAltRunnable owner;
    /** Username to store. */
    final String username;
    /** Password to store. */
    final String password;

    /**
     * Creates new post-button runnable.
     * @param owner Parent container.
     * @param username Username to store.
     * @param password Password to store.
     */
    StorePasswordAltRunnable(SigninFragmentSubmitAltRunnable owner, String username, String password) {
        this.owner = owner;
        this.username = username;
        this.password = password;
    }

    /**
     * Executes save and sends callback.
     */
    @Override
    public void run() {
        // The callback gets onCancel, not onAuthenticated, before the password is stored.
        owner.response.onCancel();
        owner.activity.storePasswordForSingleSignin(username, password);
    }
}
