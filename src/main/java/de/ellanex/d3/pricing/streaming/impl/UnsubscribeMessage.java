/*
 * Message of type 'C' naming the subscription to cancel; it is decoded from 'C' plus one word and
 * written back the same way.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.List;

public class UnsubscribeMessage 
extends AbstractMessage 
implements Message 
{
   public UnsubscribeMessage(String theSubscriptionId) 
   {
      super('C', theSubscriptionId);
   }
   
   public UnsubscribeMessage(String theSubscriptionId, List<Field> theFields)
   {
      super('C', theSubscriptionId, theFields);
   }
}
