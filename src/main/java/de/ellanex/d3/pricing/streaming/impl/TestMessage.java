/*
 * Message of type 'T' whose command text is stored as its subscription id.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Message;

public class TestMessage 
extends AbstractMessage 
implements Message {
   
   public TestMessage(String theCommand) {
      super('T', theCommand);
   }
}
