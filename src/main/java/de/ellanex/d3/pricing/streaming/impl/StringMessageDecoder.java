/*
 * Turns one text line into a Message. The first character of the first unquoted token picks the
 * type, and a helper for that type reads the remaining tokens in a fixed order from the same
 * MessageTokenizer, checking each token's kind before using it. The helpers share the tokenizer's
 * position, so each one consumes tokens strictly left to right. A missing or wrongly kinded token
 * raises MessageParseException quoting the input. The legacy flag only changes the 'P'/'R' layout
 * and must match the flag of the StringMessageEncoder that wrote the text.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoder that decodes a String into a Message object.
 */

public class StringMessageDecoder
      implements MessageDecoder 
{
   /**
    * When true, 'P'/'R' lines carry no subscription id and the decoder fills in "0"; only the
    * constructor sets it.
    */
   private boolean theLegacyFormat = false;
   
   public StringMessageDecoder(
         boolean theLegacyFormat) 
   {
      this.theLegacyFormat = theLegacyFormat;
   }
   
   /**
    * Uses the non-legacy layout, in which 'P'/'R' lines start with a quoted subscription id.
    */
   public StringMessageDecoder() 
   {
      this(false);
   }

	/**
	 * Returns null for an empty line. Otherwise it dispatches on the leading letter: for "H 12345
	 * 3", 'H' is read and the tokenizer, now past "H", goes to decodeHeartbeatMessage.
	 */
	public Message decode(
	      String theString) 
	throws MessageParseException 
	{
		if (theString.length() == 0) 
			return null;		

		// Stays 0 when the line starts with a quoted string or any other non-word token, so the
		// switch falls to default and throws.
		char aCommand = 0;
		MessageTokenizer aTokenizer = new MessageTokenizer(theString);
      
      // Only the first character of the word counts, so "Hx 12345 3" is still decoded as a
      // heartbeat.
      if (aTokenizer.nextToken() == MessageTokenizer.WORD)
         aCommand = aTokenizer.token().charAt(0);
      
		switch (aCommand) 
		{
			case 'H': 
				return decodeHeartbeatMessage(theString, aTokenizer);

			case 'U':
				return decodeUpdateMessage(theString, aTokenizer);

			case 'X':
				return decodeStaleMessage(theString, aTokenizer);
				
			case 'E':
				return decodeErrorMessage(theString, aTokenizer);
            
         case 'P':
         case 'R':
            // Snapshot and subscribe requests share one layout, and the helper tells them apart by
            // the line's first character.
            return decodeSnapshotMessage(theString, aTokenizer);
            
         case 'A':
         {
            // Only one word, the subscription id, is read; any tokens after it are left unread.
            if (aTokenizer.nextToken() != MessageTokenizer.WORD)
               throw new MessageParseException(theString, "subscription id expected");
               
            return new SubscribeAckMessage(aTokenizer.token());
         }
            
         case 'C':
         {
            if (aTokenizer.nextToken() != MessageTokenizer.WORD)
               throw new MessageParseException(theString, "subscription id expected");
               
            return new UnsubscribeMessage(aTokenizer.token());
         }
            
         case 'M':
            return decodeMaturityMessage(theString, aTokenizer);
         
         case 'S':
            // A status request has no arguments, and nothing after the letter is read.
            return new StatusRequestMessage();
            
         case 'W':
            return decodeStatusMessage(theString, aTokenizer);
            
         case 'T':
         {
            if (aTokenizer.nextToken() != MessageTokenizer.WORD)
               throw new MessageParseException(theString, "command expected");
         
            // The command word is stored where other messages keep their subscription id, which
            // the encoder's default branch writes back.
            return new TestMessage(aTokenizer.token());
         }
            
         case 'I':
         {
            if (aTokenizer.nextToken() != MessageTokenizer.WORD)
               throw new MessageParseException(theString, "subscription id expected");
         
            return new ImageMessage(aTokenizer.token());
         }
         
         default:
            throw new MessageParseException("unexpected msg type in: "+theString);
		}
	} 

   /**
    * Reads an optional quoted subscription id, a quoted source, a bare symbol, a spot-trigger
    * token and then zero or more bare field keys, as in "R '7' 'SRC' ABC 'on' BID ASK" with keys
    * BID and ASK. The class is chosen by theString.charAt(0), not by the token.
    */
   protected Message decodeSnapshotMessage(
         String theString, 
         MessageTokenizer theTokenizer) 
   throws MessageParseException 
   {
      String aSubscriptionId = "0";
      // A mismatch with the encoder fails here: a non-legacy line read in legacy mode takes the
      // quoted id as the source, then throws "symbol expected" on the quoted source.
      if (!theLegacyFormat) 
      {
         if (theTokenizer.nextToken() != MessageTokenizer.STRING)
            throw new MessageParseException(theString, "subscriptionId expected");

         aSubscriptionId = theTokenizer.token();
      }
      
      if (theTokenizer.nextToken() != MessageTokenizer.STRING)
         throw new MessageParseException(theString, "source expected");
      
      String aSource = theTokenizer.token();

      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "symbol expected");
      
      String aSymbol = theTokenizer.token();

      // Any token kind except end of line is accepted, and only the exact text "on" sets the
      // trigger, so "off", "ON" or "yes" all give false.
      if (theTokenizer.nextToken() == MessageTokenizer.EOL)
         throw new MessageParseException(theString, "spottrigger expected");
      
      boolean aSpotTrigger = theTokenizer.token().equals("on");

      List<String> aList = new ArrayList<String>();
      // Collection stops at the first non-word token, so end of line or a quoted token ends the
      // key list without error, and an empty list is allowed.
      while (theTokenizer.nextToken() == MessageTokenizer.WORD)
         aList.add(theTokenizer.token());

      // The keys are copied into an array because both message constructors take String[].
      String[] aKeys = new String[aList.size()];
      aList.toArray(aKeys);

      if (theString.charAt(0) == 'R')
         return new SubscribeMessage(
               aSubscriptionId, 
               aSource, 
               aSymbol, 
               aKeys, 
               aSpotTrigger);
      else
         return new SnapshotMessage(
               aSubscriptionId, 
               aSource, 
               aSymbol, 
               aKeys, 
               aSpotTrigger);
   }
   
   /**
    * Layout is a bare subscription id, a bare sequence number, a quoted source and a bare symbol,
    * then pairs of a bare key and a quoted value, as in "U 42 9 'SRC' ABC BID '1.5'" with sequence
    * 9 and one field BID.
    */
   protected Message decodeUpdateMessage(
         String theString, 
         MessageTokenizer theTokenizer) 
   throws MessageParseException 
   {
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "subscription id expected");

      String aSubscriptionId = theTokenizer.token();
      // A zero-length word is still rejected as an id; the stale and error helpers apply the same
      // check.
      if (aSubscriptionId.length() == 0)
         throw new MessageParseException(theString, "invalid instrument id");

      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "SEQ expected");
      
      // A non-numeric word makes Long.valueOf throw NumberFormatException, not
      // MessageParseException, so callers can get either kind; the Integer.valueOf calls below
      // behave the same way.
      long aSeqNo = Long.valueOf(theTokenizer.token()).longValue();
         
      if (theTokenizer.nextToken() != MessageTokenizer.STRING)
         throw new MessageParseException(theString, "source expected");
      
      String aSource = theTokenizer.token();

      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "symbol expected");
      
      String aSymbol = theTokenizer.token();

      UpdateMessageImpl aMessage = new UpdateMessageImpl(
            aSubscriptionId, 
            aSeqNo, 
            aSymbol, 
            aSource);
      
      // Each pair needs a word followed by a quoted value. A word without a value throws, while
      // any other non-word token ends the loop silently.
      while (theTokenizer.nextToken() == MessageTokenizer.WORD) 
      {
         String aKey = theTokenizer.token();
         if (theTokenizer.nextToken() != MessageTokenizer.STRING)
         {
            throw new MessageParseException(
                  theString, 
                  "value expected for field '"+aKey+"'.");
         }
         // Fields are added in the order they appear on the line, which is the order addFields in
         // the encoder writes them.
         aMessage.addField(new FieldImpl(aKey, theTokenizer.token()));
      }

      return aMessage;
   }
   
   /**
    * The stale layout is a subscription id, a sequence number and a symbol, all bare words and
    * with no source, as in "X 42 10 ABC".
    */
   protected Message decodeStaleMessage(
         String theString, 
         MessageTokenizer theTokenizer) 
   throws MessageParseException 
   {
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "subscription id expected");

      String aSubscriptionId = theTokenizer.token();
      if (aSubscriptionId.length() == 0)
         throw new MessageParseException(theString, "invalid instrument id");

      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "SEQ expected");
      
      long aSeqNo = Long.valueOf(theTokenizer.token()).longValue();
         
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "symbol expected");
      
      String aSymbol = theTokenizer.token();

      return new StaleMessageImpl(aSubscriptionId, aSeqNo, aSymbol);
   }
   
   /**
    * Reads five bare words in a fixed order. The timestamp, server and version stay text, while
    * the connection count and heartbeat frequency must be int text.
    */
   protected Message decodeStatusMessage(
         String theString, 
         MessageTokenizer theTokenizer) 
   throws MessageParseException 
   {
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "timestamp expected");
      String aTimestamp = theTokenizer.token();

      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "server name expected");
      String aServer = theTokenizer.token();
      
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "version expected");
      String aVersion = theTokenizer.token();
      
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "connection count expected");
      int aConnections = Integer.valueOf(theTokenizer.token()).intValue();
      
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "heartbeat frequency expected");
      int aHeartFreq = Integer.valueOf(theTokenizer.token()).intValue();
      
      return new StatusMessage(
            aTimestamp, aServer, aVersion, aConnections, aHeartFreq);
   }
   
   /**
    * Quoted subscription id, quoted source, then quoted symbol, as the encoder writes them.
    */
   protected Message decodeMaturityMessage(
         String theString, 
         MessageTokenizer theTokenizer) 
   throws MessageParseException 
   {
      if (theTokenizer.nextToken() != MessageTokenizer.STRING)
         throw new MessageParseException(theString, "subscriptionId expected");
      String aSubscriptionId = theTokenizer.token();

      if (theTokenizer.nextToken() != MessageTokenizer.STRING)
         throw new MessageParseException(theString, "source expected");
      String aSource = theTokenizer.token();

      // Unlike the snapshot layout, the symbol must be quoted here, so a bare symbol throws
      // "symbol expected".
      if (theTokenizer.nextToken() != MessageTokenizer.STRING)
         throw new MessageParseException(theString, "symbol expected");
      String aSymbol = theTokenizer.token();

      return new MaturityMessage(aSubscriptionId, aSource, aSymbol);
   }
   
   /**
    * The timestamp is parsed as a long and the instrument count as an int, both bare, so "H 12345
    * 3" gives timestamp 12345 and 3 instruments.
    */
   protected Message decodeHeartbeatMessage(
         String theString, 
         MessageTokenizer theTokenizer) 
   throws MessageParseException 
   {
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "timestamp expected");

      long aTimestamp = Long.valueOf(theTokenizer.token()).longValue();

      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "instrument count expected");

      int aInstrumentCount = Integer.valueOf(theTokenizer.token()).intValue();

      return new HeartbeatMessage(aTimestamp, aInstrumentCount);
   }
   
   /**
    * The error layout is a bare subscription id, a bare integer code and then quoted text, as in
    * "E 42 17 'no data'" with code 17.
    */
   protected Message decodeErrorMessage(
         String theString, 
         MessageTokenizer theTokenizer) 
   throws MessageParseException 
   {
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "subscription id expected");

      String aSubscriptionId = theTokenizer.token();
      if (aSubscriptionId.length() == 0)
         throw new MessageParseException(theString, "invalid instrument id");
         
      if (theTokenizer.nextToken() != MessageTokenizer.WORD)
         throw new MessageParseException(theString, "error code expected");
         
      int aErrorCode = Integer.valueOf(theTokenizer.token()).intValue();
         
      if (theTokenizer.nextToken() != MessageTokenizer.STRING)
         throw new MessageParseException(theString, "error text expected");
         
      String aErrorText = theTokenizer.token();

      return new ErrorMessageImpl(aSubscriptionId, aErrorCode, aErrorText);
   }
}
