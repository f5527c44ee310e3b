package de.ellanex.d3.pricing.streaming;

import de.ellanex.d3.pricing.streaming.impl.StreamingProperties;
import de.ellanex.d3.pricing.streaming.impl.StreamingServiceImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Factory to create streaming service instances.
 *
 */
public class StreamingServiceFactory
{
	/**
	 * The properties.
	 */
	private Properties _properties;

	/**
	 * Default constructor without configuration file.
	 */
	public StreamingServiceFactory()
	{
		// Unlike the other constructors, nothing is passed to StreamingProperties.addProperties
		// here.
		_properties = new Properties();
	}

	/**
	 * Create factory with properties from configuration file.
	 * 
	 * @param fileName file name.
	 * @throws IOException 
	 */
	public StreamingServiceFactory(String fileName)
		throws IOException
	{
		_properties = new Properties();
		
		// A null file name is allowed and leaves the property set empty before addProperties.
		if (fileName != null)
		{
			try (FileInputStream in = new FileInputStream(fileName))
			{
				_properties.load(in);
			}
		}
		
		StreamingProperties.addProperties(_properties);
	}

	/**
	 * Create factory with the given properties.
	 * 
	 * @param properties pre-loaded properties.
	 */
	public StreamingServiceFactory(Properties properties)
	{
		// Kept by reference, not copied, so addProperties works on the caller's object.
		_properties = properties;
		
		StreamingProperties.addProperties(_properties);
	}

	/**
	 * Create new instance of a streaming service (using the host
	 * and port settings from the properties.
	 * 
	 * @return streaming service instance.
	 */
	public StreamingService createStreamingService()
	{
		// Defaults to localhost:8088. A non-numeric port makes Integer.parseInt throw
		// NumberFormatException here.
		return createStreamingService(_properties.getProperty("d3streaming.host", "localhost"),
									  Integer.parseInt(_properties.getProperty("d3streaming.port", "8088")));
	}
	
	/**
	 * Create new instance of a streaming service (using the given host
	 * and port settings (overriding the properties but still using other
	 * values from the properties.
	 * 
	 * @param host Host name.
	 * @param port Port number.
	 * 
	 * @return streaming service instance.
	 */
	public StreamingService createStreamingService(String host, int port)
	{
		return new StreamingServiceImpl(_properties, host, port);
	}
}
