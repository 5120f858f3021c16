/*
 * Shows an image handed over by a share intent and, when Post is tapped, uploads it as a Facebook
 * photo through the SDK's active session. post() marks the post as pending, then publishes at once
 * on an open session or opens one; the shared status callback carries on to publish() once the
 * session is open. publish() either asks for the publish permission, coming back through the same
 * callback, or starts the upload. onActivityResult feeds the SDK's login and permission screens
 * back to the session, and finishWithResult clears the pending flag, shows a toast and closes.
 */
package com.talviria.reader.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;

/**
 * Posts a shared image (ACTION_SEND, image/jpeg, EXTRA_STREAM file uri) to the user's Facebook
 * photos through the Facebook SDK session: the user is signed in when needed and asked for the
 * publish permission before the upload.
 */
public class FBShareActivity extends Activity
{
    private static final String TAG = "FBShareActivity";
    private static final String PUBLISH_PERMISSION = "publish_actions";

    private Bitmap mImage;
    /** Set when the user asked to post; the upload runs once the session allows it. */
    private boolean mPostPending = false;

    /**
     * Used both for opening the session and for the permission request, and it acts only while a
     * post is pending. Session changes after the upload has started or after a failure are
     * ignored.
     */
    private final Session.StatusCallback mStatusCallback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            if (exception != null)
            {
                Log.error(TAG, "[call] session state " + state + ": " + exception);
                if (mPostPending)
                    finishWithResult(false);
            }
            else if (mPostPending && session.isOpened())
            {
                publish(session);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_share);

        // Only a file path is used. A uri whose path is not a readable image file decodes to null,
        // and the activity closes with the failure toast.
        Uri stream = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null && stream.getPath() != null)
            mImage = BitmapFactory.decodeFile(stream.getPath());
        if (mImage == null)
        {
            Log.error(TAG, "[onCreate] no image to share: " + stream);
            finishWithResult(false);
            return;
        }
        ((ImageView) findViewById(R.id.fb_share_image)).setImageBitmap(mImage);

        findViewById(R.id.fb_share_post).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling the button stops a second tap from starting another session request or
                // upload while this one runs.
                v.setEnabled(false);
                post();
            }
        });
        findViewById(R.id.fb_share_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void post()
    {
        mPostPending = true;
        try
        {
            // An already open session skips sign-in; otherwise openActiveSession may show the
            // login screen, and the callback continues from there.
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened())
                publish(session);
            else
                Session.openActiveSession(this, true, mStatusCallback);
        }
        catch (Exception e)
        {
            Log.errorWithException(TAG, "[post] cannot open a Facebook session", e);
            finishWithResult(false);
        }
    }

    private void publish(Session session)
    {
        if (!session.getPermissions().contains(PUBLISH_PERMISSION))
        {
            // The status callback comes back once the permission is granted or refused.
            session.addCallback(mStatusCallback);
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PUBLISH_PERMISSION));
            return;
        }
        // Cleared before uploading so a later status callback, such as one from a token refresh,
        // cannot start a second upload.
        mPostPending = false;
        Request.newUploadPhotoRequest(session, mImage, new Request.Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                if (response.getError() != null)
                    Log.error(TAG, "[onCompleted] upload failed: " + response.getError());
                // Success means a response without an error; in both cases the activity finishes.
                finishWithResult(response.getError() == null);
            }
        }).executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The SDK's login and permission screens report back here, and the session only learns
        // their result, and fires the status callback, once it is forwarded.
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null)
            session.onActivityResult(this, requestCode, resultCode, data);
    }

    private void finishWithResult(boolean posted)
    {
        mPostPending = false;
        Toast.makeText(this, posted ? R.string.fb_share_done : R.string.fb_share_failed, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // The active session outlives this activity, so the callback added in publish() is
        // detached here to keep the session from calling into a destroyed screen.
        Session session = Session.getActiveSession();
        if (session != null)
            session.removeCallback(mStatusCallback);
        super.onDestroy();
    }
}
