/*
 * Acknowledgement message of type 'A' that carries a subscription id and optionally fields; it is
 * decoded from 'A' plus one word and encoded the same way.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.List;

public class SubscribeAckMessage
extends AbstractMessage 
implements Message 
{
   public SubscribeAckMessage(String theSubscriptionId) {
      super('A', theSubscriptionId);
   }
   
   public SubscribeAckMessage(String theSubscriptionId, List<Field> theFields) {
      super('A', theSubscriptionId, theFields);
   }
}
