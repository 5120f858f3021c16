package com.talviria.reader.data;

import java.util.Comparator;

/** Comparator */
class SeriesComparator implements Comparator {
  final Library library;

  SeriesComparator(Library library) {
    this.library = library;
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    return compareSeries((Book) obj1, (Book) obj2);
  }

  /**
   * Orders by display author. A null author sorts after any non-null one, and two nulls compare equal.
   */
  public int compareSeries(Book b1, Book b2) {
    String s1 = b1.getDisplayAuthor();
    String s2 = b2.getDisplayAuthor();

    if (s1 == null)
      return s2 == null ? 0 : 1;
    if (s2 == null)
      return -1;
    else return s1.compareTo(s2);
  }
}
