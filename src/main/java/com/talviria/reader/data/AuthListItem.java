/*
 * Describes one sign-in method (its identifier, type, display name and whether it is supported)
 * and can be passed between Android components through a Parcel.
 */
package com.talviria.reader.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthListItem implements Parcelable {
        public String method;
        public String type;
        public String displayName;
        public boolean supported;
        
        /**
         * Fields start as empty strings, not null.
         */
        public AuthListItem() {
        	this.method = "";
        	this.type = "";
        	this.displayName = "";
        	this.supported = false;
        }
    	
    	public AuthListItem(String theMethod, String theType, String theDisplay,  boolean supported) {
        	this.method = theMethod;
        	this.type = theType;
        	this.displayName = theDisplay;
        	this.supported = supported;
        }

        //------------------------------------------------------------
        // Parcelable implementation

        public AuthListItem(Parcel in) {
            // Reads fields in the order writeToParcel writes them: method, type, displayName, then
            // the supported flag as text. Changing one order without the other misreads every
            // field.
            this.method = in.readString();
            this.type = in.readString();
            this.displayName = in.readString();
            // The comparison ignores case, so "true" also reads as supported; any other text reads
            // as not supported.
            if (in.readString().equalsIgnoreCase("TRUE"))
            	this.supported = true;
            else
            	this.supported = false;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.method);
            out.writeString(this.type);
            out.writeString(this.displayName);
            // The flag is written as a string to match the reading constructor.
            if (this.supported)
            	out.writeString("TRUE");
            else
            	out.writeString("FALSE");
        }

        /**
         * Android looks up this static CREATOR field to rebuild items from a Parcel.
         */
        public static final Parcelable.Creator<AuthListItem> CREATOR =
            new AuthListItemCreator();
}
