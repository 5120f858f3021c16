package com.talviria.reader.bluefirecloud;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-in, first-out queue of file names with no duplicates.
 */
public class EventFilePushQueue {

    private static ArrayList<String> pendingFiles = new ArrayList<String>();

    /**
     * Synchronously pushes a file to the back of the queue
     * @param fileName the name of the file
     */
    public static synchronized void enqueueFile(String fileName)
    {
        synchronized ( pendingFiles )
        {
            // Duplicates are skipped, so requeueing a file that is already waiting has no effect.
            if ( !pendingFiles.contains(fileName) )
                pendingFiles.add(fileName.toString());
        }
    }

    /**
     * Syncrhonously pushes a list of files to the back of the queue
     * @param fileNames the names of the files
     */
    public static synchronized void enqueueFiles(List<String> fileNames )
    {
        synchronized ( pendingFiles )
        {
            for ( String file : fileNames ){
                if ( !pendingFiles.contains(file ) )
                    pendingFiles.add(file.toString());
            }
        }
    }

    /**
     * Fetches the top file in the event file queue, then removes
     * it from memory.
     * @return the top file name, or null if the queue is empty
     */
    public static synchronized String dequeueFile()
    {
        synchronized ( pendingFiles ) {
            String result = null;
            if ( pendingFiles != null && pendingFiles.size() > 0 )
            {
                // Removes from the front, so files are sent in the order they were queued.
                result = pendingFiles.remove(0);
            }
            return result;
        }
    }

}
