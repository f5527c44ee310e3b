package de.ellanex.d3.pricing.example;

import de.ellanex.d3.pricing.streaming.ErrorMessage;
import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.pricing.streaming.StreamingException;
import de.ellanex.d3.pricing.streaming.StreamingService;
import de.ellanex.d3.pricing.streaming.StreamingServiceFactory;
import de.ellanex.d3.pricing.streaming.StreamingServiceListener;
import de.ellanex.d3.pricing.streaming.UpdateMessage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

/**
 * Sample implementation of the StreamingServiceListener and 
 * usage example of the StreamingService.
 */
public class StreamingSampleClient
	implements StreamingServiceListener
{
	/**
	 * Configuration passed in by main; after run() it is also handed to StreamingServiceFactory.
	 */
	private Properties	_properties;
	private StreamingService _service;
	/**
	 * Maps subscription id to symbol. It is synchronized because listener callbacks remove entries
	 * while the command loop adds them.
	 */
	private Map<String, String> _subscriptions;
	/**
	 * Last id handed out. Ids are its successive values as strings, starting at "1".
	 */
	private int			_lastSubscriptionId	= 0;
	
	/**
	 * Seconds to wait between failed connect attempts.
	 */
	private int _reconnectInterval = 5;

	
	public StreamingSampleClient(Properties properties)
	{
		_properties = properties;
		_subscriptions = Collections.synchronizedMap(new HashMap<String, String>());
		// Symbols from the file are only recorded here. They reach the server in subscribeAll once
		// connected.
		loadInitialSubscriptions();
	}
	
	/**
	 * run the streaming test client.
	 * 
	 */
	public void run()
	{		
		// (1) create streaming service client according to properties
		_service = new StreamingServiceFactory(_properties).createStreamingService();
		
		// (2) add ourself as listener
		_service.addServiceListener(this);

		// (3) start background processing
		Thread t = new Thread(_service);
		// Daemon, so the JVM can exit when the command loop returns on "q" without stopping this
		// thread.
		t.setDaemon(true);
		t.start();

		// (4) (re)connect and resubscribe when down...
		connect();
		// Must follow connect(), since subscribeAll sends nothing while disconnected.
		subscribeAll();
		
		// (5) start command loop
		runCmdLoop();

		// (6) stop the channel's reader thread, which would keep the JVM alive after "q"
		_service.disconnect();
	}
	
	/**
	 * simple command loop.
	 * 
	 */
	protected void runCmdLoop()
	{
		boolean quit = false;
		
		BufferedReader is = new BufferedReader(new InputStreamReader(System.in));
				
		do
		{
			System.out.print("d3stream> ");
			
			String cmd = "";
			try
			{
				// On IOException cmd stays empty and the prompt simply repeats.
				cmd = is.readLine();
			} 
			catch (IOException e)
			{
			}	
			// End of input quits as "q" does.
			if (cmd == null)
			{
				cmd = "q";
			}
			
			StringTokenizer st = new StringTokenizer(cmd);
			if (st.hasMoreTokens())
			{
				String command = st.nextToken();
				if (command.equalsIgnoreCase("s"))
				{
					if (st.hasMoreTokens())
					{
						String symbol = st.nextToken();
						// The id is used up even if subscribe fails, so ids can skip numbers.
						String sid = createNewSubscriptionId();
						try
						{
							_service.subscribe(sid, symbol);
							// Recorded only after the server call succeeds, so a failed subscribe
							// is not resent on reconnect.
							_subscriptions.put(sid, symbol);
						} 
						catch (StreamingException e)
						{
							e.printStackTrace();
						}
					}
				} 
				else 
				if (command.equalsIgnoreCase("u"))
				{
					if (st.hasMoreTokens())
					{
						String sid = st.nextToken();
						try
						{
							_service.unsubscribe(sid);
							// If unsubscribe throws, the entry stays and is resubscribed after a
							// reconnect.
							_subscriptions.remove(sid);
						}
						catch (StreamingException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				if (command.equalsIgnoreCase("q"))
				{
					quit = true;
					System.out.println("bye...");
				}
				else
				{
					System.out.println("invalid command.");
				}
			}
		}
		while (!quit);		
	}
	
	/**
	 * (re)connect loop.
	 * 
	 */
	protected void connect()
	{
		// Retries without limit and returns only once connected. An interrupt only cuts the
		// current wait short.
		while (!_service.isConnected())
		{
			try
			{
				_service.connect();
			} 
			catch (IOException e1)
			{
				System.out.println("service down - try to reconnect in " + _reconnectInterval + " seconds...");
				e1.printStackTrace();
				try
				{
					// Seconds to milliseconds, e.g. 5 becomes 5000.
					Thread.sleep(_reconnectInterval * 1000);
				} 
				catch (InterruptedException e2)
				{
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * get all currently subscribed symbols and
	 * send them via subscribe message(s) to the
	 * server.
	 * 
	 */
	protected void subscribeAll()
	{
		if (_service.isConnected())
		{
			// Iteration holds the map's lock, so callbacks and the command loop wait to change it.
			synchronized (_subscriptions)
			{
				Iterator<Map.Entry<String, String>> itor = _subscriptions.entrySet().iterator();
				try
				{
					// The first StreamingException ends the loop, so the remaining entries are not
					// sent this round.
					while (itor.hasNext())
					{
						Map.Entry<String, String> e = itor.next();
						_service.subscribe(e.getKey(), e.getValue());
					}
				} 
				catch (StreamingException e)
				{
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * process received update message.
	 * 
	 */	
	public void processUpdate(UpdateMessage m)
	{
		printUpdate(m);
	}
	
	/**
	 * process received error message.
	 * 
	 */
	public void processError(ErrorMessage m)
	{
		printError(m);
		// The server dropped this subscription, so it must not be resent on reconnect.
		_subscriptions.remove(m.getSubscriptionId());
	}
	
	/**
	 * process service exception.
	 * 
	 */
	public void processServiceException(Throwable t)
	{
		System.out.println("*EXCEPTION* ");
		t.printStackTrace(System.out);

		// try to reconnect service and resubscribe symbols;
		// update processing is still active...
		if (!_service.isConnected())
		{
			connect();
			subscribeAll();
		}
	}

	
	////////
	//
	// print update and errors (utilities)
	//
	////////
	
	public void printUpdate(UpdateMessage update)
	{
		System.out.print("*UPDATE* ");
		System.out.print('[');
		System.out.print(update.getSubscriptionId());
		System.out.print("] ");
		System.out.print(update.getSymbol());
		System.out.print(' ');
		
		Field bidField = update.getField("FBID");
		Field askField = update.getField("FASK");
		// Bid/ask is shown only when both fields exist. All fields are still listed below, one per
		// line.
		if ((bidField != null) && (askField != null))
		{
			System.out.print(bidField.getValue());
			System.out.print('/');
			System.out.print(askField.getValue());
		}
		System.out.println();

		Iterator<Field> itor = update.getFields();		
		while (itor.hasNext())
		{
			Field field = itor.next();
				
			System.out.print('\t');
			System.out.print(field.getKey());
			System.out.print('\t');
			System.out.println(field.getValue());
		}
	}
	
	public void printError(ErrorMessage err)
	{
		System.out.print("*ERROR* ");
		System.out.print("[" + err.getSubscriptionId() + "] ");
		System.out.print("(" + err.getErrorCode() + ") ");
		System.out.println(err.getErrorText());		
	}

	
	////////
	//
	// static methods and utilities
	//
	////////

	/**
	 * create new subscription id. (here: get the next
	 * integer value as string for the symbol which is used
	 * as subscription-id).
	 * 
	 * @return new subscription id.
	 */
	protected String createNewSubscriptionId()
	{
		// Not synchronized. It is called from the constructor and the command loop only.
		_lastSubscriptionId++;
		return String.valueOf(_lastSubscriptionId);
	}
	
	
	protected void loadInitialSubscriptions()
	{
		String fname = _properties.getProperty("d3streaming.sample.symbolfile");
		if (fname != null)
		{
			try (BufferedReader is = new BufferedReader(new FileReader(fname)))
			{
				String line = is.readLine();
				while (line != null)
				{
					String symbol = line.trim();
					// Blank lines are skipped. Each remaining symbol gets the next id in file
					// order.
					if (symbol.length() > 0)
					{
						_subscriptions.put(createNewSubscriptionId(), symbol);						
					}
					line = is.readLine();
				}
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	

	////////
	//
	// main
	//
	////////

	
	/**
	 * usage: StreamingSampleClient [properties-file]
	 */
	public static void main(String[] args)
	{
		boolean loaded = false;
		Properties properties = new Properties();
		// Only the first argument is used. Without it the properties stay empty and every setting
		// takes its default.
		String  pfname = args.length > 0 ? args[0] : null;
		if (pfname != null)
		{	
			try (FileInputStream in = new FileInputStream(pfname))
			{
				properties.load(in);
				loaded = true;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
				
		// configure log4j
		if (loaded)
		{
			// log4j reads the same file only if it loaded. Otherwise console defaults are used.
			PropertyConfigurator.configure(properties);
		}
		else
		{
			BasicConfigurator.configure();
		}

		// start client...
		new StreamingSampleClient(properties).run();
	}


}
