package com.talviria.reader.bluefirecloud;

import com.talviria.reader.booksync.BookPositionPacket;

/**
 * Callback for book updates and book position changes.
 */

public interface RentedexCloudBookUpdate {
    /**
     * This function is called when the book information has been updated
     */
    public void onBookUpdated();

    /**
     * This function is called when the book update position has changed
     * @param packet containing the book update position
     */
    public void onBookPositionUpdated(BookPositionPacket packet);

    /**
     * This function is called when the cloud reports that the login has expired
     */
    public void onLoginExpired();
}
