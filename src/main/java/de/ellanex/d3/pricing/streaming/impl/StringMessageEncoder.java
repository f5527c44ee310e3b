/*
 * Builds the one-line text form of a Message that StringMessageDecoder reads back. The type letter
 * comes first, then each type's values in the decoder's order, separated by spaces. Values the
 * decoder reads as strings are wrapped in single quotes and the rest are written bare. Values come
 * from named fields of the message or from its subscription id. The legacy flag must match the
 * decoder's, since it only drops the quoted subscription id from 'P'/'R' lines.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.Iterator;

public class StringMessageEncoder 
implements MessageEncoder {

   /**
    * When true, 'P'/'R' output omits the subscription id; only the constructor sets it.
    */
   private boolean theLegacyFormat = false;
   
   public StringMessageEncoder(
         boolean theLegacyFormat)
   {
      this.theLegacyFormat = theLegacyFormat;
   }
   
   public StringMessageEncoder()
   {
      this(false);
   }
   
   public String encode(Message theMessage) 
   {
      StringBuffer aSB = new StringBuffer();

      // getType returns an int, so the cast writes the letter rather than its number: 'U' is
      // written as U, not 85.
      aSB.append((char)theMessage.getType());

      switch (theMessage.getType())
      {
         case 'H':
         {
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "timestamp").getValue());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "instruments").getValue());
            
            break;
         }
         
         // Output looks like "U 42 9 'SRC' ABC BID '1.5'". seqNo, source and symbol are written
         // here, so addFields skips them.
         case 'U':
         {
            aSB.append(' ');
            aSB.append(theMessage.getSubscriptionId());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "seqNo").getValue());
            aSB.append(" '");
            aSB.append(theMessage.getField(
                  "source").getValue());
            aSB.append("' ");
            aSB.append(theMessage.getField(
                  "symbol").getValue());
            
            addFields(aSB, theMessage);
            
            break;
         }
         
         case 'X':
         {
            aSB.append(' ');
            aSB.append(theMessage.getSubscriptionId());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "seqNo").getValue());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "symbol").getValue());
            
            break;
         }
         
         case 'P':
         case 'R':
         {
            // A non-legacy decoder expects this quoted id first; without it, that decoder reads
            // the quoted source as the id and then throws "source expected" on the bare symbol.
            if (!theLegacyFormat) 
            {
               aSB.append(" \'");
               aSB.append(theMessage.getSubscriptionId());
               aSB.append('\'');
            }
            aSB.append(" '");
            aSB.append(theMessage.getField(
                  "source").getValue());
            aSB.append("' ");
            aSB.append(theMessage.getField(
                  "symbol").getValue());
            aSB.append(" '");
            // A subscribe request always sends "on" here, while a snapshot sends its spottrigger
            // field, which the decoder compares with "on".
            if (theMessage.getType() == 'R')
               aSB.append("on");
            else
               aSB.append(theMessage.getField(
                     "spottrigger").getValue());
            aSB.append("' ");
            
            // This cast requires every 'P' or 'R' message to be a SubscribeMessage; any other
            // class throws ClassCastException.
            String[] aFields = ((SubscribeMessage)theMessage).getFieldKeys();
            for (int i=0; i<aFields.length; i++)
            {
               aSB.append(' ');
               aSB.append(aFields[i]);
            }
            
            break;
         }
         
         // All five status values are written bare and read back as single words, so a value
         // containing a space would split into extra tokens.
         case 'W':
         {
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "timestamp").getValue());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "server").getValue());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "version").getValue());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "connections").getValue());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "heartfreq").getValue());
            
            break;
         }
         
         // Only the error text is quoted, as in "E 42 17 'no data'".
         case 'E':
         {
            aSB.append(' ');
            aSB.append(theMessage.getSubscriptionId());
            aSB.append(' ');
            aSB.append(theMessage.getField(
                  "errNo").getValue());
            aSB.append(" '");
            aSB.append(theMessage.getField(
                  "errTxt").getValue());
            aSB.append('\'');
            
            break;
         }
         
         case 'M':
         {
            aSB.append(" \'");
            aSB.append(theMessage.getSubscriptionId());
            aSB.append("\' '");
            aSB.append(theMessage.getField(
                  "source").getValue());
            aSB.append("' '");
            aSB.append(theMessage.getField(
                  "symbol").getValue());
            aSB.append('\'');
            
            break;
         }
         
         case 'S':
            // status request carries no values
            break;
         
         // Covers 'A', 'C', 'T', 'I' and any other type as the letter plus subscription id, which
         // the decoder reads as one word after the letter.
         default:
         {
            aSB.append(' ');
            aSB.append(theMessage.getSubscriptionId());
         }
      }
      
      return aSB.toString();
   }
      
   /**
    * Appends each remaining field as a bare key and a quoted value, in the message's iteration
    * order, giving the pairs decodeUpdateMessage reads back.
    */
   private void addFields(
         StringBuffer theSB, 
         Message theMessage) 
   {
      Iterator<Field> aIter = theMessage.getFields();
      while (aIter.hasNext()) 
      {
         Field aField = aIter.next();
         
         //skip fields which we already render explicitly
         String theKey = aField.getKey();
         if ("seqNo".equals(theKey) || 
             "source".equals(theKey) || 
             "symbol".equals(theKey))
            continue;
         
         theSB.append(' ');
         theSB.append(theKey);
         theSB.append(" '");
         theSB.append(aField.getValue());
         theSB.append('\'');
      }
   }

}
