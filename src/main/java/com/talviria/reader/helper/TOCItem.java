package com.talviria.reader.helper;

/**
 * One flattened table-of-contents entry: a value copy of an RMTOCItem node, built by
 * RMUtils.buildTOCArray. The position starts as null and is memoised by RMUtils.getFloatLocation.
 */
public class TOCItem {
    public String title;
    public String bookmark;
    /**
     * A Double rather than a double, so null can stand for a position not yet worked out.
     */
    public Double position;

    public TOCItem(String title, String bookmark, Double position) {
        this.title = title;
        this.bookmark = bookmark;
        this.position = position;
    }
}
