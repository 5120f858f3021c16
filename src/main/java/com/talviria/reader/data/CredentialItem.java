/*
 * Carries a set of credential strings between components, both as a Parcelable and as an XML
 * fragment. The Parcel constructor reads the six fields in exactly the order writeToParcel()
 * writes them, so the two must change together. toXml() wraps each escaped field in an element
 * under the adept prefix and nests them inside a credentials element that declares that namespace
 * prefix.
 */
package com.talviria.reader.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CredentialItem implements Parcelable {
	public static final String ADEPT_PREFIX = "adept";

	public static final String ELEMENT_CREDENTIALS = "credentials";
	public static final String ELEMENT_USER = "user";
	public static final String ELEMENT_PKCS12 = "pkcs12";
	public static final String ELEMENT_LICENSE_CERTIFICATE = "licenseCertificate";
	public static final String ELEMENT_PRIVATE_LICENSE_KEY = "privateLicenseKey";
	public static final String ELEMENT_AUTHENTICATION_CERTIFICATE = "authenticationCertificate";
	public static final String ELEMENT_USERNAME = "username";

	/**
	 * The platform uses this creator to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<CredentialItem> CREATOR = new CredentialItemCreator();

	public String user;
	public String pkcs12;

	public String licenseCertificate;
	public String privateLicenseKey;
	public String authenticationCertificate;
	public String username;

	/**
	 * All fields start null; toXml() would then emit "null" as the text of every element.
	 */
	public CredentialItem() {
		this.user = null;
		this.pkcs12 = null;
		this.licenseCertificate = null;
		this.privateLicenseKey = null;
		this.authenticationCertificate = null;
		this.username = null;
	}

	public CredentialItem(String user, String pkcs12, String licenseCert, String privLicenseKey, String devType,
			String devSerial) {
		this.user = null;
		this.pkcs12 = null;
		this.licenseCertificate = null;
		this.privateLicenseKey = null;
		this.authenticationCertificate = null;
	}

	/**
	 * Read order must match writeToParcel(): user, pkcs12, licenseCertificate, privateLicenseKey,
	 * authenticationCertificate, username.
	 */
	public CredentialItem(Parcel in) {
		this.user = in.readString();
		this.pkcs12 = in.readString();
		this.licenseCertificate = in.readString();
		this.privateLicenseKey = in.readString();
		this.authenticationCertificate = in.readString();
		this.username = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.user);
		out.writeString(this.pkcs12);
		out.writeString(this.licenseCertificate);
		out.writeString(this.privateLicenseKey);
		out.writeString(this.authenticationCertificate);
		out.writeString(this.username);
	}

	// Escape XML special characters; null stays "null" as with plain concatenation
	private static String escapeXml(String value) {
		// Ampersands are replaced first so the & introduced by later entities is not escaped
		// twice; for example a<b&c becomes a&lt;b&amp;c.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public String toXml() {
		String userTag = "", p12Tag = "", licCertTag = "", privKeyTag = "", devTypeTag = "", devSerialTag = "";

		// For example, user "bob" yields <adept:user>bob</adept:user>.
		userTag = "<" + ADEPT_PREFIX + ":" + ELEMENT_USER + ">" + escapeXml(this.user) + "</" + ADEPT_PREFIX + ":" + ELEMENT_USER
				+ ">";
		p12Tag = "<" + ADEPT_PREFIX + ":" + ELEMENT_PKCS12 + ">" + escapeXml(this.pkcs12) + "</" + ADEPT_PREFIX + ":"
				+ ELEMENT_PKCS12 + ">";
		licCertTag = "<" + ADEPT_PREFIX + ":" + ELEMENT_LICENSE_CERTIFICATE + ">" + escapeXml(this.licenseCertificate) + "</"
				+ ADEPT_PREFIX + ":" + ELEMENT_LICENSE_CERTIFICATE + ">";
		privKeyTag = "<" + ADEPT_PREFIX + ":" + ELEMENT_PRIVATE_LICENSE_KEY + ">" + escapeXml(this.privateLicenseKey) + "</"
				+ ADEPT_PREFIX + ":" + ELEMENT_PRIVATE_LICENSE_KEY + ">";
		devTypeTag = "<" + ADEPT_PREFIX + ":" + ELEMENT_AUTHENTICATION_CERTIFICATE + ">"
				+ escapeXml(this.authenticationCertificate) + "</" + ADEPT_PREFIX + ":" + ELEMENT_AUTHENTICATION_CERTIFICATE
				+ ">";
		devSerialTag = "<" + ADEPT_PREFIX + ":" + ELEMENT_USERNAME + ">" + escapeXml(this.username) + "</" + ADEPT_PREFIX + ":"
				+ ELEMENT_USERNAME + ">";

		// The root element declares the adept prefix used by every child element, so the fragment
		// can be parsed on its own by a namespace-aware parser.
		return "<" + ADEPT_PREFIX + ":" + ELEMENT_CREDENTIALS + " " + "xmlns:" + ADEPT_PREFIX + "= \""
				+ "http://ns.adobe.com/adept" + "\">" + userTag + p12Tag + licCertTag + privKeyTag + devTypeTag
				+ devSerialTag + "</" + ADEPT_PREFIX + ":" + ELEMENT_CREDENTIALS + ">";
	}
}
