/*
 * Reads a TrueType or OpenType font file and builds a FontEntry from its naming table, taking
 * family, face name, and style and weight from the subfamily, using only records with platform id
 * 1. parseFontFile opens the file into the file field, and the read helpers take big-endian values
 * from its current position, so reads must follow the file layout in order. A wrong header tag or
 * any IOException yields null, and the file is closed and the field reset on every exit.
 */
package com.talviria.reader.helper;

import com.talviria.reader.helper.fonts.FontEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TTFAnalyzer {
	
	private static final String LOG_TAG = "TTFAnalyzer";

	private static final int TRUE_TAG = 0x74727565; // "true"
	private static final int VERSION_1 = 0x00010000;
	private static final int OTTO_TAG = 0x4F54544F; // OpenType

	/**
	 * Holds the open file only during parseFontFile; two parses running at once on one instance
	 * would share it.
	 */
	private RandomAccessFile file = null;

	public FontEntry parseFontFile(String url) {
		FontEntry entry = new FontEntry();
		try {
			file = new RandomAccessFile(url, "r");

			int magic = readInt();
			if (magic != TRUE_TAG && magic != VERSION_1 && magic != OTTO_TAG) {
				entry = null; //wrong file
			}else{

				// After the 4-byte tag, the offset table gives the table count, then three search
				// fields that are read only to advance the position.
				int numTables = readUnsignedShort();
				readUnsignedShort(); // search range
				readUnsignedShort(); // entry selector
				readUnsignedShort(); // range shift


				// Each directory record is 16 bytes: tag, checksum, offset, length.
				for (int i = 0; i < numTables; i++) {
					int tag = readInt();
					readInt(); // check sum
					int offset = readInt();
					int length = readInt();
					if (tag == 0x6e616d65) // name
					{
						// The 6-byte minimum covers the naming table header (format, count, string
						// offset) read below; an out-of-range table becomes an IOException and so
						// a null result.
						if (length < 6 || offset < 0 || (long) offset + length > file.length()) {
							throw new IOException();
						}
						byte[] b = new byte[length];
						file.seek(offset);
						readFully(b);

						int count = readShortAt(b, 2);
						int stringOffset = readShortAt(b, 4);
						// Records are 12 bytes each starting at byte 6, with platform id at +0,
						// name id at +6, length at +8 and string offset at +10; for j=2 the
						// platform id is at 30 and the name id at 36.
						for (int j = 0; j < count; j++) {
							if (j*12 + 6 + 12 > b.length) {
								break;
							}
							int platformId = readShortAt(b, j*12 + 6);
							int nameId = readShortAt(b, j*12 + 6 + 6);
							// 2 is the subfamily (style) name
							if  (nameId == 2 && platformId == 1) {
								int size = readShortAt(b, j*12 + 6 + 8);
								// String positions are relative to the storage area offset read
								// from the table header.
								int pos = stringOffset + readShortAt(b, j*12 + 6 + 10);
								if (pos >= 0 && pos+size < b.length) {
									String n = new String(b, pos, size);
									applyNameStyle(entry, n);
								}
							}
							// 1 is font name
							if  (nameId == 1 && platformId == 1) {
								int size = readShortAt(b, j*12 + 6 + 8);
								int pos = stringOffset + readShortAt(b, j*12 + 6 + 10);
								if (pos >= 0 && pos+size < b.length) {
									String n = new String(b, pos, size);
									entry.setFamily(n);
								}
							}
							
							// 4 is face name
							if  (nameId == 4 && platformId == 1) {
								int size = readShortAt(b, j*12 + 6 + 8);
								int pos = stringOffset + readShortAt(b, j*12 + 6 + 10);
								if (pos >= 0 && pos+size < b.length) {
									String n = new String(b, pos, size);
									entry.setName(n);
								}
							}

						}
					}   
				}
				
				
				// if both the font name and the face name are null or blank,
				// use the file name without the path or the extension
				if ((null == entry.getFamily() || entry.getFamily().trim().length() < 1) && (null == entry.getName() || entry.getName().trim().length() < 1)){
					// For url "/fonts/MyFont.ttf", slash is 6 and dot is 13, giving "MyFont".
					int dot = url.lastIndexOf('.');
					int slash = url.lastIndexOf('/');
					
					String fileName = url.substring(slash + 1, dot);
					entry.setName(fileName);
					Log.error(LOG_TAG, "Setting font name manually: " + " URL " + url + " fileName " + fileName);

					
				}
				
			}
		} catch (FileNotFoundException e) {
			entry = null;
		} catch (IOException e) {
			entry = null;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					// ignore
				}
				file = null;
			}
		}
		return entry;
	}


	private int readUnsignedByte() throws IOException
	{
		return file.read() & 0xFF;
	}


	private int readUnsignedShort() throws IOException
	{
		// Big-endian: the first byte is the high byte, so bytes 0x01 0x02 give 258.
		return (readUnsignedByte() << 8) | readUnsignedByte();
	}


	private int readInt() throws IOException
	{
		return  (readUnsignedByte() << 24)
		| (readUnsignedByte() << 16)
		| (readUnsignedByte() << 8)
		|  readUnsignedByte();
	}

	private void readFully(byte[] b) throws IOException
	{
		// A single read may return fewer bytes; a short count is treated as failure rather than
		// retried.
		int count = file.read(b);
		if (count != b.length) {
			throw new IOException();
		}
	}


	private int readShortAt(byte[] b, int offset)
	{
		return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
	}
	
	
	/**
	 * Sets style and weight from case-insensitive keywords: italic beats oblique, and bold is
	 * checked before the weights 100 to 900 in ascending order, so "Light 300 Italic" gives ITALIC
	 * and 300. A null name sets both to NORMAL.
	 */
	public static FontEntry applyNameStyle(FontEntry entry, String nameOrig) {
		if (null != nameOrig) {			
			if (nameOrig.toLowerCase().contains("italic")) {
				entry.setStyle("ITALIC");
			}else if (nameOrig.toLowerCase().contains("oblique")) {
				entry.setStyle("OBLIQUE");
			}else {
				entry.setStyle("NORMAL");
			}

			
			if (nameOrig.toLowerCase().contains("bold")){
				entry.setWeight("BOLD");
			}else if (nameOrig.toLowerCase().contains("100")){
				entry.setWeight("100");
			}else if (nameOrig.toLowerCase().contains("200")){
				entry.setWeight("200");
			}else if (nameOrig.toLowerCase().contains("300")){
				entry.setWeight("300");
			}else if (nameOrig.toLowerCase().contains("400")){
				entry.setWeight("400");
			}else if (nameOrig.toLowerCase().contains("500")){
				entry.setWeight("500");
			}else if (nameOrig.toLowerCase().contains("600")){
				entry.setWeight("600");
			}else if (nameOrig.toLowerCase().contains("700")){
				entry.setWeight("700");
			}else if (nameOrig.toLowerCase().contains("800")){
				entry.setWeight("800");
			}else if (nameOrig.toLowerCase().contains("900")){
				entry.setWeight("900");
			}else { 
				entry.setWeight("NORMAL");
			}
			
		}else {
			entry.setStyle("NORMAL");
			entry.setWeight("NORMAL");
		}
		return entry;
	}
}
