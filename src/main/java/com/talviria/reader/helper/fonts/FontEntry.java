/*
 * Holds one font file's family, style, weight, name and URL as strings, each starting empty;
 * FontsHelper fills it and FontFamily groups entries, treating the URL as the entry's identity.
 */
package com.talviria.reader.helper.fonts;

import java.util.Comparator;

public class FontEntry implements Comparator {

  private String family = "";
  private String style = "";
  private String weight = "";
  private String url = "";
  private String name = "";

  /**
   * Casts both arguments to FontEntry, so comparing any other type throws ClassCastException; the
   * order is the lexicographic order of the URLs.
   */
  @Override
public int compare(Object o1, Object o2) {
    return compareByUrl((FontEntry)o1, (FontEntry)o2);
  }
  
  public void setFamily(String family) {
    this.family = family;
  }

  public String getFamily() {
    return family;
  }
  public void setStyle(String style) {
    this.style = style;
  }

  public String getStyle() {
    return style;
  }
  public void setWeight(String weight) {
    this.weight = weight;
  }

  public String getWeight() {
    return weight;
  }
  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return "Family:"+family+"||Style:"+style + "||Weight:"+weight+"||Url:"+url;
  }
  
  /**
   * Two entries with equal URLs compare as 0 whatever their family, style or weight.
   */
  public int compareByUrl(FontEntry fe1, FontEntry fe2) {
	  return fe1.getUrl().compareTo(fe2.getUrl());
  }
}
