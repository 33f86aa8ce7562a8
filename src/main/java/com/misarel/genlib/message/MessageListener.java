package com.misarel.genlib.message;

/**
 *  MessageListener is a very simple interface that contains one method:
 *  processMessage().  It is called by the MessageManager when a message
 *  is received.  Subclasses should implement this method to perform
 *  message specific processing, and message routing.  In particular, the
 *  most common use of this method is to do message sub-typing.  The following
 *  example shows routing of all incoming messages to multiple methods:
 *
<pre>
      public void processMessage(Message newMsg) {

          //// Specific type is received -- message sub-typing ////

          if (newMsg instanceof Connect) {
              connectMessage((Connect)newMsg);
          } else if (newMsg instanceof Disconnect) {
              disconnectMessage((Disconnect)newMsg);
          } else if (newMsg instanceof ChatText) {
              chatMessage((ChatText)newMsg);
          } else {
              errMsg(newMsg);
          }
      }
</pre>
 */
public interface MessageListener {

	/**
	 *  Called by the MessageManager when a new message is received
	 *  and there is a MessageListener registered to listen for it.
	 *  It is up to the MessageListener to execute any processing it
	 *  needs to process the incoming message.
	 *
	 * @param newMsg the new Message received and routed to this MessageListener
	 *             that needs to be processed
	 */
	public void processMessage(Message newMsg);

} // interface MessageListener
