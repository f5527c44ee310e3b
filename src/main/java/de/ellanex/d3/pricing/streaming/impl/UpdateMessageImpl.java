/*
 * Update message of type 'U' that carries a subscription id, sequence number, source and symbol,
 * plus any number of further fields. It reads selected fields back as longs. The decoder builds it
 * with the four-value constructor and then adds each field from the line. The list constructor
 * accepts prepared fields and checks that the required ones exist. The timestamp and latency
 * getters return 0 when their field is absent.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.UpdateMessage;
import de.ellanex.d3.util.StringUtils;

import java.util.List;

public class UpdateMessageImpl 
extends AbstractMessage 
implements UpdateMessage, UpdateMessageExt
{
   public UpdateMessageImpl(
         String theSubscriptionId,
         long theSequenceNumber,
         String theSymbol,
         String theSource) 
   {
      super('U', theSubscriptionId);

      setSequenceNumber(theSequenceNumber);
      setSymbol(theSymbol);
      setSource(theSource);
   }
   
   /**
    * Requires symbol, seqNo and source in the list, checked in that order; the first missing one
    * throws IllegalArgumentException.
    */
   public UpdateMessageImpl(String theSubscriptionId, List<Field> theFields) 
   {
      super('U', theSubscriptionId, theFields);
      
      if (getField("symbol") == null)
         throw new IllegalArgumentException("FieldConstants.Symbol missing");
      if (getField("seqNo") == null)
         throw new IllegalArgumentException("FieldConstants.SeqNo missing");
      if (getField("source") == null)
         throw new IllegalArgumentException("FieldConstants.Source missing");
   }
   
   /**
    * A missing field gives 0. A present one is converted by StringUtils.toLong with 0 as its
    * default, and the three latency getters below follow the same pattern.
    */
   public long getTS() 
   {
      Field field = getField("TS");
      if (field != null)
         return StringUtils.toLong(field.getValue(), 0L);
      
      return 0L;
   }

   public long getLatencyInitTS() 
   {
      Field field = getField("TSLTY_INIT_TS");
      if (field != null)
         return StringUtils.toLong(field.getValue(), 0L);
      
      return 0L;
   }

   public long getLatencyFinalTS() 
   {
      Field field = getField("LTY_FINAL_TS");
      if (field != null)
         return StringUtils.toLong(field.getValue(), 0L);
      
      return 0L;
   }
   
   public long getLatency() 
   {
      Field field = getField("LTY_LIST_TS");
      if (field != null)
         return StringUtils.toLong(field.getValue(), 0L);
      
      return 0L;
   }
   
   /**
    * Unlike the fixed getters, the default applies only when the field is missing; a present
    * non-numeric value makes Long.parseLong throw NumberFormatException.
    */
   public long getLongValue(String theKey, long theDefault) 
   {
      Field field = getField(theKey);
      if (field != null)
         return Long.parseLong(field.getValue());
      
      return theDefault;
   }
}
