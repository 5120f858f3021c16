/*
 * Orders books ascending by the natural order of getDisplayTitle; compare casts both arguments to
 * Book, so any other element throws ClassCastException.
 */
package com.talviria.reader.data;

import java.util.Comparator;

/** Comparator */
class AuthorComparator implements Comparator {
  final Library library;

  AuthorComparator(Library library) {
    this.library = library;
  }

  @Override
  public int compare(Object arg1, Object arg2) {
    return compareAuthors((Book) arg1, (Book) arg2);
  }

  public int compareAuthors(Book o1, Book o2) {
    return o1.getDisplayTitle().compareTo(o2.getDisplayTitle());
  }
}
