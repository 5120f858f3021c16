/*
 * Authentication callback for GetBooksActivity. On success it opens the library and finishes the
 * activity unless a resource says to stay. On cancel it may first prompt for a cloud login before
 * single sign-in, picking the prompt by resource flags and a stored preference. Results of that
 * prompt go to GetBooksNestedAuthResponse, which leads back to single sign-in.
 */
package com.talviria.reader;

import android.content.Intent;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.Log;

class GetBooksAuthResponse implements AuthenticationResponse {

    final GetBooksActivity activity;

    GetBooksAuthResponse(final GetBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticated() {
        final String singleSign = activity.getString(R.string.stay_in_get_books_after_auth);
        // Only "true", in any case, keeps the user here; null, empty or any other value moves on.
        // For example, "TRUE" stays and "yes" leaves for the library.
        if (singleSign == null || singleSign.length() < 1 || !singleSign.equalsIgnoreCase("true")) {
            // kickoff library
            final Intent intent = new Intent(this.activity, LibraryActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

    @Override
    public void onCancel() {
        // let the user continue on
        if (activity.getString(R.string.cloud_prompt_enabled).equalsIgnoreCase("TRUE")) {
            final GetBooksNestedAuthResponse nested = new GetBooksNestedAuthResponse(this);
            // skip the cloud prompt if it was already asked or a cloud login exists
            final String askedCloud = Prefs.getString2("applicaton_has_asked_to_activate_cloud");
            // && binds tighter than ||, so either a stored "true" preference or an existing cloud
            // login skips the prompt on its own.
            if (askedCloud != null && askedCloud.equalsIgnoreCase("true") || RentedexCloudTools.hasCloudLogin()) {
                activity.executeSingleSignin(activity);
            } else {
                final String forceCloud = activity.getString(R.string.show_cloud_login_fragment);
                // "true" shows the in-app cloud login fragment; anything else runs cloud
                // authentication through RentedexCloudTools. Both report to nested.
                if (forceCloud != null && forceCloud.equalsIgnoreCase("true")) {
                    activity.showCloudLoginFragment(nested, false, true);
                } else {
                    RentedexCloudTools.authenticateWithCloud(this.activity, false, nested, true);
                }
            }

        } else {
            activity.executeSingleSignin(activity);
        }
    }

    @Override
    public void onActivationMissing() {
        Log.error("BFR.GetBooksActivity", "Canceled Auth...");
    }

    @Override
    public void onAccountCreated() {
        activity.onAuthorizationRequired();
    }
}
