/*
 * Holds a single asset file name in a public mutable field.
 */
package com.talviria.reader.helper;

public class AssetFileInfo
{
	public String fileName;
}
