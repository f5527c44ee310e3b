/*
 * Stand-in for the streaming pricing server, not the real one: a small server on this machine so
 * that the sample client can be run here. It speaks the client's wire protocol through the
 * project's own MessageFactory and serves the prices read from a price file and typed into its
 * console.
 *
 * usage: java -cp 'target/*' stubs/PricingServerStub.java [port] [protocol] [heartbeat-seconds] [price-file]
 * (defaults: 8088, "2", 10, none; heartbeat-seconds 0 sends no heartbeats)
 *
 * A price line reads "SYMBOL KEY=VALUE ...", e.g. "ABC FBID=101.5 FASK=101.7".
 */

import de.ellanex.d3.pricing.streaming.Message;
import de.ellanex.d3.pricing.streaming.impl.ErrorMessageImpl;
import de.ellanex.d3.pricing.streaming.impl.FieldImpl;
import de.ellanex.d3.pricing.streaming.impl.MessageFactory;
import de.ellanex.d3.pricing.streaming.impl.MessageParseException;
import de.ellanex.d3.pricing.streaming.impl.SubscribeMessage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PricingServerStub
{
	/**
	 * Symbol to its current values, in the order their keys first came.
	 */
	private static Map<String, Map<String, String>> _prices = new LinkedHashMap<String, Map<String, String>>();
	private static List<Client> _clients = new CopyOnWriteArrayList<Client>();
	private static MessageFactory _factory;
	private static long _lastSeqNo = 0;

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		Properties properties = new Properties();
		properties.setProperty("d3streaming.protocolVersion", args.length > 1 ? args[1] : "2");
		int heartbeatSeconds = args.length > 2 ? Integer.parseInt(args[2]) : 10;

		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);
		_factory = new MessageFactory(properties);

		if (args.length > 3)
		{
			readPrices(new FileReader(args[3]));
		}

		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("stand-in pricing server on port " + port + ", protocol "
				+ properties.getProperty("d3streaming.protocolVersion") + ", heartbeat every " + heartbeatSeconds + " s");

		new Thread(() -> acceptClients(server)).start();
		if (heartbeatSeconds > 0)
		{
			Thread heartbeat = new Thread(() -> sendHeartbeats(heartbeatSeconds));
			heartbeat.setDaemon(true);
			heartbeat.start();
		}

		// price lines typed while running
		readPrices(new InputStreamReader(System.in));
	}

	private static void acceptClients(ServerSocket server)
	{
		while (true)
		{
			try
			{
				Client client = new Client(server.accept());
				_clients.add(client);
				System.out.println("client connected: " + client._socket.getRemoteSocketAddress());
				new Thread(client).start();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static void sendHeartbeats(int seconds)
	{
		while (true)
		{
			try
			{
				Thread.sleep(seconds * 1000L);
			}
			catch (InterruptedException e)
			{
				return;
			}
			Message heartbeat;
			synchronized (_prices)
			{
				heartbeat = _factory.createHeartbeatMessage(System.currentTimeMillis(), _prices.size());
			}
			for (Client client : _clients)
			{
				client.send(heartbeat);
			}
		}
	}

	/**
	 * Reads price lines until the end of input; each line updates every subscription of its
	 * symbol.
	 */
	private static void readPrices(Reader in) throws IOException
	{
		BufferedReader reader = new BufferedReader(in);
		String line;
		while ((line = reader.readLine()) != null)
		{
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens())
			{
				continue;
			}
			String symbol = st.nextToken();
			synchronized (_prices)
			{
				Map<String, String> values = _prices.computeIfAbsent(symbol, s -> new LinkedHashMap<String, String>());
				while (st.hasMoreTokens())
				{
					String pair = st.nextToken();
					int i = pair.indexOf('=');
					if (i > 0)
					{
						values.put(pair.substring(0, i), pair.substring(i + 1));
					}
					else
					{
						System.out.println("KEY=VALUE expected: " + pair);
					}
				}
			}
			for (Client client : _clients)
			{
				client.publish(symbol);
			}
		}
	}

	/**
	 * @return an update of the symbol's current values (only the given keys, if any), or null
	 *         when the symbol has no price.
	 */
	private static Message createUpdate(SubscribeMessage request)
	{
		synchronized (_prices)
		{
			Map<String, String> values = _prices.get(request.getSymbol());
			if (values == null)
			{
				return null;
			}
			Message update = _factory.createUpdateMessage(
					request.getSubscriptionId(), ++_lastSeqNo, request.getSymbol(), request.getSource());
			List<String> keys = Arrays.asList(request.getFieldKeys());
			for (Map.Entry<String, String> e : values.entrySet())
			{
				if (keys.isEmpty() || keys.contains(e.getKey()))
				{
					update.addField(new FieldImpl(e.getKey(), e.getValue()));
				}
			}
			return update;
		}
	}

	/**
	 * One connected client: reads its requests on its own thread and holds its subscriptions.
	 */
	private static class Client
		implements Runnable
	{
		private Socket _socket;
		private PrintWriter _writer;
		private List<SubscribeMessage> _subscriptions = new CopyOnWriteArrayList<SubscribeMessage>();

		Client(Socket socket) throws IOException
		{
			_socket = socket;
			_writer = new PrintWriter(socket.getOutputStream());
		}

		public void run()
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null)
				{
					try
					{
						handle(_factory.decode(line));
					}
					catch (MessageParseException | RuntimeException e)
					{
						System.out.println("bad request: " + e);
					}
				}
			}
			catch (IOException e)
			{
				System.out.println("read failed: " + e);
			}
			close();
		}

		private void handle(Message request)
		{
			System.out.println("request from " + _socket.getRemoteSocketAddress() + ": " + request);
			switch (request.getType())
			{
			case Message.REQ:
			case Message.SNAPSHOT:
				SubscribeMessage subscribe = (SubscribeMessage) request;
				Message update = createUpdate(subscribe);
				if (update == null)
				{
					send(new ErrorMessageImpl(request.getSubscriptionId(), 1, "unknown symbol " + subscribe.getSymbol()));
				}
				else if (request.getType() == Message.REQ)
				{
					_subscriptions.add(subscribe);
					send(_factory.createReqAckMessage(request.getSubscriptionId()));
					send(update);
				}
				else
				{
					send(update);
				}
				break;

			case Message.UNREQ:
				_subscriptions.removeIf(s -> s.getSubscriptionId().equals(request.getSubscriptionId()));
				break;
			}
		}

		void publish(String symbol)
		{
			for (SubscribeMessage s : _subscriptions)
			{
				if (s.getSymbol().equals(symbol))
				{
					send(createUpdate(s));
				}
			}
		}

		synchronized void send(Message m)
		{
			_writer.print(_factory.encode(m));
			_writer.print('\n');
			// checkError flushes; it is true once the client is gone.
			if (_writer.checkError())
			{
				close();
			}
		}

		private void close()
		{
			if (_clients.remove(this))
			{
				System.out.println("client gone: " + _socket.getRemoteSocketAddress());
			}
			try
			{
				_socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
