package com.talviria.reader.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talviria.reader.App;

/**
 * Logs package version data and stores it in App fields.
 */
public class ApplicationMetadata
{
	public static void recordVersionInfo( String apiTag, Activity act, Context context, String extraMetric )
	{
		//store off version and tablet states
		try
		{
			// Set before anything that can throw, so it is recorded even on failure.
			App.lastMessage = extraMetric;

			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo( App.getInstance().getPackageName(), 0 );

			// The version name goes into the download URL slot and the version code into the
			// launch count slot, as the log lines below read back.
			App.setDownloadUrl( info.versionName );
			App.setLaunchCount( info.versionCode );

			Log.info( apiTag, "versionName  = " + App.getDownloadUrl() );
			Log.info( apiTag, "versionCode  = " + App.getLaunchCount() );

			Log.info( apiTag, "BFR_HGID     = " + hgid.BFR_HGID );
			Log.info( apiTag, "RMS_HGID     = " + hgid.RMS_HGID );
			Log.info( apiTag, "RMS_APP_OPTIM= " + hgid.RMS_APP_OPTIM );

			// Tablet layout is set to true unconditionally, and only when no exception came first.
			App.setTabletLayout( true );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the edition, with a "B" edition switched to "r" or "d" first.
	 */
	public static String getBuildType()
	{
		//lookup the type of build we were loaded with
		String type = App.getEdition();

		try
		{
			// A null edition throws here; the exception is caught and the value is still returned.
			if ( type.contentEquals( "B" ) )
			{
				// a "B" edition switches to release or debug by the build's optimization id
				if ( hgid.RMS_APP_OPTIM.toLowerCase().contains( "release" ) )
				{
					App.setEdition( "r" );
				}
				else if ( hgid.RMS_APP_OPTIM.toLowerCase().contains( "debug" ) )
				{
					App.setEdition( "d" );
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return App.getEdition();
	}
}
