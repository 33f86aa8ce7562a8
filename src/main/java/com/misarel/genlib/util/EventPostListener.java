package com.misarel.genlib.util;

import java.util.EventObject;

/**
 * The interface for classes wishing to register for events from the event post.
 */
public interface EventPostListener 
{
    /**
     * Called on the posting thread. Exceptions thrown here are caught and printed, not passed back
     * to the poster.
     */
    public void eventPosted(EventObject evt);
}
