/*
 * Orders books ascending by the natural order of getLastModified; compare casts both arguments to
 * Book, so any other element throws ClassCastException.
 */
package com.talviria.reader.data;

import java.util.Comparator;

/** Comparator */
class TitleComparator implements Comparator {
  final Library library;

  TitleComparator(Library library) {
    this.library = library;
  }

  @Override
  public int compare(Object arg1, Object arg2) {
    return compareTitles((Book) arg1, (Book) arg2);
  }

  public int compareTitles(Book o1, Book o2) {
    return o1.getLastModified().compareTo(o2.getLastModified());
  }
}
