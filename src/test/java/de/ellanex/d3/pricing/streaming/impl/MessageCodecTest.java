/*
 * Round-trips one message of each kind through encode and decode of a MessageFactory for protocol
 * versions 1 to 3 and expects an equal message back, relying on the messages' equals. Further
 * tests pin down single encodings, quoted values with spaces, and lines that decode must reject
 * with MessageParseException.
 */
package de.ellanex.d3.pricing.streaming.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.ellanex.d3.pricing.streaming.Message;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * What one side encodes, the other decodes to an equal message, for every protocol version.
 */
public class MessageCodecTest
{
	private static MessageFactory factory(String version)
	{
		Properties p = new Properties();
		p.setProperty("d3streaming.protocolVersion", version);
		return new MessageFactory(p);
	}

	private static List<AbstractMessage> wireMessages(MessageFactory f)
	{
		// The update is cast so fields can be added; NAME holds spaces, so the round trip also
		// covers quoting.
		AbstractMessage update = (AbstractMessage)f.createUpdateMessage("7", 12, "ABC", "DEF");
		update.addField(new FieldImpl("FBID", "101.5"));
		update.addField(new FieldImpl("NAME", "ABC Corp A"));
		return Arrays.asList(
				f.createSubscribeMessage("7", "DEF", "ABC", new String[] {"FBID", "FASK"}, true),
				new SnapshotMessage("8", "SRC", "XYZ", null, true),
				f.createUnsubscribeMessage("7"),
				new MaturityMessage("9", "DEF", "ABC"),
				f.createReqAckMessage("7"),
				update,
				new ErrorMessageImpl("7", 404, "unknown symbol ABC"),
				f.createHeartbeatMessage(1700000000000L, 3),
				f.createStatusMessage("1700000000000", "stub", "1.0", 2, 10),
				(AbstractMessage)f.createStaleMessage("7", 13, "ABC"));
	}

	@Test
	public void everyWireMessageDecodesToAnEqualMessage() throws Exception
	{
		for (String version : new String[] {"1", "2", "3"})
		{
			MessageFactory f = factory(version);
			for (AbstractMessage m : wireMessages(f))
			{
				String line = f.encode(m);
				Message decoded = f.decode(line);
				// The expected message is changed only after encoding, so the line itself was
				// still built with id 7 or 8.
				if (version.equals("1") && (m.getType() == Message.REQ || m.getType() == Message.SNAPSHOT))
				{
					// legacy subscribe and snapshot carry no id
					m.setSubscriptionId("0");
				}
				assertEquals("protocol " + version + ": " + line, m, decoded);
			}
		}
	}

	@Test
	public void aSnapshotWithoutSpotTriggerSendsOff() throws Exception
	{
		// The last argument is the spot trigger: false encodes as 'off', and the line ends with a
		// space.
		assertEquals("P '8' 'SRC' XYZ 'off' ", factory("2").encode(new SnapshotMessage("8", "SRC", "XYZ", null, false)));
	}

	@Test
	public void aQuotedValueWithSpacesComesThroughWhole() throws Exception
	{
		assertEquals("no such symbol", ((ErrorMessageImpl)factory("2").decode("E 7 404 'no such symbol'")).getErrorText());
		// In protocol 3 a plus sign inside a quoted value decodes as a space, so a+b gives a b.
		assertEquals("a b", factory("3").decode("U '7' seqNo '1' symbol 'ABC' source 'DEF' NAME 'a+b'").getField("NAME").getValue());
	}

	@Test
	public void malformedLinesThrowMessageParseException()
	{
		// Each row names a protocol version followed by lines that decode must reject under it;
		// the U lines differ from valid updates by the unquoted value 101.5.
		String[][] lines = {
				{"1", "Q 7", "C", "U 7 1 'DEF' ABC FBID 101.5", "R ABC 'on'"},
				{"2", "Q 7", "C", "U 7 1 'DEF' ABC FBID 101.5", "R 7 'DEF' ABC 'on'"},
				{"3", "Q '7'", "C", "U '7' seqNo '1' symbol 'ABC' source 'DEF' FBID 101.5", "R ''"},
		};
		for (String[] v : lines)
		{
			MessageFactory f = factory(v[0]);
			for (int i = 1; i < v.length; i++)
			{
				// Only MessageParseException counts as a rejection; a line that decodes fails the
				// test, and any other exception escapes and fails it too.
				try
				{
					f.decode(v[i]);
					fail("protocol " + v[0] + " decoded: " + v[i]);
				}
				catch (MessageParseException e)
				{
				}
			}
		}
	}
}
