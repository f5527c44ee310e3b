/*
 * Drives a StreamingService against TestServer with the test itself as listener: every callback
 * puts its argument on theEvents, and nextEvent takes them in order, failing after 3 seconds
 * without one. start registers the listener, optionally starts the thread that runs the service,
 * then connects and accepts; connect can return first because the listening socket queues the
 * connection until accept takes it. A second MessageFactory of the same version plays the server's
 * side, encoding what it sends and decoding what it reads.
 */
package de.ellanex.d3.pricing.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.ellanex.d3.pricing.streaming.impl.ErrorMessageImpl;
import de.ellanex.d3.pricing.streaming.impl.FieldImpl;
import de.ellanex.d3.pricing.streaming.impl.MaturityMessage;
import de.ellanex.d3.pricing.streaming.impl.MessageFactory;
import de.ellanex.d3.pricing.streaming.impl.SnapshotMessage;
import de.ellanex.d3.pricing.streaming.impl.StreamingServiceImpl;
import de.ellanex.d3.pricing.streaming.impl.SubscribeMessage;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The service against a server socket on 127.0.0.1, joined as a caller joins it: factory,
 * listener, run() on its own thread, connect.
 */
public class StreamingServiceTest
	implements StreamingServiceListener
{
	private TestServer theServer;
	private StreamingService theService;
	private BlockingQueue<Object> theEvents = new LinkedBlockingQueue<Object>();
	/**
	 * Starts true so that the check after a lost connection passes only if the callback really saw
	 * the service disconnected.
	 */
	private boolean theConnectedOnException = true;

	public void processUpdate(UpdateMessage update)
	{
		theEvents.add(update);
	}

	public void processError(ErrorMessage error)
	{
		theEvents.add(error);
	}

	public void processServiceException(Throwable t)
	{
		// Read inside the callback, before the event is queued, to record the state the listener
		// sees at that moment.
		theConnectedOnException = theService.isConnected();
		theEvents.add(t);
	}

	private Object nextEvent() throws InterruptedException
	{
		Object event = theEvents.poll(3, TimeUnit.SECONDS);
		assertTrue("no event", event != null);
		return event;
	}

	private static Properties protocol(String version)
	{
		Properties p = new Properties();
		p.setProperty("d3streaming.protocolVersion", version);
		return p;
	}

	private void start(StreamingService service, boolean dispatch) throws Exception
	{
		theService = service;
		theService.addServiceListener(this);
		if (dispatch)
		{
			startDispatch();
		}
		theService.connect();
		theServer.accept();
	}

	private void startDispatch()
	{
		Thread t = new Thread(theService);
		t.setDaemon(true);
		t.start();
	}

	@After
	public void tearDown() throws Exception
	{
		if (theService != null)
		{
			theService.removeServiceListener(this);
			theService.disconnect();
		}
		// The loop test has already closed its last server; a second close of a ServerSocket does
		// nothing.
		theServer.close();
	}

	@Test
	public void subscribeUpdateErrorUnsubscribeAndLostConnectionUnderEveryProtocol() throws Exception
	{
		for (String version : new String[] {"1", "2", "3"})
		{
			theServer = new TestServer(0);
			// Events left from the previous version would otherwise be taken as this version's.
			theEvents.clear();
			MessageFactory wire = new MessageFactory(protocol(version));
			start(new StreamingServiceFactory(protocol(version)).createStreamingService("127.0.0.1", theServer.getPort()), true);
			assertTrue(theService.isConnected());

			theService.subscribe("7", "ABC");
			SubscribeMessage request = (SubscribeMessage)wire.decode(theServer.readLine());
			// A protocol 1 subscribe carries no id and decodes as 0, yet the update further on
			// still reaches the listener with id 7.
			assertEquals(version.equals("1") ? "0" : "7", request.getSubscriptionId());
			assertEquals("ABC", request.getSymbol());
			assertEquals("DEF", request.getSource());

			// The acknowledgement produces no listener event, so the next event is the update.
			theServer.send(wire.encode(wire.createReqAckMessage("7")));
			UpdateMessage update = wire.createUpdateMessage("7", 1, "ABC", "DEF");
			update.addField(new FieldImpl("FBID", "101.5"));
			theServer.send(wire.encode(update));
			UpdateMessage received = (UpdateMessage)nextEvent();
			assertEquals("protocol " + version, "7", received.getSubscriptionId());
			assertEquals("ABC", received.getSymbol());
			assertEquals("101.5", received.getField("FBID").getValue());

			theServer.send(wire.encode(new ErrorMessageImpl("7", 404, "unknown symbol")));
			ErrorMessage error = (ErrorMessage)nextEvent();
			assertEquals(404, error.getErrorCode());
			assertEquals("unknown symbol", error.getErrorText());

			theService.unsubscribe("7");
			assertEquals(wire.createUnsubscribeMessage("7"), wire.decode(theServer.readLine()));

			theServer.closeConnection();
			// Closing the connection reports a StreamingException, and by then the service counts
			// as disconnected, both inside the callback and afterwards.
			assertTrue(nextEvent() instanceof StreamingException);
			assertFalse(theConnectedOnException);
			assertFalse(theService.isConnected());
			theServer.close();
		}
	}

	@Test
	public void factoryFromAPropertiesFileUsesItsHostPortAndProtocol() throws Exception
	{
		theServer = new TestServer(0);
		File file = TestServer.tempFile("d3streaming.host=127.0.0.1\nd3streaming.port=" + theServer.getPort() + "\nd3streaming.protocolVersion=3\n");
		// The no-argument createStreamingService takes host and port from the file, and
		// protocolVersion 3 gives the keyword form read below.
		start(new StreamingServiceFactory(file.getPath()).createStreamingService(), true);

		theService.subscribe("1", "ABC=SRC");
		assertEquals("R '1' source 'SRC' symbol 'ABC' spottrigger 'on'", theServer.readLine());
	}

	@Test
	public void snapshotMaturityAndTemplateReachTheServer() throws Exception
	{
		theServer = new TestServer(0);
		MessageFactory wire = new MessageFactory(protocol("2"));
		start(new StreamingServiceFactory(protocol("2")).createStreamingService("127.0.0.1", theServer.getPort()), true);
		// snapshot, maturity and the subscribe taking a ready message are called through
		// StreamingServiceImpl.
		StreamingServiceImpl service = (StreamingServiceImpl)theService;

		service.snapshot("3", "ABC=SRC");
		assertEquals(new SnapshotMessage("3", "SRC", "ABC", null, true), wire.decode(theServer.readLine()));

		service.maturity("4", "ABC");
		// Without =SOURCE the default source DEF is used.
		assertEquals(new MaturityMessage("4", "DEF", "ABC"), wire.decode(theServer.readLine()));

		SubscribeMessage template = wire.createSubscribeMessage("5", "DEF", "ABC", new String[] {"FBID", "FASK"}, true);
		service.subscribe("5", template);
		assertEquals(template, wire.decode(theServer.readLine()));
	}

	@Test
	public void anUpdateQueuedBeforeDispatchIsReplacedByTheNewer() throws Exception
	{
		theServer = new TestServer(0);
		// Without dispatch, received lines wait in the service until run() starts.
		start(new StreamingServiceFactory(protocol("2")).createStreamingService("127.0.0.1", theServer.getPort()), false);
		theServer.send("U 1 1 'DEF' ABC FBID '1'");
		theServer.send("U 1 2 'DEF' ABC FBID '2'");
		theServer.send("U 2 3 'DEF' XYZ FBID '3'");
		theServer.closeConnection();
		// the reader has queued every line once it met the end of the stream
		for (int i = 0; i < 150 && theService.isConnected(); i++)
		{
			Thread.sleep(20);
		}
		assertFalse(theService.isConnected());

		startDispatch();
		// The lost connection is delivered first. Then comes one update for subscription 1 holding
		// the newer value 2 in place of 1, then the XYZ update of subscription 2, and nothing more
		// within 200 ms.
		assertTrue(nextEvent() instanceof StreamingException);
		assertEquals("2", ((UpdateMessage)nextEvent()).getField("FBID").getValue());
		assertEquals("XYZ", ((UpdateMessage)nextEvent()).getSymbol());
		assertNull(theEvents.poll(200, TimeUnit.MILLISECONDS));
	}
}
