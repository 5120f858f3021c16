/*
 * Tests authorizing the device with an ID: signing in from the first-start dialog or from sign-in
 * links, listing and choosing the default account, deauthorizing, a token vendor, and the store's
 * single sign-in. Each test starts StandInServer and launches the app through firstStart, then
 * acts on dialogs found by their fragment tags. It waits with until, which polls the UI through
 * host.settle. Two Robolectric shadows in the class let a test change string settings and capture
 * the store web view's form post. Their static state is cleared after each test.
 */
package com.talviria.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.server.SignInHandler;
import com.talviria.reader.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Jobs: authorize the device with an ID, manage the accounts, single sign-in to the store. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh host.
     */
    private final AppHost host = new AppHost();

    @After
    public void restoreSettings() {
        // The shadows keep their values in static fields, which are cleared here so that one
        // test's values are not seen by the next.
        Settings.VALUES.clear();
        PostedForm.url = null;
    }

    /** The sign-in shown over the store on the first start authorizes the device; Info lists the account. */
    @Test
    public void signingInOnFirstStartAuthorizesTheDeviceAndInfoListsTheAccount() throws Exception {
        Activity library = firstStart();
        signIn(library, "ann@example.com", "secret");
        // The sign-in dialog goes away once the sign-in has finished.
        until(() -> frag(library, "single_signin_dialog") == null);

        assertEquals(1, RMUtils.getActivationCount());
        Activity info = generalInfo(library);
        assertEquals(View.VISIBLE, info.findViewById(R.id.cx).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.cw).getVisibility());
        // The accounts text uses a no-break space between "User" and the account type, and ends
        // each entry with a space.
        assertEquals("This device is authorized for:\nUser\u00a0AdobeID (ann@example.com) ", text(info, R.id.cy));
    }

    /** Sign-in errors: the form refuses an empty password itself; a sign-in link without one is refused by the engine. */
    @Test
    public void anEmptyPasswordShowsTheAppsErrorAndAuthorizesNothing() throws Exception {
        Activity library = firstStart();
        signIn(library, "ann@example.com", "");
        // The empty password is caught by the app's form before any sign-in, so the message is the
        // app's own string, R.string.G.
        until(() -> message(library) != null);
        assertEquals(library.getString(R.string.G), message(library));

        // The link's password part is empty, after the trailing slash. It opens DownloadActivity,
        // which shows the engine's refusal, R.string.D, and no account is activated.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("talviriareader://authorize/ann@example.com/")));
        until(() -> message(host.current()) != null);
        assertEquals(DownloadActivity.class, host.current().getClass());
        assertEquals(library.getString(R.string.D), message(host.current()));
        assertEquals(0, RMUtils.getActivationCount());
    }

    /** A second account comes from a sign-in link, is chosen as default in Info; deauthorizing removes the accounts. */
    @Test
    public void aSecondAccountIsAddedChosenAsDefaultAndDeauthorizingRemovesThem() throws Exception {
        Activity library = firstStart();
        signIn(library, "ann@example.com", "secret");
        until(() -> frag(library, "single_signin_dialog") == null);

        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("talviriareader://authorize/bob@example.com/pw2")));
        until(() -> message(host.current()) != null);
        // The link adds a second account and shows R.string.H. The positive button then leads to a
        // screen whose Info tab lists both accounts in the order they were added.
        assertEquals(library.getString(R.string.H), message(host.current()));
        button(host.current(), DialogInterface.BUTTON_POSITIVE).performClick();
        Activity info = generalInfo(host.settle(3000));
        assertEquals("This device is authorized for:\nUser\u00a0AdobeID (ann@example.com) \nUser\u00a0AdobeID (bob@example.com) ",
                text(info, R.id.cy));

        info.findViewById(R.id.aL).performClick();
        host.settle(1500);
        ListView accounts = (ListView) frag(info, "auth_account_select_dialog").getView().findViewById(R.id.R);
        assertEquals("bob@example.com (AdobeID)", accounts.getAdapter().getItem(1));
        // The account select dialog starts with the first account, ann, checked as the default.
        assertEquals(0, accounts.getCheckedItemPosition());
        accounts.performItemClick(accounts.getChildAt(1), 1, 1);
        until(() -> frag(info, "auth_account_select_dialog") == null);
        // The default account is shown in bold in the accounts text, so after choosing bob his
        // entry is the bold one.
        assertTrue(Html.toHtml((Spanned) ((TextView) info.findViewById(R.id.cy)).getText())
                .contains("<b>AdobeID (bob@example.com) </b>"));

        info.findViewById(R.id.bx).performClick();
        host.settle(1500);
        button(info, DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1500);
        assertEquals(0, RMUtils.getActivationCount());
        // After deauthorizing, the two views swap visibility compared with the first test, and no
        // activation is left.
        assertEquals(View.VISIBLE, info.findViewById(R.id.cw).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.cx).getVisibility());
    }

    /** With a token vendor set: the vendor checks the id and password and hands a token before the device is authorized. */
    @Test
    @Config(shadows = {Settings.class})
    public void withATokenVendorSetTheVendorChecksTheIdFirst() throws Exception {
        // The Settings shadow makes the R.string.kh resource return the vendor's URL on the
        // server, in place of the build's value.
        Settings.VALUES.put(R.string.kh, StandInServer.BASE + "vendor/token");
        Activity library = firstStart();
        signIn(library, "dee@example.com", "pw4");
        until(() -> frag(library, "single_signin_dialog") == null);

        // SignInHandler.ISSUED records the tokens handed out, so the vendor must have checked this
        // id before the device was authorized.
        assertTrue(SignInHandler.ISSUED.containsValue("dee@example.com"));
        assertEquals(1, RMUtils.getActivationCount());
        assertEquals("dee@example.com", RMUtils.getPrimaryActivation(library).getUsername());
    }

    /** Signing in from General Info opens the store, which signs in with the id and password just used. */
    @Test
    @Config(shadows = {PostedForm.class})
    public void afterSigningInFromInfoTheStoreIsSignedInWithTheSameIdAndPassword() throws Exception {
        Activity info = generalInfo(firstStart());
        info.findViewById(R.id.ah).performClick();
        host.settle(1500);
        // The password holds an "&", to check that the form body is URL-encoded.
        signIn(info, "ann@example.com", "s&cret");
        until(() -> PostedForm.url != null);

        assertEquals(GetBooksActivity.class, host.current().getClass());
        assertEquals(info.getString(R.string.jS), PostedForm.url);
        // The id and password are URL-encoded: "@" becomes %40 and "&" becomes %26, so the "&"
        // does not split the password into another field.
        assertEquals("username=ann%40example.com&password=s%26cret", PostedForm.body);
        assertFalse(App.isPending());
        // The web view's post, sent to the store: it opens a session for the id.
        HttpURLConnection post = (HttpURLConnection) new URL(PostedForm.url).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(PostedForm.body.getBytes(StandardCharsets.US_ASCII));
        assertTrue(post.getHeaderField("Set-Cookie").startsWith("store_session="));
        assertTrue(SignInHandler.ISSUED.containsValue("ann@example.com"));
    }

    /** The "new ID" link on the sign-in opens the ID page; once the ID is made the sign-in says so and takes it. */
    @Test
    public void aNewIdMadeFromTheSignInPageIsThenSignedIn() throws Exception {
        Activity library = firstStart();
        View form = frag(library, "single_signin_dialog").getView();
        form.findViewById(R.id.Z).performClick();
        host.settle(1500);
        WebView page = (WebView) frag(library, "simple_web_fragment").getView().findViewById(R.id.fB);
        // The test posts the new ID to the page the web view loaded, as the page's form would. The
        // server must answer with a 302 redirect.
        HttpURLConnection make = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        make.setInstanceFollowRedirects(false);
        make.setDoOutput(true);
        make.getOutputStream().write("username=cy%40example.com&password=pw3".getBytes(StandardCharsets.US_ASCII));
        assertEquals(302, make.getResponseCode());
        // Handing the redirect target to the web view client must be handled by the app, which
        // returns true.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, make.getHeaderField("Location")));
        host.settle(1500);

        // Once the ID is made, the web page is closed, and the sign-in form shows R.string.bu and
        // hides its new-ID link.
        assertNull(frag(library, "simple_web_fragment"));
        assertEquals(library.getString(R.string.bu), ((TextView) form.findViewById(R.id.fb)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.Z).getVisibility());
        signIn(library, "cy@example.com", "pw3");
        until(() -> frag(library, "single_signin_dialog") == null);
        assertEquals(1, RMUtils.getActivationCount());
    }

    // ---- the user's steps

    private Activity firstStart() throws Exception {
        // The server is started before launch, and the app's first screen must be GetBooksActivity
        // with the sign-in dialog over it.
        StandInServer.start();
        Activity home = host.start(AppHost.launcherIntent());
        assertEquals(GetBooksActivity.class, home.getClass());
        return home;
    }

    /**
     * Fills the dialog's two fields and presses its button. The dialog must be showing under the
     * "single_signin_dialog" tag, or this throws.
     */
    private static void signIn(Activity activity, String id, String password) {
        View form = frag(activity, "single_signin_dialog").getView();
        ((EditText) form.findViewById(R.id.ab)).setText(id);
        ((EditText) form.findViewById(R.id.aa)).setText(password);
        form.findViewById(R.id.aA).performClick();
    }

    private Activity generalInfo(Activity shown) {
        // The fifth tab, index 4, must open GeneralInfoActivity.
        Activity general = StartTest.tab(host, shown, 4);
        assertEquals(GeneralInfoActivity.class, general.getClass());
        return general;
    }

    /**
     * Polls for up to 10 seconds, settling 100 ms each time. It returns quietly on timeout, so the
     * assertion after it is what fails.
     */
    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.settle(100);
        }
    }

    // ---- reading the screen

    private static Fragment frag(Activity activity, String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String message(Activity activity) {
        DialogFragment alert = (DialogFragment) frag(activity, "alert_dialog");
        // Returns null while there is no alert fragment or its dialog is not built yet, so it can
        // be polled by until.
        return alert == null || alert.getDialog() == null ? null
                : ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static View button(Activity activity, int which) {
        return ((AlertDialog) ((DialogFragment) frag(activity, "alert_dialog")).getDialog()).getButton(which);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- what the host shows or keeps

    /** The build's string settings, some set otherwise for a test. */
    @Implements(Resources.class)
    public static class Settings extends ShadowResources {
        /**
         * Maps a resource id to the text a test wants in its place. Ids not in the map keep their
         * real value.
         */
        static final Map<Integer, String> VALUES = new HashMap<>();
        @RealObject
        private Resources real;

        @Implementation
        protected CharSequence getText(int id) {
            String value = VALUES.get(id);
            // The reflector's @Direct interface calls the real getText, bypassing this shadow, so
            // asking for an unchanged id does not loop back into this method.
            return value != null ? value : reflector(Real.class, real).getText(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            CharSequence getText(int id);
        }
    }

    /** The store web view's form post (Robolectric's web view sends nothing). */
    @Implements(WebView.class)
    public static class PostedForm extends ShadowWebView {
        static String url;
        static String body;

        /**
         * Keeps the URL and the body as ASCII text in static fields, for the test to read and send
         * again itself.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostedForm.url = url;
            PostedForm.body = new String(data, StandardCharsets.US_ASCII);
        }
    }
}
