/*
 * Groups the font entries that share one family key, as built by FontsHelper.registerFont; adding,
 * reading and searching each lock the list itself.
 */
package com.talviria.reader.helper.fonts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FontFamily {
  
  private List<FontEntry> entries;  
  private String name;
  public FontFamily(String name) {
    this.name = name;
    entries = new ArrayList<FontEntry>();
  }
  
  public void addEntry(FontEntry entry) {
    synchronized (entries) {
      entries.add(entry);
    }
  }
  
  public List<FontEntry> getEntries() {
    synchronized (entries) {
      return entries;
    }
  }
  
  /**
   * Matches by URL only. Null input gives false, and a null element stops the scan, so entries
   * after it are never checked.
   */
  public boolean containsEntry(FontEntry toBeTested) {
	  boolean valid = false;
	  if (toBeTested != null) {
		  synchronized (entries) {
			  Iterator<FontEntry> iter = entries.iterator();
			  FontEntry current = null;
			  while (iter.hasNext()) {
				  current = iter.next();
				  if (current != null) {
					  if (current.getUrl().equals(toBeTested.getUrl())) {
						  valid = true;
						  break;
					  }
				  } else {
					  // corrupt list
					  break;
				  }
			  }
		  }
	  }
	  return valid;
  }
}
