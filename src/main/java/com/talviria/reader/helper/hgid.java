package com.talviria.reader.helper;

/**
 * Build identification constants, logged at start-up by ApplicationMetadata.recordVersionInfo:
 * the changeset ids the reader and the RMSDK engine were built from, and the engine's build
 * optimisation ("release" or "debug"), which ApplicationMetadata.getBuildType reads.
 */
public final class hgid {
	/**
	 * These are compile-time constants, so their values are inlined into every class that reads
	 * them.
	 */
	public static final String BFR_HGID = "unknown";
	public static final String RMS_HGID = "unknown";
	public static final String RMS_APP_OPTIM = "release";
}
