/*
 * Plays the server in the socket tests, with one listening socket on the loopback address and at
 * most one current connection; accept replaces that connection by closing the old one first.
 * Blocking calls time out, accept after 8 seconds and reads after 3, with a SocketTimeoutException
 * instead of hanging.
 */
package de.ellanex.d3.pricing.streaming;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The server side of the socket tests: listens on 127.0.0.1 and reads and writes the lines of
 * the connection it accepted last. Every wait is bounded.
 */
public class TestServer
	implements Closeable
{
	private ServerSocket theServer;
	private Socket theSocket;
	private BufferedReader theReader;
	private PrintWriter theWriter;

	/**
	 * @param port port to listen on, 0 for any free one.
	 */
	public TestServer(int port) throws IOException
	{
		theServer = new ServerSocket();
		// Lets a new TestServer bind a port that a closed one has just used, as the sample
		// client's retry test does.
		theServer.setReuseAddress(true);
		theServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		// long enough for the sample client's 5 seconds between connect attempts
		theServer.setSoTimeout(8000);
	}

	public int getPort()
	{
		return theServer.getLocalPort();
	}

	public void accept() throws IOException
	{
		closeConnection();
		theSocket = theServer.accept();
		theSocket.setSoTimeout(3000);
		theReader = new BufferedReader(new InputStreamReader(theSocket.getInputStream()));
		theWriter = new PrintWriter(theSocket.getOutputStream(), true);
	}

	/**
	 * @return the next line the client sent, null once it closed the connection.
	 */
	public String readLine() throws IOException
	{
		return theReader.readLine();
	}

	public void send(String line)
	{
		// Autoflush does not act on print, so send flushes itself; print with "\n" writes the same
		// line end on every platform.
		theWriter.print(line + "\n");
		theWriter.flush();
	}

	public void closeConnection() throws IOException
	{
		// Null before the first accept; closing an already closed socket does nothing.
		if (theSocket != null)
		{
			theSocket.close();
		}
	}

	/**
	 * @return a temporary file holding the given text, such as a properties or symbol file.
	 */
	public static File tempFile(String text) throws IOException
	{
		File file = File.createTempFile("d3streaming", ".txt");
		file.deleteOnExit();
		try (FileWriter w = new FileWriter(file))
		{
			w.write(text);
		}
		return file;
	}

	public void close() throws IOException
	{
		closeConnection();
		theServer.close();
	}
}
