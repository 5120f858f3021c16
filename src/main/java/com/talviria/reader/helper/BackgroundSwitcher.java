package com.talviria.reader.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talviria.reader.R;
import com.talviria.reader.ui.BookLayout;
import com.talviria.reader.ui.ImageAlignFix;

/**
 * Applies background styles to whichever known root layout the screen has.
 */
public class BackgroundSwitcher
{
	private static final String TAG = "BackgroundSwitcher";

	/**
	 * Type values compared case-insensitively; "none" is not matched anywhere and falls through as
	 * unsupported.
	 */
	private static final String TYPE_TILED = "tiled";
	private static final String TYPE_FILL = "fill";
	private static final String TYPE_COLOR = "color";
	private static final String TYPE_CENTERED = "centered";
	private static final String TYPE_NONE = "none";

	private static final String POSITION_BOTTOM_LEFT = "bottom_left";
	private static final String POSITION_BOTTOM_CENTER = "bottom_center";
	private static final String POSITION_BOTTOM_RIGHT = "bottom_right";
	private static final String POSITION_TOP_LEFT = "top_left";
	private static final String POSITION_TOP_CENTER = "top_center";
	private static final String POSITION_TOP_RIGHT = "top_right";

	/**
	 * Activity version: the fill-type stubs are null-checked, and the alignment goes to whichever
	 * image view ends up visible.
	 */
	public static void applyBackground(String type, String alignment, String smallTablet, int orientation, Activity activity)
	{
		//determine the type of layout we have
		ViewGroup imageParent = ( LinearLayout ) activity.findViewById( R.id.br );
		if ( imageParent == null )
		{
			imageParent = ( BookLayout ) activity.findViewById( R.id.ar );
			if ( imageParent == null )
			{
				imageParent = ( FrameLayout ) activity.findViewById( R.id.bE );
			}
		}

		//We want to setup the background pattern
		if ( type.equalsIgnoreCase( BackgroundSwitcher.TYPE_TILED ) )
		{
			//Clear the background color so the background image shows
			imageParent.setBackgroundColor( 0x0 );

			//Show the tiled background and set it to visible
			ViewStub backgroundStub = (ViewStub) activity.findViewById( R.id.eU );
			if ( backgroundStub != null )
			{
				backgroundStub.setVisibility( View.VISIBLE );
			}

		}

		//Show the fill image
		else if ( type.equalsIgnoreCase( BackgroundSwitcher.TYPE_FILL ) )
		{
			//Clear the background color so the background image shows
			imageParent.setBackgroundColor( 0x00 );

			//Set the background fill image
			ViewStub backgroundStub = (ViewStub) activity.findViewById( R.id.eT );
			if ( backgroundStub != null )
			{
				backgroundStub.setVisibility( View.VISIBLE );
			}

			ImageAlignFix imagefix = (ImageAlignFix) activity.findViewById( R.id.an );

			//Show the correct image background view for the app
			if ( smallTablet.equalsIgnoreCase( "true" ) )
			{
				ImageAlignFix imagefixSwap = (ImageAlignFix) activity.findViewById( R.id.ao );
				if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
				{
					imagefixSwap.setVisibility( View.VISIBLE );
					imagefix.setVisibility( View.GONE );
					// Retargets imagefix so the alignment below lands on the visible view.
					imagefix = imagefixSwap;
				}
				else
				{
					imagefixSwap.setVisibility( View.GONE );
					imagefix.setVisibility( View.VISIBLE );
				}
			}
			imagefix.setAlignment( getPositionGravity( alignment ) );
		}

		//Keep the default background color
		else if ( type.equalsIgnoreCase( BackgroundSwitcher.TYPE_COLOR ) )
		{
		}

		//We have an unknown
		else
		{
			//Log the unsupported type
			Log.error( TAG, "UNSUPPORTED BACKGROUND TYPE: " + type );
		}
	}

	/**
	 * View version: the stubs are not null-checked, and the alignment is set on the default image
	 * view before the landscape swap.
	 */
	public static void applyBackground(String type, String alignment, String smallTablet, int orientation, View view)
	{
		//determine the type of layout we have
		ViewGroup imageParent = ( LinearLayout ) view.findViewById( R.id.br );
		if ( imageParent == null )
		{
			imageParent = ( BookLayout ) view.findViewById( R.id.ar );
			if ( imageParent == null )
			{
				imageParent = ( FrameLayout ) view.findViewById( R.id.bE );
			}
		}

		//We want to setup the background pattern
		if ( type.equalsIgnoreCase( BackgroundSwitcher.TYPE_TILED ) )
		{
			//Clear the background color so the background image shows
			imageParent.setBackgroundColor( 0x0 );

			//Show the tiled background and set it to visible
			ViewStub backgroundStub = (ViewStub) view.findViewById( R.id.eU );
			backgroundStub.setVisibility( View.VISIBLE );
		}

		//Show the fill image
		else if ( type.equalsIgnoreCase( BackgroundSwitcher.TYPE_FILL ) )
		{
			//Clear the background color so the background image shows
			imageParent.setBackgroundColor( 0x00 );

			//Set the background fill image
			ViewStub backgroundStub = (ViewStub) view.findViewById( R.id.eT );
			backgroundStub.setVisibility( View.VISIBLE );

			ImageAlignFix imagefix = (ImageAlignFix) view.findViewById( R.id.an );
			// Runs before the swap, so in landscape the visible swap view keeps its own alignment.
			imagefix.setAlignment( getPositionGravity( alignment ) );

			//Show the correct image background view for the app
			if ( smallTablet.equalsIgnoreCase( "true" ) )
			{
				ImageAlignFix imagefixSwap = (ImageAlignFix) view.findViewById( R.id.ao );
				if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
				{
					imagefixSwap.setVisibility( View.VISIBLE );
					imagefix.setVisibility( View.GONE );
				}
				else
				{
					imagefixSwap.setVisibility( View.GONE );
					imagefix.setVisibility( View.VISIBLE );
				}
			}
		}

		//Keep the default background color
		else if ( type.equalsIgnoreCase( BackgroundSwitcher.TYPE_COLOR ) )
		{
		}

		//We have an unknown
		else
		{
			//Log the unsupported type
			Log.error( TAG, "UNSUPPORTED BACKGROUND TYPE: " + type );
		}
	}

	/**
	 * Switches between a fill image view and a centered image; both views must exist.
	 */
	public static void applyImageBackground(String type, String alignment, String smallTablet, int orientation, Activity activity)
	{
		ImageView imgCenter = (ImageView)activity.findViewById( R.id.aK );
		ImageAlignFix imagefixCenter = (ImageAlignFix) activity.findViewById( R.id.cc );

		//Show the fill image and hide the center view
		if ( type.equalsIgnoreCase( BackgroundSwitcher.TYPE_FILL ) )
		{
			//hide the center view
			imgCenter.setVisibility( View.GONE );

			imagefixCenter.setAlignment( getPositionGravity( alignment ) );
			imagefixCenter.setVisibility( View.VISIBLE );

			//Show the correct image background view for the app
			if ( smallTablet.equalsIgnoreCase( "true" ) )
			{
				ImageAlignFix imagefixSwap = (ImageAlignFix) activity.findViewById( R.id.cd );
				if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
				{
					imagefixSwap.setVisibility( View.VISIBLE );
					imagefixCenter.setVisibility( View.GONE );
				}
				else
				{
					imagefixSwap.setVisibility( View.GONE );
					imagefixCenter.setVisibility( View.VISIBLE );
				}
			}
		}
		
		else if( type.equalsIgnoreCase( BackgroundSwitcher.TYPE_CENTERED ) )
		{
			imgCenter.setVisibility( View.VISIBLE );
			imagefixCenter.setVisibility( View.GONE );
		}

		//We have an unknown
		else
		{
			//Log the unsupported type
			Log.error( TAG, "UNSUPPORTED BACKGROUND TYPE: " + type );
		}
	}

	/**
	 * Maps a position name to a gravity value; any unmatched name gives -1.
	 */
	private static int getPositionGravity(String alignment)
	{
		int resId = -1;
		// A null alignment returns -1.
		if ( alignment != null )
		{
			if ( alignment.equalsIgnoreCase( BackgroundSwitcher.POSITION_BOTTOM_LEFT ) )
			{
				resId = 11;
			}
			else if ( alignment.equalsIgnoreCase( BackgroundSwitcher.POSITION_BOTTOM_CENTER ) )
			{
				resId = 1;
			}
			else if ( alignment.equalsIgnoreCase( BackgroundSwitcher.POSITION_BOTTOM_RIGHT ) )
			{
				resId = 19;
			}
			else if ( alignment.equalsIgnoreCase( BackgroundSwitcher.POSITION_TOP_LEFT ) )
			{
				resId = 5;
			}
			else if ( alignment.equalsIgnoreCase( BackgroundSwitcher.POSITION_TOP_CENTER ) )
			{
				resId = 3;
			}
			else if ( alignment.equalsIgnoreCase( BackgroundSwitcher.POSITION_TOP_RIGHT ) )
			{
				resId = 13;
			}
		}

		return resId;
	}
}
