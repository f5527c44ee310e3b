/*
 * Converts messages to and from one text line: a type character, the quoted subscription id, then
 * space-separated key 'value' pairs, with ids and values URL-encoded in ISO-8859-1 so spaces and
 * quotes inside them do not break the quoting. encode walks the message's fields in order and, for
 * subscribe and snapshot messages, appends their field-key list under the fields key. decode
 * tokenizes the line with MessageTokenizer, collects the pairs and picks the concrete message
 * class from the type character. Some constructors it calls check for required fields and throw
 * IllegalArgumentException, which decode passes on.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * A generic codec implementation to encode and decode a message
 * from/to a sting.
 *
 */
public class GenericStringMessageCoder
	implements MessageEncoder, MessageDecoder
{
	private static final Logger theLogger = Logger.getLogger(GenericStringMessageCoder.class);
	
	/**
	 * URLEncoder turns a space into '+' and a literal '+' into "%2B"; on an unsupported charset
	 * the error is logged and an empty string returned.
	 */
	private String escape(String s)
	{
		try
		{
			return URLEncoder.encode(s, "ISO-8859-1");
		} 
		catch (UnsupportedEncodingException e)
		{
			theLogger.error(e);
			return "";
		}
	}

	/**
	 * Inverse of escape: '+' becomes a space and %XX sequences become ISO-8859-1 characters.
	 */
	private String unescape(String s)
	{
		try
		{
			return URLDecoder.decode(s, "ISO-8859-1");
		} 
		catch (UnsupportedEncodingException e)
		{
			theLogger.error(e);
			return "";
		}		
	}

	/**
	 * Example: type 'U', id "7" and one field bid "1.5" encode as U '7' bid '1.5'.
	 */
	public String encode(Message m)
	{
		StringBuffer sb = new StringBuffer();

		// add message type
		sb.append((char)m.getType());
		
		// add subscription id
		sb.append(" '");
		sb.append(escape(m.getSubscriptionId()));
		sb.append('\'');
				
		// Add all fields
		String key;
		Field field;
		Iterator<Field> itor = m.getFields();
		while (itor.hasNext())
		{
			field = itor.next();
			key = field.getKey();
			
			sb.append(' ');
			sb.append(key);
			sb.append(" '");
			sb.append(escape(field.getValue()));
			sb.append('\'');
		}

		// Add all fields base on the FieldMask of the SubscribeMessagel or SnapshotMsg object 
		if ((m.getType() == Message.REQ) || (m.getType() == Message.SNAPSHOT))
		{
			// Only these two types carry a field-key list; the casts require every REQ message to
			// be a SubscribeMessage and every SNAPSHOT message a SnapshotMessage.
			String[] fields;
			if (m.getType() == Message.REQ)
			{
				fields = ((SubscribeMessage)m).getFieldKeys();
			} else 
			{
				fields = ((SnapshotMessage)m).getFieldKeys();
			}
			if (fields.length > 0)
			{
				// Keys are joined with '+', e.g. bid and ask give fields 'bid+ask'; decode
				// unescapes the '+' into spaces and splits on them.
				sb.append(' ');
				sb.append(FieldConstants.Fields);
				sb.append(" '");
				sb.append(fields[0]);
				for (int i=1; i<fields.length; i++)
				{
					sb.append('+');
					sb.append(escape(fields[i]));
				}
				sb.append('\'');
			}			
		}
		
		return sb.toString();
	}
	
	public Message decode(String msg)
		throws MessageParseException
	{
		// An empty line yields null rather than a message.
		if (msg.length() == 0)
		{
			return null;
		}
		
		char msgType = Message.UNDEFINED;
		
		MessageTokenizer tk = new MessageTokenizer(msg);

		// Get message type as first
		if (tk.nextToken() == MessageTokenizer.WORD)
		{
			// Only the first character of the first word is used; if the first token is not a word
			// the type stays UNDEFINED and the switch below throws.
			msgType = tk.token().charAt(0);
		}
		
		// Get subscription id (on some messages) as 2nd (string token)
		String subId = "";
		if (tk.nextToken() != MessageTokenizer.STRING)
		{
			throw new MessageParseException(msg, "subscription id expected");
		}
		subId = unescape(tk.token()); 
		// Every type must carry a non-empty id after unescaping, even those whose class discards
		// it.
		if (subId.length() == 0)
		{
			throw new MessageParseException(msg, "invalid subscription id");
		}

		String fname;
		List<Field> fields = new ArrayList<Field>();
		String fieldMask = "";

		// get all fields as key-value pairs
		while (tk.nextToken() == MessageTokenizer.WORD)
		{
			// The pair loop ends at the first token that is not a word; a word not followed by a
			// quoted string is a parse error.
			fname = tk.token();
			if (tk.nextToken() != MessageTokenizer.STRING)
			{
				throw new MessageParseException(msg, "value expected for field '" + fname + "'.");
			}
			
			// For REQ and SNAPSHOT the fields pair becomes the mask instead of a field; for other
			// types it stays an ordinary field.
			if (((msgType == Message.REQ) || (msgType == Message.SNAPSHOT)) && (fname.equals(FieldConstants.Fields)))
			{
				fieldMask = unescape(tk.token());  
			} 
			else 
			{
				fields.add(new FieldImpl(fname, unescape(tk.token())));
			}
		}

		Message message = null;
		
		// Build the appropriate message object
		switch (msgType)
		{
			case Message.UPDATE :
				// Update lines are logged at info level before being wrapped.
				theLogger.info(msg);
				message = new UpdateMessageImpl(subId, fields);
				break;
			case Message.ERROR :
				message = new ErrorMessageImpl(subId, fields);
				break;
			case Message.REQ :
				// The unescaped mask is split on whitespace, e.g. "bid ask" becomes {"bid",
				// "ask"}; without a mask the array is empty.
				StringTokenizer field_tk = new StringTokenizer(fieldMask);
				String fieldKeys[] = new String[field_tk.countTokens()];
				for (int i = 0; i < fieldKeys.length; i++)
				{
					fieldKeys[i] = field_tk.nextToken();
				}
				message = new SubscribeMessage(subId, fields, fieldKeys);
				break;
			case Message.STATUS :
				message = new StatusMessage(subId, fields);
				break;
			case Message.SREQ :
				// Status requests discard the decoded id.
				message = new StatusRequestMessage(fields);
				break;
			case Message.UNREQ :
				message = new UnsubscribeMessage(subId, fields);
				break;
			case Message.TEST:
				message = new TestMessage(subId);
				break;
			case Message.REQACK:
				message = new SubscribeAckMessage(subId, fields);
				break;
			case Message.HEARTBEAT:
				// Heartbeats discard the decoded id and take "0"; a missing timestamp or
				// instruments field makes the constructor throw IllegalArgumentException.
				message = new HeartbeatMessage(fields);
				break;
			case Message.SNAPSHOT:
				field_tk = new StringTokenizer(fieldMask);
				fieldKeys = new String[field_tk.countTokens()];
				for (int i = 0; i < fieldKeys.length; i++)
				{
					fieldKeys[i] = field_tk.nextToken();
				}
				message = new SnapshotMessage(subId, fields, fieldKeys);
				break;
			case Message.STALE:
				message = new StaleMessageImpl(subId, fields);
				break;
			case Message.IMGREQ:
				message = new ImageMessage(subId, fields);
				break;
			case Message.MATURITY:
				message = new MaturityMessage(subId, fields);
				break;
			default: 
				// Any other type character, UNDEFINED included, ends in MessageParseException.
				throw new MessageParseException("unexpected msg type in: " + msg);
		}
		
		return message;
	}
}
