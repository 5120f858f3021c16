package com.talviria.reader.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.rentedex.analytics.common.AesCrypto;
import com.rentedex.analytics.common.AnalyticsFile;
import com.rentedex.analytics.common.AnalyticsProperty;
import com.rentedex.analytics.common.AnalyticsPropertyDeserializer;
import com.rentedex.analytics.common.BookEnums;
import com.rentedex.analytics.common.RsaEncryptionUtils;
import com.rentedex.analytics.common.ZipUtils;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.bluefirecloud.RentedexCloudService;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.Bookmark;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.helper.TOCItem;
import com.talviria.reader.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Analytics related utilities.
 */
public class AnalyticUtils {

	public final static String TAG = "AnalyticUtils";
	public static final int VALUE_ONE = 1;
	public static final int VALUE_TWO = 2;
	public static final int VALUE_TWO_ALT = 2;   
	public static final int VALUE_THREE = 3;
	public static final int VALUE_FOUR = 4;
	public static final int VALUE_FIVE = 5;
	public static final int VALUE_EIGHT = 8;
	public static final int VALUE_NINE = 9;
	public static final int VALUE_FIVE_ALT = 5;
	public static final int VALUE_NINE_ALT = 9;

	/** MINIMUM LENGTH FOR CACHE FILES */
	private static final long MIN_FILE_LENGTH = 32000;

	/** Hours, in millis */
	private static final long HOUR_MILLIS = 1000 * 60 * 60;  

	/**
	 * Markers inside file names: any name containing SEALED_TAG is finished and skipped by cache
	 * selection, and a name already containing FAIL_TAG is deleted rather than renamed again by
	 * markFileFailed.
	 */
	private final static String SEALED_TAG = "sealed";  
	private final static String FAIL_TAG = "fail";  
	private final static String BAF_EXTENSION = ".baf";

	/** ENCODINGS TYPE_BYTE */
	private static final byte TYPE_BYTES = 0;   
	/**
	 * One-byte type codes written first by each tagged encoder; the tagged decoders skip this byte
	 * without checking it.
	 */
	private static final byte TYPE_FLOAT = 1;   
	private static final byte TYPE_DOUBLE = 2;   
	private static final byte TYPE_BYTE = 3;
	private static final byte TYPE_SHORT = 4;
	private static final byte TYPE_INT = 5;
	private static final byte TYPE_LONG = 6;
	private static final byte TYPE_STRING = 7;
	

	/**
	 * Two bytes: the TYPE_BYTE code, then the value; byte order has no effect on single bytes.
	 */
	public static byte[] encodeByte(Byte val) {
		ByteBuffer tmp = ByteBuffer.allocate(2);
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		tmp.put(TYPE_BYTE);
		tmp.put(val);
		return tmp.array();
	}
	
	/**
	 * Uses the default zone's offset at epoch instant 0, not at val, so a daylight-saving shift in
	 * force at val is not applied; with a +2h offset at the epoch, 10,000,000 becomes 2,800,000.
	 */
	public static long toLocalTime(long val) {
		return val - TimeZone.getDefault().getOffset(0);
	}

	/**
	 * Whether or not an event file exists in the event dir.
	 */
	public static boolean fileExists(String fileName) {
		// fileName is appended without a separator, so the analytics path must already end with
		// one or the name must begin with one.
		File f = new File(ExtStorageAccess.getAnalyticsPath() + fileName);
		return (f != null && f.exists());
	}

	/**
	 * Untagged two-byte form with the low byte first; for example, 258 becomes {0x02, 0x01}.
	 */
	public static byte[] encodeShort(Short val) {
		ByteBuffer tmp = ByteBuffer.allocate(2);

		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		tmp.putShort(val);
		// end byte order

		return tmp.array();
	}
	

	/**
	 * wrap positions the buffer at startIndex, so getShort reads data[startIndex] and the byte
	 * after it, and wrap throws if fewer than two bytes remain.
	 */
	public static Short decodeShort(byte[] data, int startIndex) {	
		ByteBuffer tmp = ByteBuffer.wrap(data, startIndex, 2);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		return tmp.getShort();
		// end byte order
	}
	
	
	public static byte[] encodeShortWithTag(Short val) {
		ByteBuffer tmp = ByteBuffer.allocate(3);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		tmp.put(TYPE_SHORT);
		tmp.putShort(val);
		// end byte order
		return tmp.array();
	}
	
	/**
	 * Steps over the type byte at startIndex, so the caller must advance by three bytes in total;
	 * the initial -1 is always overwritten.
	 */
	public static short decodeShortWithTag(byte[] data, int startIndex) {
		short result = -1;
		ByteBuffer tmp = ByteBuffer.wrap(data, 1+startIndex, 2);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		result = tmp.getShort();
		// end byte order
		return result;
	}
	
	/**
	 * Five bytes: the type code, then the int with the low byte first; 1 becomes {5, 1, 0, 0, 0}.
	 */
	public static byte[] encodeIntWithTag(Integer val) {
		ByteBuffer tmp = ByteBuffer.allocate(5);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		tmp.put(TYPE_INT);
		tmp.putInt(val);
		
		return tmp.array();
	}

	public static byte[] encodeInt(Integer val) {
		ByteBuffer tmp = ByteBuffer.allocate(4);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		tmp.putInt(val);
		// end byte order
		return tmp.array();
	}
	

	public static int decodeInt(byte[] data, int startIndex) {
		ByteBuffer tmp = ByteBuffer.wrap(data, startIndex, 4);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		return tmp.getInt();
		// end byte order
	}
	
	/**
	 * Reads the eight bytes after the type byte, so the next field starts at startIndex + 9.
	 */
	public static long decodeLongWithTag(byte[] data, int startIndex) {
		ByteBuffer tmp = ByteBuffer.wrap(data, startIndex+1, 8);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		return tmp.getLong();
		// end byte order
	}
	
	public static byte[] encodeLongWithTag(Long val) {
		ByteBuffer tmp = ByteBuffer.allocate(9);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		tmp.put(TYPE_LONG);
		tmp.putLong(val);
		// end byte order
		return tmp.array();
	}
	
	public static byte[] encodeLong(Long val) {
		ByteBuffer tmp = ByteBuffer.allocate(8);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		tmp.putLong(val);
		// end byte order
		return tmp.array();
	}
	

	public static long decodeLong(byte[] data, int startIndex) {
		ByteBuffer tmp = ByteBuffer.wrap(data, startIndex, 8);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		return tmp.getLong();
		// end byte order
	}

	/**
	 * Despite the name, the output is tagged: TYPE_FLOAT followed by the four IEEE-754 bytes, five
	 * bytes in all.
	 */
	public static byte[] encodeFloat(Float val) {
		ByteBuffer tmp = ByteBuffer.allocate(5);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		tmp.put(TYPE_FLOAT);
		tmp.putFloat(val);
		// end byte order
		return tmp.array();
	}

	/**
	 * Also tagged: TYPE_DOUBLE followed by eight bytes, nine in all.
	 */
	public static byte[] encodeDouble(Double val) {
		ByteBuffer tmp = ByteBuffer.allocate(9);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		tmp.put(TYPE_DOUBLE);
		tmp.putDouble(val);
		// end byte order
		return tmp.array();
	}
	
	/**
	 * Writes a four-byte little-endian byte count, then the UTF-8 bytes. Null and empty strings
	 * both produce only the prefix, holding -1. For example, "hé" is three bytes because é takes
	 * two, so the output is {3,0,0,0,'h',0xC3,0xA9}.
	 */
	public static byte[] encodeString(String val) throws UnsupportedEncodingException {
		Integer valLen = 0;
		byte[] data = null;
		if (val != null) {
			data = val.getBytes("utf-8");                 
			valLen = data.length;			
		}

		// For null, valLen stays 0, so the buffer holds just the four-byte prefix.
		ByteBuffer tmp = ByteBuffer.allocate(valLen + 4);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		if (valLen > 0) {
			tmp.putInt(valLen);						
			tmp.put(data);
		}
		else {
			tmp.putInt(-1);	
		}	
		
		return tmp.array();		
	}
	
	/**
	 * Same layout as encodeString with TYPE_STRING in front, so the total is the byte count plus
	 * 5.
	 */
	public static byte[] encodeStringWithTag(String val) throws UnsupportedEncodingException {
		Integer valLen = 0;
		byte[] data = null;
		if (val != null) {
			data = val.getBytes("utf-8");                 
			valLen = data.length;			
		}

		ByteBuffer tmp = ByteBuffer.allocate(valLen + 5);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		tmp.put(TYPE_STRING);
		if (valLen > 0) {
			tmp.putInt(valLen);						
			tmp.put(data);
		}
		else {
			tmp.putInt(-1);	
		}	
		
		return tmp.array();		
	}
	
	/**
	 * Returns the string, or null when the stored length is -1, together with the index just past
	 * it; a tagged "ab" at index 0 therefore returns index 7 (1 tag + 4 length + 2 bytes).
	 */
	public static Map.Entry<String, Integer> decodeStringWithTag(byte[] data, int startIndex) throws UnsupportedEncodingException {
		ByteBuffer tmp = ByteBuffer.wrap(data, 1+startIndex, 4);
		String value = null;
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		int valLen = tmp.getInt();
		int index = 5+startIndex;
		if (valLen > -1) {
			tmp = ByteBuffer.wrap(data, index, valLen);
			tmp.order(ByteOrder.LITTLE_ENDIAN);
			byte[] strBytes = new byte[valLen];
			tmp.get(strBytes);
			value = new String(strBytes, "utf-8");
			index += valLen;
		}
		return new BFREntry<String, Integer>(value, index);
	}
	
	/**
	 * Takes the length from the first two bytes of the four-byte prefix as a short but skips all
	 * four bytes; for lengths below 32768, and for -1, the low two bytes of encodeString's int
	 * prefix hold the same value.
	 */
	public static Map.Entry<String, Integer> decodeString(byte[] data, int startIndex) throws UnsupportedEncodingException {
		ByteBuffer tmp = ByteBuffer.wrap(data, startIndex, 4);
		String value = null;
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		short valLen = tmp.getShort();
		int index = 4+startIndex;
		if (valLen > -1) {
			tmp = ByteBuffer.wrap(data, index, valLen);
			tmp.order(ByteOrder.LITTLE_ENDIAN);
			byte[] strBytes = new byte[valLen];
			tmp.get(strBytes);
			value = new String(strBytes, "utf-8");
			index += valLen;
		}
		return new BFREntry<String, Integer>(value, index);
	}
	
	/**
	 * Gives new strings the id size+1, so an empty map hands out 1, then 2, and a repeat of "a"
	 * returns its stored id. A null string returns -1 and leaves the map unchanged. Once the map
	 * passes 32767 entries, the short cast makes new ids wrap negative.
	 */
	public static short lookupOrAddKey(String strval, HashMap<String, Short> strMap) {
		short valId = -1;
		if (strval != null) {
			if (strMap.containsKey(strval)) {
				valId = (short)strMap.get(strval);
			}
			else {
				valId = (short)(strMap.size()+1);	
				strMap.put(strval, valId);
			}	
		}
		else {
			Log.debug("AnalyticUtils", "WARNING! TRIED TO MAP A NULL STRING TO OUR MAP!!! ");
		}
		
		return valId;
	}
	
	/**
	 * Layout is type code, four-byte length, then payload. Null writes length -1 and an empty
	 * array writes 0, both producing five bytes with no payload.
	 */
	public static byte[] encodeBytesWithTag(byte[] data) {
		Integer valLen = -1;
		if (data != null) {
			valLen = data.length;			
		}

		// a missing payload still needs room for the tag and its -1 length
		ByteBuffer tmp = ByteBuffer.allocate(Math.max(valLen, 0) + 5);
		// start byte order: lower bytes first
		tmp.order(ByteOrder.LITTLE_ENDIAN);
		tmp.put(TYPE_BYTES);
		tmp.putInt(valLen);
		if (valLen > 0) {						
			tmp.put(data);
		}		
		
		return tmp.array();	
	}
	
	/**
	 * Layout is a two-byte entry count, then each entry's encodeString key followed by its
	 * two-byte id, in HashMap iteration order. sumLen starts at 2 for the count, so {"a"=1} takes
	 * 2 + (4+1) + 2 = 9 bytes.
	 */
	public static byte[] encodeStringMap(HashMap<String, Short> map) throws UnsupportedEncodingException {
		int sumLen = 2;

		short mapLen = (short)map.size();
		ArrayList<byte[]> payload = null;
		if (mapLen > 0) {
			// Two arrays per entry, key then id, kept in that order so decodeStringMap can read
			// them back in pairs.
			payload = new ArrayList<byte[]>(mapLen*2);		
			for (Map.Entry<String, Short> kvp : map.entrySet()) {
				byte[] key = encodeString(kvp.getKey());
				byte[] value = encodeShort(kvp.getValue());
				sumLen += (key.length + value.length);
				payload.add(key);
				payload.add(value);
			}	
		}
		
		ByteBuffer tmp = ByteBuffer.allocate(sumLen);
		tmp.order(ByteOrder.LITTLE_ENDIAN);		
		tmp.put(encodeShort(mapLen));
		
		if (payload != null) {
			for ( byte[] data : payload) {
				tmp.put(data);			
			}	
		}
		
		return tmp.array();
	}

	/**
	 * Reverses encodeStringMap: reads the count, then for each entry a decodeString key and a
	 * two-byte id. Returns the map and the index after the last entry; a repeated key keeps its
	 * last id.
	 */
	public static Map.Entry<HashMap<String, Short>, Integer> decodeStringMap(byte[] data, int startIndex) throws UnsupportedEncodingException {
		short mapLen = decodeShort(data, startIndex);		
		HashMap<String, Short> strMap = new HashMap<String, Short>();
		int index = 2+startIndex;
		for (int i = 0; i < mapLen; i++) {
			java.util.Map.Entry<String, Integer> kval = decodeString(data, index);
			index = kval.getValue();
			
			short val = decodeShort(data, index);
			index += 2;
			strMap.put(kval.getKey(), val);			
		}
		
		return new BFREntry<HashMap<String, Short>, Integer>(strMap, index);
	}
	
	
	/**
	 * Copies from offset to the end; 10 bytes from offset 4 gives 6. Returns null when data is
	 * null or offset is at or past the end.
	 */
	public static byte[] sliceBytes(byte[] data, int offset) {
		Integer valLen = -1;
		if (data != null) {
			valLen = data.length - offset;			
		}

		byte[] ret = null;
		if (valLen > 0) {
			ByteBuffer tmp = ByteBuffer.allocate(valLen);
			// start byte order: lower bytes first
			tmp.order(ByteOrder.LITTLE_ENDIAN);
			tmp.put(data, offset, valLen);
			ret = tmp.array();	
		}
			
		return ret;
	}
	
	/**
	 * total must equal the sum of the array lengths: a smaller total makes put throw
	 * BufferOverflowException, and a larger one leaves zero bytes at the end. Returns null for a
	 * null or empty list or a total below 1.
	 */
	public static byte[] concatBytes(List<byte[]> vals, int total) {
		byte[] ret = null;
		if (vals != null && vals.size() >= 1 && total >= 1) {
			ByteBuffer tmp = ByteBuffer.allocate(total);
			// start byte order: lower bytes first
			tmp.order(ByteOrder.LITTLE_ENDIAN);
			for (byte[] data : vals) {
				tmp.put(data);		
			}			
			ret = tmp.array();	
		}
			
		return ret;
	}
	
	
	/**
	 * Individual event files are serialized, compressed and encrypted
	 * with a key derived from the device.
	 * @param aFile AnalyticsFile
	 * @param fileName String 
	 * @throws IOException
	 */
	public static void saveAnalyticsFile(AnalyticsFile aFile, String fileName) throws IOException {
		// This Gson setup must match the one in readAnalyticsFile, or AnalyticsProperty values
		// will not round-trip.
		AnalyticsPropertyDeserializer jsonSerializer = new AnalyticsPropertyDeserializer();
			
		Gson gson = new GsonBuilder().setPrettyPrinting()
				.registerTypeAdapter(AnalyticsProperty.class, jsonSerializer)
				.create();
		
		String content = gson.toJson(aFile);

		// The order is JSON, then compress, then encrypt; readAnalyticsFile undoes these steps in
		// reverse.
		byte[] input = ZipUtils.compress(content);
		byte[] encrypt = encryptWithDeviceKey(input);

		File file = new File(ExtStorageAccess.getAnalyticsPath() + fileName);
		// The stream opens and truncates the file before writing, so if encryption returned null,
		// write throws and the old contents are already gone.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(encrypt);
		fos.flush();
		fos.close();
	}
	
	/**
	 * Returns bare names, not paths. Failed files match as well, because their names also contain
	 * the sealed marker.
	 */
	public static List<String> listSealedFiles(Context context) {
		List<String> ret = new ArrayList<String>();
		
		File dir = new File(ExtStorageAccess.getAnalyticsPath());
		String full[] = dir.list();
		for (String f : full) {
			if(f.contains(SEALED_TAG)) {
				ret.add(f);
			}
		}
		
		
		return ret;
	}
	
	/**
	 * filePath is a name relative to the analytics directory. The last extension is removed and
	 * the file is renamed to base.sealed.fail.baf; "1234.sealed.baf" therefore becomes
	 * "1234.sealed.sealed.fail.baf".
	 */
	public static void markFileFailed(String filePath) {
		File dir = new File(ExtStorageAccess.getAnalyticsPath());
		File file = new File(dir+File.separator+filePath);
		if(file.exists()) {
			if(filePath.contains(FAIL_TAG)) {
				deleteFile(filePath);
			}
			else {
				// The lookahead matches only the last dot, so the result always has one or two
				// parts: "1234.baf" gives {"1234", "baf"}.
				String [] sp = filePath.split("\\.(?=[^\\.]+$)");
				if (sp.length > 0 && sp.length <= 2) {
					String unsealed = sp[0];
					File target = new File(dir + File.separator + unsealed+"."+SEALED_TAG+"."+FAIL_TAG+BAF_EXTENSION);
	
					file.renameTo(target);
				}
			}
		}
	}
	/**
	 * Renames every entry without the sealed marker to base.sealed.baf, whatever its age or size.
	 */
	public static void sealPendingFiles(Context context) {
		File dir = new File(ExtStorageAccess.getAnalyticsPath());
		String full[] = dir.list();
		for (String f : full) {
			if(!f.contains(SEALED_TAG)){
				String [] sp = f.split("\\.(?=[^\\.]+$)");
				if (sp.length > 0 && sp.length <= 2) {
					String unsealed = sp[0];
					File source = new File(dir + File.separator + f);
					File target = new File(dir + File.separator + unsealed+"."+SEALED_TAG+BAF_EXTENSION);
	
					source.renameTo(target);
				}
			}
		}
		
		//FLUSH EVENT MESSENGER
		String cloud = context.getString(R.string.cloud_service_enabled);
		// The flag is a string resource compared case-insensitively with "true"; otherwise no
		// flush request is sent.
		if(cloud != null && cloud.equalsIgnoreCase("true")) {
			Intent flushMessenger = new Intent(context, RentedexCloudService.class);
			flushMessenger.putExtra("bfr.bundle_key_flush_messenger", true);
			context.startService(flushMessenger);
		}
	}

	/**
	 * This method will check the underlying cache dir and determine 
	 * if an existing event file can be used to store analytics data
	 * @return name of the cache file to use
	 */
	public static String selectCacheFile(Context context) {
		// Scans the directory once. It deletes leftover .bin files, parses each unsealed name's
		// base as its creation time, seals files at least 24 hours old, and tracks the newest
		// young file and the oldest file overall. The newest young file is reused unless it has
		// reached MIN_FILE_LENGTH; in that case it is sealed and a fresh name is returned.
		String	finalFileName = null;
		
		// When analytics_debug is "true", an existing young file is reused whatever its size.
		int debug = 0;
		String tmpStr = context.getString(R.string.analytics_debug);
		if(tmpStr != null && tmpStr.equalsIgnoreCase("true")) {
			debug = 1;
		}

		File dir = new File(ExtStorageAccess.getAnalyticsPath());

		String [] files = dir.list();

		if(files.length > 0){
			long latest = Long.MIN_VALUE;
			long earliest = Long.MAX_VALUE;
			String latestFileName = "";
			String earliestFileName = "";


			int unsealedCount = 0;
			for (String f : files) {
				try {
					if(f.endsWith(".bin")) {
						File old = new File(dir.getAbsolutePath()+File.separator+f);
						if(old.exists()) old.delete();
					}
					else if (!f.contains(SEALED_TAG)){

						String [] sp = f.split("\\.(?=[^\\.]+$)");
						if(sp.length > 0) {
							// Names whose base is not a number throw NumberFormatException, which
							// is caught below, so such a file is logged and otherwise ignored.
							Long time = Long.parseLong(sp[0]);

							// This runs before the age check, so the earliest name can belong to a
							// file sealed later in this same pass.
							if(earliest > time) {
								earliest = time;
								earliestFileName = f;
							}

							Long diff = System.currentTimeMillis() - time;				
							// 24 hours is 86,400,000 ms; a file with now - time = 90,000,000 is
							// sealed and cannot become the active file.
							if( diff >= HOUR_MILLIS*24 ) {                                
								if (sp.length <= 2) {
									String unsealed = sp[0];
									File source = new File(dir + File.separator + f);                		
									File target = new File(dir + File.separator + unsealed+"."+SEALED_TAG+BAF_EXTENSION);
									source.renameTo(target);
								}
							}
							else if(latest < time) {
								latestFileName = f;
								latest = time;
							}
							// Counts every parsed unsealed file, including ones sealed in this
							// pass; the count drives the cleanup below.
							unsealedCount += 1;
						}
					} 	
				} catch(NumberFormatException e) {
					Log.error(TAG, "Found cache file of unrecognized format: "+f);
				}
			}
			File activeFile = null;
			if(latestFileName != null && latestFileName.length() > 0) {
				activeFile = new File(dir.getAbsolutePath()+File.separator+latestFileName);
			}
			// If we cannot find a active file to use in the current cache dir
			// or if our selected file has reached the min size, seal it 
			if( activeFile == null || (activeFile.length() >= MIN_FILE_LENGTH && debug == 0)) {				
				// The oversized active file is sealed, and activeFile is cleared so the block
				// below creates a new name.
				if( activeFile != null && activeFile.length() >= MIN_FILE_LENGTH) {
					String [] sp = latestFileName.split("\\.(?=[^\\.]+$)");
					String unsealed = sp[0];
					File target = new File(dir + File.separator + unsealed+"."+SEALED_TAG+BAF_EXTENSION);
					activeFile.renameTo(target);
					activeFile = null;
				}
				// If we have hit the max cache file threshold
				// then we will delete the oldest file
				if( activeFile == null ) { 
					// With ten or more unsealed files counted, the oldest is deleted before a new
					// file is started.
					if ( unsealedCount >= 10) {
						activeFile = new File(dir.getAbsolutePath()+File.separator+earliestFileName);						
						if(activeFile.exists()) activeFile.delete();
					}
					// and create a new cache file.
					finalFileName = System.currentTimeMillis()+BAF_EXTENSION;
				}
			} else {
				finalFileName = latestFileName;
			}
		}
		else {
			// An empty directory always starts a new file.
			finalFileName = System.currentTimeMillis()+BAF_EXTENSION;
		}

		return finalFileName;
	}	

	/**
	 * The key is deviceKeyHash's MD5 digest, so decryptWithDeviceKey only reproduces it under the
	 * same device identifier and default text. Any exception from AesCrypto yields null.
	 */
	public static byte[] encryptWithDeviceKey(byte[] input) {
		byte[] key = deviceKeyHash();
		byte[] ret = null;
		try{
			ret = AesCrypto.encrypt(input, key);
		}catch(Exception e) {
			Log.errorWithException(TAG, "[syncEncryptStream] failed to encrypt bytes ", e);
		}
		return ret;
	}

	/**
	 * Any exception from AesCrypto is logged and becomes null, which is how resealFiles detects a
	 * failed step.
	 */
	public static byte[] decryptBytes(byte[] input, byte[] key) {
		byte[] ret = null;
		try{
			ret = AesCrypto.decrypt(input, key);
		}catch(Exception e) {
			Log.errorWithException(TAG, "[syncDecryptStream] failed to decrypt bytes ", e);
		}
		return ret;
	}

	public static byte[] encryptBytes(byte[] input, byte[] key) {
		byte[] ret = null;
		try{
			ret = AesCrypto.encrypt(input, key);
		}catch(Exception e) {
			Log.errorWithException(TAG, "[syncEncryptStream] failed to encrypt bytes ", e);
		}
		return ret;
	}

	public static byte[] decryptWithDeviceKey(byte[] input) {
		byte[] key = deviceKeyHash();
		byte[] ret = null;
		try{
			ret = AesCrypto.decrypt(input, key);
		}catch(Exception e) {
			Log.errorWithException(TAG, "[syncDecryptStream] failed to decrypt bytes ", e);
		}
		return ret;
	}

	/**
	 * The fetched text must be Base64 of an X.509-encoded RSA public key; any exception while
	 * decoding or building the key is logged and null is returned.
	 */
	private static PublicKey loadPublicKey(String baseUrl) {
		String keyString = fetchPublicKeyText(baseUrl);
		PublicKey publicKey = null;
		try{
			// decode public key text
			byte[] keyBytes = Base64.decode(keyString, Base64.DEFAULT);				 

			// generate public key
			X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			publicKey = kf.generatePublic(spec);
		}
		catch(Exception e){
			Log.errorWithException(TAG, "Failed to get encryption key. ", e);
		}
		return publicKey;
	}        

	/**
	 * Adds a slash only when the base URL lacks one, so the path is joined with exactly one
	 * separator.
	 */
	private static String fetchPublicKeyText(String baseUrl) {
		try {	
			StringBuilder urlString = new StringBuilder(baseUrl);

			if(!urlString.toString().endsWith("/")) {
				urlString.append("/");
			}
			urlString.append("cloud/publicKey");		
			URL url = new URL(urlString.toString());

			BufferedReader in = new BufferedReader(
					new InputStreamReader(url.openStream()));
			String inputLine;
			String pk = "";
			// Lines are joined with no newlines, giving one Base64 string for loadPublicKey.
			while ((inputLine = in.readLine()) != null) {
				pk += inputLine;
			}
			in.close();

			return pk;
		}
		catch (MalformedURLException me) {
			Log.errorWithException(TAG, "Failed to get key.", me);
		}
		catch (IOException ioe) {
			Log.errorWithException(TAG, "Failed to get key.", ioe);
		}



		return null;
	}
	
	/**
	 * Rewrites each file in place: decrypt with oldK, encrypt with newK, overwrite. Source and
	 * target are the same path, so the whole file is read and closed before the output stream
	 * truncates it; a file failing either step is skipped and left as it was.
	 */
	public static void resealFiles(byte[] oldK, byte[] newK) {
		File dir = new File(ExtStorageAccess.getAnalyticsPath());
		String full[] = dir.list();
		for (String f : full) {

			File source = new File(ExtStorageAccess.getAnalyticsPath() + File.separator + f);
			File target = new File(ExtStorageAccess.getAnalyticsPath() + File.separator + f);
			try {
				FileInputStream fis = new FileInputStream(source);
				byte[] input = new byte[(int) source.length()];
				fis.read(input);	
				fis.close();
				byte[] pCloud = decryptBytes(input, oldK);
				byte[] nCloud = pCloud == null ? null : encryptBytes(pCloud, newK);
				if (nCloud == null) {
					continue;
				}
				FileOutputStream fos = new FileOutputStream(target);
				fos.write(nCloud);
				fos.flush();
				fos.close();

			} catch (FileNotFoundException e) {
				Log.errorWithException(TAG, "[resealFiles] File not found while resealing files. ", e);
			} catch (IOException e) {
				Log.errorWithException(TAG, "[resealFiles] IOException while resealing files. ", e);
			}
		}
	}

	public static byte[] sealFile(File source, Context context) {				
		byte[] result = null;

		/**
		 * This method encrypts a sealed file for upload.
		 * The format used is:
		 * [RSA encrypted AES key] + [AES encrypted payload]
		 */

		PublicKey pKey = loadPublicKey(RentedexCloudTools.getCloudBaseUrl(context));
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(source);
			byte[] input = new byte[(int) source.length()];
			fis.read(input);	
			fis.close();
			// The device-key layer is removed first, so the result depends only on the random AES
			// key and the server's RSA key.
			byte[] payload = decryptWithDeviceKey(input);

			// A fresh 16-byte AES-128 key is drawn for each sealed file.
			byte[] AES_KEY = new byte[16];
			SecureRandom rnd = new SecureRandom();
			rnd.nextBytes(AES_KEY);

			// encrypt the AES key using the public key
			byte[] encryptedKey = RsaEncryptionUtils.encrypt(AES_KEY, pKey, "RSA/ECB/PKCS1Padding");

			// encrypt payload using the AES key
			byte[] encryptedPayload = AesCrypto.encrypt(payload, AES_KEY);   

			// concat (encryptedKey + encryptedPayload)
			byte[] superEncrypt = new byte[encryptedKey.length + encryptedPayload.length];           

			// The RSA block comes first; with PKCS#1 padding its length equals the key's modulus
			// size, for example 256 bytes for a 2048-bit key, so a reader can split the two parts.
			System.arraycopy(encryptedKey, 0, superEncrypt, 0, encryptedKey.length);
			System.arraycopy(encryptedPayload, 0, superEncrypt, encryptedKey.length, encryptedPayload.length);                       
			result = superEncrypt;                     	         	

		} catch (Exception e){
			Log.errorWithException(TAG, "Failed to encrypt sealed file. ", e);
		}
		finally{
			try {
				if(fis != null) fis.close();
			} catch (IOException e) {
				Log.errorWithException(TAG, "Failed to close fis file stream. ", e);
			}
		}		
		
		return result;
	}
	

	/**
	 * MD5 over the device identifier bytes, then the default text bytes, giving the 16-byte AES
	 * key; swapping the update order changes the key. getBytes uses the platform default charset.
	 * Returns null if MD5 is unavailable.
	 */
	public static byte[] deviceKeyHash() {
		byte[] hashInBytes = null;
		String deviceId = DeviceUtils.getDeviceIdentifier(null);
		String defText = DeviceUtils.getDefaultText();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] deviceBytes = deviceId.getBytes();
			md.update(deviceBytes, 0, deviceBytes.length);
			byte[] defBytes = defText.getBytes();
			md.update(defBytes, 0, defBytes.length);
			hashInBytes = md.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashInBytes;
	}
	
	/**
	 * Same check as fileExists, with the same rule that fileName must carry its own leading
	 * separator.
	 */
	public static boolean isFilePresent(String fileName) {		
		return (new File(ExtStorageAccess.getAnalyticsPath() + fileName)).exists();		
	}
	
	/**
	 * Unlike fileExists, this inserts a separator, so it takes a bare name as returned by
	 * dir.list().
	 */
	public static void deleteFile(String fileName) {
		
		File f = new File(ExtStorageAccess.getAnalyticsPath() + File.separator + fileName);
		if(f.exists()) f.delete();
		else Log.verbose(TAG, "[deleteFile] file ... "+f+"  does not exist!!");		
	}
	public static void deleteAllFiles() {
		File dir = new File(ExtStorageAccess.getAnalyticsPath());
		String full[] = dir.list();
		for (String f : full) {
			deleteFile(f);
		}
	}
	
	/**
	 * SHA-256 over salt, then a fixed literal, then the app_salt resource. The first eight hash
	 * bytes become the result; -1 is returned on failure, a value a real hash could also produce.
	 */
	public static long phoneIdToLong(String salt) {
		
		StringBuilder sb = new StringBuilder(salt);
		
		// Load the app's salt from resources.
		String mySalt = App.loadString(R.string.app_salt);
		sb.append("AFF33FDBC2323895").append(mySalt);
		try {
			String seed = sb.toString();
			byte[] data = seed.getBytes("utf-8");
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			byte[] hash = digest.digest(data);
			
			// wrap keeps ByteBuffer's default big-endian order, unlike the little-endian encoders
			// above.
			ByteBuffer bb = ByteBuffer.wrap(hash);
			return bb.getLong();
			
		} catch (UnsupportedEncodingException e) {
			Log.errorWithException(TAG, "Failed to generate binary data from the phone ID", e);
		} catch (NoSuchAlgorithmException e) {
			Log.errorWithException(TAG, "Failed to generate SHA-256 hash of device ID", e);
		}
		
		return -1;
		
	}

	/**
	 * Format code 1 maps to PDF; every other code, including unknown ones, is reported as EPUB2.
	 */
	public static BookEnums.FILE_FORMAT getFileFormat(Book book) {
		BookEnums.FILE_FORMAT ret = BookEnums.FILE_FORMAT.EPUB2;
		if(book.getFormat() == 1) {
			ret = BookEnums.FILE_FORMAT.PDF;
		}
		return ret;
	}

	/**
	 * Read, update, then rewrite. A file that fails to decode yields null and is left untouched; a
	 * missing file throws FileNotFoundException from readAnalyticsFile.
	 */
	public static void setUserGuidToken(String fileName, String token) throws IOException {
		AnalyticsFile aFile = readAnalyticsFile(fileName);
		if(aFile != null) {
			aFile.setUserGuidToken(token);
			saveAnalyticsFile(aFile, fileName);			
		}
	}

	/**
	 * The stream is opened before the try block, so a missing file throws to the caller. Decrypt,
	 * decompress and parse errors are caught, logged, and give null.
	 */
	public static AnalyticsFile readAnalyticsFile(String fileName) throws IOException{
		File f = new File(ExtStorageAccess.getAnalyticsPath() + fileName);
		FileInputStream fis = new FileInputStream(f);
		AnalyticsFile ret = null;
		try {
			if(f != null) {
				try {
					byte[] data = new byte[(int)f.length()];
					fis.read(data);
					byte[] dec = decryptWithDeviceKey(data);
					String deflated = ZipUtils.decompress(dec);

					AnalyticsPropertyDeserializer jsonSerializer = new AnalyticsPropertyDeserializer();			
					Gson gson = new GsonBuilder().setPrettyPrinting()
							.registerTypeAdapter(AnalyticsProperty.class, jsonSerializer)
							.create();
					ret = gson.fromJson(deflated, AnalyticsFile.class);
					
				} catch (Exception e) {
					Log.errorWithException(TAG, "Failed reading in analytics file: " + fileName +" ", e);
				}
			}
		}
		finally {
			fis.close();
		}
		return ret;
	}

	/**
	 * The event travels as a Parcelable extra; nothing is sent unless the cloud_service_enabled
	 * resource is "true".
	 */
	public static void sendEventToService(ParcelableEvent pe, Context context) {
		String cloud = context.getString(R.string.cloud_service_enabled);
		if(cloud != null && cloud.equalsIgnoreCase("true")) {
			Intent nextEvent = new Intent(context, RentedexCloudService.class);
			nextEvent.putExtra("bfr.bundle_key_event_data", pe);
			context.startService(nextEvent);
		}
		
	}

	/**
	 * Uses the stored checksum if there is one; otherwise getBookChecksum computes it and stores
	 * it on the book, and the result can be null if hashing fails.
	 */
	public static String resolveBookId(Book book) {
		String bookId = book.getChecksum();
		if(bookId == null || bookId.length() < 1){
			bookId = getBookChecksum(book);
		}
		return bookId;
	}

	/**
	 * Caches the computed hash on the book; on failure null is stored, so the next call tries
	 * again.
	 */
	public static String getBookChecksum(Book book) {
		String bookChecksum = book.getChecksum();
		if (bookChecksum == null || bookChecksum.length() < 1) {
			bookChecksum = null;
			try {
				bookChecksum = RentedexCloudTools.getBookHash(book);
			} catch (NoSuchAlgorithmException e) {
				Log.errorWithException(TAG, "Error Generating Book Checksum", e);
			} catch (IOException e) {
				Log.errorWithException(TAG, "Error Generating Book Checksum", e);
			}
			book.setChecksum(bookChecksum);
		}
		return bookChecksum;
	}
	
	/**
	 * isBorrowed is true whenever the book has a loan date.
	 */
	public static void reportBookEvent(Book book, String context, Context ctx) {

		String author = book.getDisplayAuthor();
		String bookId = resolveBookId(book);
		String publisher = book.getDisplayPublisher();
		String bookTitle = book.getDisplayTitle();
		BookEnums.FILE_FORMAT format = getFileFormat(book);		
		boolean isBorrowed = (book.getLoanDate() != null);
		long systime = System.currentTimeMillis();
		ParcelableEvent openBookEvent = AnalyticFactory.createDocumentReadBeginEvent(systime, bookTitle, isBorrowed, 
							bookId, format, publisher, author);
		AnalyticUtils.sendEventToService(openBookEvent, ctx);
	}

	public static void reportLocationEvent(Book book,
			RMLocation rStart,
			RMLocation rEnd,
			String context, Context ctx, RMDocumentHost documentHost) {

		String author = book.getDisplayAuthor();
		String bookId = resolveBookId(book);
		String publisher = book.getDisplayPublisher();
		String bookTitle = book.getDisplayTitle();
		BookEnums.FILE_FORMAT format = getFileFormat(book);	
		boolean isBorrowed = (book.getLoanDate() != null);
		long systime = System.currentTimeMillis();

		// A null location leaves its position at -1, which is also the position used for the TOC
		// lookup.
		double bStart = -1;
		double bEnd = -1;
		if(rStart != null) bStart = rStart.getPagePosition();
		if(rEnd != null) bEnd = rEnd.getPagePosition();

		// The TOC entry is found from the start position; with no entry, the event gets an empty
		// title and position -1.
		TOCItem item = RMUtils.findTOCItem(book, bStart, documentHost);
		String tocText = "";
		Double tocPosition = -1.0;
		if( item != null) {
			tocText = item.title;
			tocPosition = item.position;
		}

		ParcelableEvent navLocationEvent = AnalyticFactory.createLocationEvent(systime,
				tocText, bookTitle, isBorrowed, tocPosition, bStart, bEnd
				, context, bookId, format, publisher, author);
		AnalyticUtils.sendEventToService(navLocationEvent, ctx);
	}

	public static void reportBookmarkEvent(Book book, Bookmark bnmk,
			boolean isHighlight, boolean isSearch, 
			Context ctx, RMDocumentHost documentHost) {

		String author = book.getDisplayAuthor();
		String bookId = resolveBookId(book);
		String publisher = book.getDisplayPublisher();
		String bookTitle = book.getDisplayTitle();

		// The bookmark's excerpt bounds are resolved to locations, and their positions default to
		// -1 when a location is not found.
		RMLocation rStart = RMUtils.findLocation(bnmk.excerptStart);
		RMLocation rEnd = RMUtils.findLocation(bnmk.excerptEnd);

		double bStart = -1;
		double bEnd = -1;
		if(rStart != null) bStart = rStart.getPagePosition();
		if(rEnd != null) bEnd = rEnd.getPagePosition();

		// bnmk.date must be non-null.
		long createdAt = bnmk.date.getTime();
		// This local string, the text between the excerpt bounds, is what the events receive as
		// their context argument.
		String context = RMUtils.getTextBetween(rStart, rEnd);
		// Highlights the excerpt bounds in the document while reporting.
		RMUtils.highlightLocations(new RMLocation[] {rStart, rEnd});

		TOCItem item = RMUtils.findTOCItem(book, bStart, documentHost);
		String tocText = "";
		Double tocPosition = -1.0;
		if( item != null) {
			tocText = item.title;
			tocPosition = item.position;
		}
		boolean isBorrowed = (book.getLoanDate() != null);
		BookEnums.FILE_FORMAT format = getFileFormat(book);
		
		ParcelableEvent bookmarkEvent = null;
		// Non-empty notes select a highlight event if isHighlight is set, a search event if
		// isSearch is set, and an annotation otherwise; empty notes always give an annotation,
		// whatever the flags.
		if(bnmk.notes != null && bnmk.notes.length() >= 1){
			if(isHighlight){
				bookmarkEvent = AnalyticFactory.createHighlightEvent(System.currentTimeMillis(), 
						tocText, bookTitle, isBorrowed, tocPosition, bStart, bEnd
						, context, bookId, format, publisher, author );
			}
			else if(isSearch){
				bookmarkEvent = AnalyticFactory.createSearchEvent(System.currentTimeMillis(), 
						bookTitle, isBorrowed
						, context, bookId, format, publisher, author);
			}
			else{
				bookmarkEvent = AnalyticFactory.createAnnotationAddEvent(System.currentTimeMillis(), 
						tocText, bookTitle, isBorrowed, tocPosition, bStart, bEnd
						, context, bookId, format, publisher, author );		
			}
		}
		else{
			bookmarkEvent = AnalyticFactory.createAnnotationAddEvent(System.currentTimeMillis(), 
					tocText, bookTitle, isBorrowed, tocPosition, bStart, bEnd
					, context, bookId, format, publisher, author );
		}
		if(bookmarkEvent != null){
			AnalyticUtils.sendEventToService(bookmarkEvent, ctx);
		}
	}

}
