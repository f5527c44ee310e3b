/*
 * Subscription request that holds source, symbol and spottrigger as message fields and keeps the
 * requested field keys as a separate ordered list. One pair of constructors builds those fields
 * from arguments, and the other pair takes a prepared field list and checks that the three fields
 * exist. The protected forms let a caller choose the type letter, while the public ones use 'R'.
 * The encoder writes the keys from getFieldKeys, and the decoder passes them back as a String
 * array.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.util.ArrayList;
import java.util.List;

public class SubscribeMessage
extends AbstractMessage 
implements Message 
{
   /**
    * The requested field keys, kept apart from the message fields; their order and any duplicates
    * are kept as given.
    */
   private List<String> _fields;

   protected SubscribeMessage(
         int theType,
         String theSubscriptionId,
         String theSource, 
         String theSymbol, 
         String[] theFieldKeys, 
         boolean isSpotTriggered) {

      super(theType, theSubscriptionId);
      
      _fields = new ArrayList<String>();

      addField(new FieldImpl("source", theSource));
      addField(new FieldImpl("symbol", theSymbol));
      // A null key array leaves the list empty instead of throwing.
      if (theFieldKeys != null) {
         for (int i = 0; i < theFieldKeys.length; i++)
            _fields.add(theFieldKeys[i]);
      }
      addField(new FieldImpl("spottrigger", isSpotTriggered ? "on" : "off"));
   }
   
   public SubscribeMessage(
         String theSubscriptionId, 
         String theSource, 
         String theSymbol, 
         String[] theFieldKeys, 
         boolean isSpotTriggered) {
      // Builds a type 'R' subscription through the protected constructor.
      this(
            'R', 
            theSubscriptionId, 
            theSource, 
            theSymbol, 
            theFieldKeys, 
            true);
   }
   
   protected SubscribeMessage(
         int theType,
         String theSubscriptionId,
         List<Field> theFields,
         String[] theFieldKeys) {

      super(theType, theSubscriptionId, theFields);
      
      // The list must already hold source, symbol and spottrigger; a missing one throws
      // IllegalArgumentException after the base class has taken the list.
      if (getField("source") == null)
         throw new IllegalArgumentException("FieldConstants.Source missing");
      if (getField("symbol") == null)
         throw new IllegalArgumentException("FieldConstants.Symbol missing");
      if (getField("spottrigger") == null)
         throw new IllegalArgumentException("FieldConstants.SpotTrigger missing");
      
      _fields = new ArrayList<String>();
      if (theFieldKeys != null) {
         for (int i = 0; i < theFieldKeys.length; i++)
            _fields.add(theFieldKeys[i]);
      }
   }

   public SubscribeMessage(
         String theSubscriptionId, 
         List<Field> theFields, 
         String[] theFieldKeys) {
      this(
            'R', 
            theSubscriptionId, 
            theFields, 
            theFieldKeys);
   }

   public void addFieldKey(String theField) {
      _fields.add(theField);
   }
   
   public int getFieldKeyCount() {
      return _fields.size();
   }
   
   public String getFieldKey(int thePosn) {
      return _fields.get(thePosn);
   }
   
   public String[] getFieldKeys() {
      // Passing an empty array makes toArray allocate one of the right size, so each call returns
      // a new array and changing it leaves the key list untouched.
      String[] t = {};
      return _fields.toArray(t);
   }
   
   /*
    * Returns true if the base messages are equal and both request the 
    * same set of field keys.
    */
   public boolean equals(Object theObject) {
      // Compares key count, then checks that every key of either message is in the other. Order
      // is ignored.
      if (!super.equals(theObject) || !(theObject instanceof SubscribeMessage))
         return false;

      SubscribeMessage s = (SubscribeMessage)theObject;
      // The count check plus containment both ways ignores how often a key repeats: [A, A, B] and
      // [A, B, B] both have three keys and contain each other's keys, so they are equal.
      if (s.getFieldKeyCount() != _fields.size())
         return false;

      String[] t = s.getFieldKeys();
      for (int i=0; i<t.length; i++) {
         if (!_fields.contains(t[i]))
            return false;
      }
      if (!s._fields.containsAll(_fields))
         return false;
      
      return true;
   }

}
