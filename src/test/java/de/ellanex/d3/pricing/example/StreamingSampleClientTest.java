/*
 * Runs StreamingSampleClient on a daemon thread. Its System.in is a pipe that type() writes into,
 * and its System.out goes to _output, which waitFor polls. TestServer takes the pricing server's
 * place, so each test must create _server before calling properties() or starting the client: both
 * read its port, and tearDown closes it.
 */
package de.ellanex.d3.pricing.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.ellanex.d3.pricing.streaming.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;

/**
 * The sample client as its user runs it: commands typed on its standard input, what it prints read
 * from its standard output, a server socket on 127.0.0.1 in place of the pricing server.
 */
public class StreamingSampleClientTest
{
	private TestServer _server;
	private PipedOutputStream _commands;
	private ByteArrayOutputStream _output = new ByteArrayOutputStream();
	private Thread _client;
	/**
	 * Saved at construction, before start() replaces them, so tearDown can put the real streams
	 * back; JUnit builds a new instance for every test.
	 */
	private InputStream _stdin = System.in;
	private PrintStream _stdout = System.out;

	private void start(Runnable client) throws Exception
	{
		_commands = new PipedOutputStream();
		System.setIn(new PipedInputStream(_commands));
		System.setOut(new PrintStream(_output, true));
		_client = new Thread(client);
		// A daemon thread cannot keep the JVM alive when a test fails before the client quits.
		_client.setDaemon(true);
		_client.start();
	}

	private Properties properties(String heartbeatTimeout)
	{
		Properties p = new Properties();
		p.setProperty("d3streaming.host", "127.0.0.1");
		p.setProperty("d3streaming.port", String.valueOf(_server.getPort()));
		p.setProperty("d3streaming.heartbeatTimeout", heartbeatTimeout);
		return p;
	}

	private void type(String line) throws Exception
	{
		_commands.write((line + "\n").getBytes());
		_commands.flush();
	}

	private void waitFor(String text) throws Exception
	{
		// Polls every 20 ms; on the 150th miss, after about 3 seconds, the assertion fails and
		// shows all output so far.
		for (int i = 0; !_output.toString().contains(text); i++)
		{
			assertTrue("no '" + text + "' in:\n" + _output, i < 150);
			Thread.sleep(20);
		}
	}

	private void quit() throws Exception
	{
		type("q");
		_client.join(3000);
		assertFalse("still running after q", _client.isAlive());
		waitFor("bye...");
	}

	@After
	public void tearDown() throws Exception
	{
		System.setIn(_stdin);
		System.setOut(_stdout);
		_server.close();
	}

	@Test
	public void startsFromAPropertiesFileAndResubscribesTheSymbolFileAfterTheServerClosed() throws Exception
	{
		_server = new TestServer(0);
		// The blank line and the spaces around XYZ=SRC are skipped, and ABC without a source gets
		// DEF, as the expected requests below show.
		File symbols = TestServer.tempFile("ABC\n\n  XYZ=SRC \n");
		File file = TestServer.tempFile("d3streaming.host=127.0.0.1\nd3streaming.port=" + _server.getPort()
				+ "\nd3streaming.protocolVersion=3\nd3streaming.sample.symbolfile=" + symbols.getPath()
				+ "\nlog4j.rootLogger=ERROR\n");

		start(() -> StreamingSampleClient.main(new String[] {file.getPath()}));
		for (int round = 0; round < 2; round++)
		{
			_server.accept();
			assertEquals("R '1' source 'DEF' symbol 'ABC' spottrigger 'on'", _server.readLine());
			assertEquals("R '2' source 'SRC' symbol 'XYZ' spottrigger 'on'", _server.readLine());
			_server.closeConnection();
		}
		waitFor("*EXCEPTION*");
		assertEquals(Level.ERROR, Logger.getRootLogger().getLevel());
		quit();
	}

	@Test
	public void commandsSubscribePrintUnsubscribeAndQuit() throws Exception
	{
		_server = new TestServer(0);
		start(() -> new StreamingSampleClient(properties("30")).run());
		_server.accept();

		type("s ABC");
		// Without a protocolVersion property the request takes this positional form, ending in a
		// space, unlike the keyword form of protocol 3 in the test above.
		assertEquals("R '1' 'DEF' ABC 'on' ", _server.readLine());
		_server.send("A 1");
		_server.send("U 1 1 'DEF' ABC FBID '101.5' FASK '101.7' NAME 'ABC Corp'");
		// FBID and FASK go on the header line as bid/ask; other fields such as NAME follow on
		// tab-separated lines.
		waitFor("*UPDATE* [1] ABC 101.5/101.7\n");
		waitFor("\tNAME\tABC Corp\n");

		type("s NOPE=SRC");
		assertEquals("R '2' 'SRC' NOPE 'on' ", _server.readLine());
		_server.send("E 2 404 'unknown symbol'");
		waitFor("*ERROR* [2] (404) unknown symbol\n");

		// after a reconnect only the symbol without error is sent again
		_server.closeConnection();
		_server.accept();
		assertEquals("R '1' 'DEF' ABC 'on' ", _server.readLine());
		type("u 1");
		assertEquals("C 1", _server.readLine());

		// The empty line prints nothing while x 1 prints invalid command, so the count below is
		// exactly 1; the -1 limit keeps a trailing empty part, so parts minus one counts every
		// match.
		type("");
		type("x 1");
		quit();
		assertEquals(1, _output.toString().split("invalid command\\.", -1).length - 1);
		// on q the client closes its connection
		assertNull(_server.readLine());
	}

	@Test
	public void endOfInputQuitsAsQDoes() throws Exception
	{
		_server = new TestServer(0);
		start(() -> new StreamingSampleClient(properties("30")).run());
		_server.accept();
		// Closing the pipe gives the client end of input.
		_commands.close();
		waitFor("bye...");
		assertNull(_server.readLine());
	}

	@Test
	public void noHeartbeatWithinTheTimeoutReconnectsAndResubscribes() throws Exception
	{
		_server = new TestServer(0);
		// With heartbeatTimeout 1 and no heartbeat ever sent by TestServer, the client drops the
		// connection, reconnects and subscribes ABC again with id 1.
		start(() -> new StreamingSampleClient(properties("1")).run());
		_server.accept();
		type("s ABC");
		assertEquals("R '1' 'DEF' ABC 'on' ", _server.readLine());

		_server.accept();
		assertEquals("R '1' 'DEF' ABC 'on' ", _server.readLine());
		waitFor("SocketTimeoutException");
		quit();
	}

	@Test
	public void retriesUntilTheServerIsUp() throws Exception
	{
		_server = new TestServer(0);
		int port = _server.getPort();
		Properties p = properties("30");
		// The port is kept and the server closed, so the client's first attempts fail until a new
		// server binds the same port.
		_server.close();
		start(() -> new StreamingSampleClient(p).run());
		waitFor("service down - try to reconnect in 5 seconds...");

		_server = new TestServer(port);
		_server.accept();
		quit();
	}
}
