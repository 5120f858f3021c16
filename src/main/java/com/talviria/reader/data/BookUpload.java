/*
 * Represents a book that exists only as a local file path: the path feeds getPath2() and getUri(),
 * and the acquisition method is kept in a private field through its setter. Every other getter
 * returns a fixed placeholder (null, 0, -1, false or the current time) and every other setter
 * discards its argument, so values written through the Book interface are otherwise not kept.
 */
package com.talviria.reader.data;

import android.net.Uri;

import com.talviria.reader.helper.Log;

import java.io.File;
import java.util.Date;

/**
 * Book for Local files
 * 
 */
public class BookUpload extends Book {
	
	private String filePath = "";
	/**
	 * Backs getAcquisitionMethod() and setAcquisitionMethod(); it starts as the empty string, so
	 * the getter returns "" rather than null until set.
	 */
	private String identifier = "";
	private static final String TAG = "BookUpload";
	
	/**
	 * The path is stored as given with no checks; a null path makes getUri() throw
	 * NullPointerException from the File constructor.
	 */
	public BookUpload(String path) {
		super();
		this.filePath = path;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only a BookNew argument is compared, by id. Because getId() here always returns -1, this
		// object only equals a BookNew whose id is -1.
		boolean retVal = (o instanceof BookNew) && ((BookNew)o).getId() == this.getId();
		return retVal;
	}
	
	@Override
	public long getId() {
		// Fixed for every instance, and setId() leaves it unchanged.
		return -1;
	}
	
	@Override
	public void setId(long id) {
	}

	@Override
	public String getTitle() {
		return null;
	}
	
	@Override
	public String getDisplayTitle() {
		return null;
	}
	
	@Override
	public void setTitle(String title) {
	}

	@Override
	public String getAuthor() {
		return null;
	}
	
	@Override
	public String getDisplayAuthor() {
		return null;
	}
	
	@Override
	public void setAuthor(String author) {
	}

	@Override
	public String getChecksum() {
		return null;
	}
	
	@Override
	public void setChecksum(String checksum) {
	}

	@Override
	public int getFormat() {
		return 0;
	}
	
	@Override
	public void setFormat(int format) {
	}

	@Override
	public String getCoverUrl() {
		return null;
	}
	
	@Override
	public String getThumbnailUrl() {
		return null;
	}
	
	@Override
	public void setCoverUrl(String coverUrl) {
	}

	@Override
	public Date getDate() {
		return null;
	}
	
	@Override
	public Date getLastModified() {
		return null;
	}
	
	@Override
	public String getPath2() {
		return filePath;
	}
	
	@Override
	public Uri getUri() {
		// Builds a file URI from the stored path on each call; the file does not need to exist.
		return Uri.fromFile(new File(filePath));
	}
	
	@Override
	public String getIdentifier() {
		// Concatenating null writes the literal text "null" to the log.
		Log.verbose(TAG, "[getIdentifer] IDENTIFIER: " + null);
		return null;
	}

	@Override
	public void setUnusedValue(String unusedValue) {
	}
	
	@Override
	public double getLastPosition() {
		return 0.0;
	}
	
	@Override
	public void setLastPosition(double lastPosition) {
	}

	@Override
	public String getRecordValue() {
		return null;
	}
	
	@Override
	public void setFileName(String filename) {
	}

	@Override
	public String getPublisher() {
		return null;
	}
	
	@Override
	public String getDisplayPublisher() {
		return null;
	}
	
	@Override
	public void setPublisher(String publisher) {
	}

	@Override
	public Date getLoanCheckDate() {
		// Returns the current time on each call, so two calls give different dates.
		return new Date();
	}
	
	@Override
	public void setLoanCheckDate(Date loanCheckDate) {
	}

	@Override
	public String getSource() {
		return null;
	}

	@Override
	public long getBookReadTime() {
		return -1;
	}
	
	@Override
	public void setBookReadTime(long time) {
	}

	@Override
	public long getPageReadTime() {
		return -1;
	}
	
	@Override
	public void setPageReadTime(long time) {
	}

	@Override
	public String getImageState() {
		return null;
	}

	@Override
	public int getAccessType() {
		return -1;
	}
	
	@Override
	public void setAccessType(int type) {
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public String getAcquisitionMethod() {
		return identifier;
	}
	@Override
	public void setAcquisitionMethod(String acquisitionMethod) {
		identifier = acquisitionMethod;
	}

	@Override
	public void setMetaTitle(String metaTitle) {
	}
	
	@Override
	public void setMetaAuthor(String metaAuthor) {
	}
	
	@Override
	public void setMetaPublisher(String metaPublisher) {
	}

	@Override
	public Date getLoanDate() {
		return null;
	}
	
	@Override
	public void setLoanDate(Date loanDate) {
	}

	@Override
	public boolean isLoanExpired() {
		return false;
	}

	@Override
	public void setLoanExpired(boolean expired) {
	}

	@Override
	public double getLastServerLocation() {
		return -1;
	}

	@Override
	public long getLastServerUpdateTime() {
		return -1;
	}
	
	@Override
	public void setLastServerLocation(double lastServerLocation, long lastServerUpdateTime) {
		// The location and time are dropped once the error is logged.
		Log.error("BookUpload", "WARNING: Attempted to save server location with no place to save it!!");
	}

	@Override
	public long getFirstOpenTime() {
		return -1;
	}
	
	@Override
	public void setFirstOpenTime(long firstOpenTime) {
	}

	@Override
	public String getLastCfi() {
		return null;
	}
	
	@Override
	public void setLastCfi(String lastCfi) {
	}

	@Override
	public String getLastServerCfi() {
		return null;
	}

	@Override
	public void setLastServerCfi(String cfi, long time) {
	}
}
