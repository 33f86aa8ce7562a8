package com.misarel.genlib.io.conn;

/**
 * Notification interface for a ConnectionManager.
 *
 * <P>Implement this interface to receive ConnectionManager
 * notification events. The {@link ConnectionEvent} object
 * supplied to the {@link ConnectionManagerListener#connectionManagerEvent}
 * callback encapsulates the event that generated the notification.
 */

public interface ConnectionManagerListener
{
    /**
     * Notification callback for ConnectionEvent's.
     *
     * @param cevt Notification event.
     */
    public void connectionManagerEvent(ConnectionEvent cevt);

}
