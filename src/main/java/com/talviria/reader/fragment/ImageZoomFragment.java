package com.talviria.reader.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.social.FBShareActivity;
import com.talviria.reader.utils.DisplayUtils;
import com.polites.android.GestureImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageZoomFragment extends Fragment
{
    private static final String TAG = "ImageZoomFragment";

    private Bitmap mImageContent;
    private GestureImageView mImageView;
    /**
     * Always one of 0, 90, 180 or 270 after rotateImage.
     */
    private float mRotationAngle;
    private Runnable mRunOnCancel;
    private String mBookmark;
    private Runnable mRunOnDetach;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.aD, container, false);
        mImageView = (GestureImageView) v.findViewById(R.id.cu);

        if (mImageContent != null)
        {
            mImageView.setImageBitmap(mImageContent);
        }
        return v;
    }

    /**
     * May be called before onCreateView. The bitmap is then stored and applied when the view is
     * created. The previous bitmap is recycled here, so it must not be the same object as b.
     */
    public void setBitmapView(Bitmap b, String bookmark)
    {
        if (mImageContent != null)
            mImageContent.recycle();
        mImageContent = b;

        if (mImageView != null)
            mImageView.setImageBitmap(mImageContent);
        mBookmark = bookmark;
    }

    public void rotateImage()
    {
        // rotate the image by a quarter turn
        mRotationAngle += 90;
        // Example: 270 + 90 gives 360, and the modulo returns the angle to 0.
        mRotationAngle = mRotationAngle % 360;

        DisplayUtils.rotateView(mImageView, mRotationAngle);
        // For the sideways angles, 90 and 270, setSwapSides(true) is passed to the view. At 0 and
        // 180 it is reset to false.
        if (mRotationAngle == 90 || mRotationAngle == 270)
        {
            mImageView.setSwapSides(true);
        }
        else
        {
            mImageView.setSwapSides(false);
        }
        mImageView.invalidate();
    }

    public void addImageToGallery()
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.eZ));

        if (!dir.exists())
        {
            dir.mkdirs();
        }

        // Checked again because mkdirs can fail. In that case nothing is written or broadcast.
        if (dir.exists())
        {
            Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanner.setType("image/jpeg");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The JPEG is encoded at quality 100 into memory before any file is opened.
            mImageContent.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // The name has second precision and a 24-hour hour field; a numeric suffix is added
            // when a file of that name already exists.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // Locale.US keeps the timestamp in ASCII digits, whatever the device locale.
            String fileName = dateFormatter.format(new Date());
            String newFile = dir + File.separator + fileName + ".jpg";

            File outputFile = new File(newFile);
            // Example: if stamp.jpg and stamp_1.jpg both exist, the loop settles on stamp_2.jpg.
            for (int i = 1; outputFile.exists(); i++)
                outputFile = new File(dir, fileName + "_" + i + ".jpg");

            FileOutputStream fo = null;
            try
            {
                outputFile.createNewFile();
                fo = new FileOutputStream(outputFile);
                fo.write(bytes.toByteArray());
            }
            catch (IOException ex)
            {
                // Write errors are only printed. The scan broadcast below is still sent.
                ex.printStackTrace();
            }
            finally
            {
                if (fo != null)
                {
                    try
                    {
                        fo.close();
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            // The scan broadcast carries the file's Uri so the media scanner picks up the new
            // image.
            scanner.setData(Uri.fromFile(outputFile));
            getActivity().sendBroadcast(scanner);
        }
    }



    public void shareImage()
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        mImageContent.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String tmpPath = ExtStorageAccess.getTmpPath();
        String imageFileName = "shared_image.jpg";
        String newFile = tmpPath + File.separator + imageFileName;

        // The same file name is reused on every share. FileOutputStream truncates an existing
        // file, so each share overwrites the previous image.
        File outputFile = new File(newFile);

        FileOutputStream fo = null;
        try
        {
            outputFile.createNewFile();
            fo = new FileOutputStream(outputFile);
            fo.write(bytes.toByteArray());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (fo != null)
            {
                try
                {
                    fo.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + newFile));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.iP)));
    }

    public void shareImage2()
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        mImageContent.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String tmpPath = ExtStorageAccess.getTmpPath();
        String imageFileName = "shared_image.jpg";
        String newFile = tmpPath + File.separator + imageFileName;

        File outputFile = new File(newFile);

        FileOutputStream fo = null;
        try
        {
            outputFile.createNewFile();
            fo = new FileOutputStream(outputFile);
            fo.write(bytes.toByteArray());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (fo != null)
            {
                try
                {
                    fo.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        PackageManager packageManager = getActivity().getPackageManager();
        // Lists every activity that accepts an image/jpeg ACTION_SEND. Each match gets its own
        // explicit intent below.
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(sharingIntent, 0);

        List<Intent> targetedPostIntents = new ArrayList<Intent>();
        Intent chooserIntent = null;

        for (ResolveInfo resInfo : resInfoList)
        {
            Intent targetedPostIntent = null;

            // Matches from the named package, compared ignoring case, are skipped and get no
            // intent.
            if (resInfo != null && !resInfo.activityInfo.packageName.equalsIgnoreCase("com.facebook.katana"))
            {
                targetedPostIntent = new Intent(Intent.ACTION_SEND);
                targetedPostIntent.setType("image/jpeg");
                targetedPostIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + newFile));
                targetedPostIntent.setPackage(resInfo.activityInfo.packageName);
            }

            if (targetedPostIntent != null)
            {
                // The first kept target becomes the chooser's base intent, and the rest become
                // extra initial intents. Example: with three kept targets, one is the base and two
                // are listed.
                if (chooserIntent == null)
                    chooserIntent = Intent.createChooser(targetedPostIntent, getString(R.string.iP));
                else
                    targetedPostIntents.add(targetedPostIntent);
            }
        }

        String buyLink = getString(R.string.eE);
        // When the string resource eE is non-empty, an explicit intent for FBShareActivity is also
        // added to the initial intents.
        if (buyLink != null && buyLink.length() > 0)
        {
            Intent targetedPostIntent = new Intent(getActivity(), FBShareActivity.class);
            targetedPostIntent.setType("image/jpeg");
            targetedPostIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + newFile));
            targetedPostIntents.add(targetedPostIntent);
        }

        if (chooserIntent != null && targetedPostIntents.size() > 0)
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedPostIntents.toArray(new Parcelable[] {}));

        // If no activity was kept, the chooser stays null and nothing starts, even when the
        // FBShareActivity intent was added.
        if (chooserIntent != null)
            startActivity(chooserIntent);
    }

    public void setZoomPercent(float scale)
    {
        // Zooms around the point returned by the view's getCenterX() and getCenterY() calls, at the given scale.
        mImageView.zoomTo(mImageView.getCenterX(), mImageView.getCenterY(), scale);
        mImageView.invalidate();
    }

    public void cancelFragment()
    {
        if (mRunOnCancel != null)
            App.runOnUiThread(mRunOnCancel, 0);
    }

    public void setOnCancelAction(Runnable runAfterCancel)
    {
        mRunOnCancel = runAfterCancel;
    }

    public String getImageStartBookmark()
    {
        return mBookmark;
    }

    public void runOnDetach(Runnable cancelAfter)
    {
        mRunOnDetach = cancelAfter;
    }

    @Override
    public void onDetach()
    {
        // The detach action is posted first. The bitmap is then recycled and cleared, so a later
        // onCreateView shows no image.
        if (mRunOnDetach != null)
            App.runOnUiThread(mRunOnDetach, 1);
        
        if (mImageContent != null)
        {
            mImageContent.recycle();
            mImageContent = null;
        }
        
        super.onDetach();
    }
    
    @Override
    public void onDestroy()
    {
        // The null check skips bitmaps already recycled in onDetach, so recycle is not called
        // twice.
        if (mImageContent != null)
        {
            mImageContent.recycle();
            mImageContent = null;
        }

        super.onDestroy();
    }
}
