/*
 * Wraps one socket channel as a pricing stream service. The constructor builds the channel and
 * registers itself as its listener. The subscribe, snapshot, maturity and unsubscribe calls build
 * request messages and send them out through the channel. Incoming updates, errors and channel
 * exceptions are passed on to the registered service listeners, while acks and status messages are
 * dropped. Listeners are called on whichever thread runs run().
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.ErrorMessage;
import de.ellanex.d3.pricing.streaming.Message;
import de.ellanex.d3.pricing.streaming.StreamingException;
import de.ellanex.d3.pricing.streaming.StreamingService;
import de.ellanex.d3.pricing.streaming.StreamingServiceListener;
import de.ellanex.d3.pricing.streaming.UpdateMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Streaming service on top of a streaming channel. Not thread safe.
 */
public class StreamingServiceImpl implements StreamingService, StreamingChannelListener{

    Properties _properties;
    StreamingChannel _channel;
    String _host;
    int _port;
    List<StreamingServiceListener> _listeners = new ArrayList<StreamingServiceListener>();

    public StreamingServiceImpl(Properties properties, String host, int port) {
        _properties = properties;
        _host = host;
        _port = port;

        // The channel builds its message codec from these properties, but it reads the heartbeat
        // timeout from the static StreamingProperties instead.
        _channel = new StreamingChannelImpl(_properties, host, port);
        // Registering here means every message the channel dispatches comes back through the
        // process methods below.
        _channel.addListener(this);
    }

    public void run() {
        // The channel's loop has no exit and waits when its buffer is empty, so this call blocks
        // forever and needs its own thread; it may start before connect().
        _channel.run();
    }

    public void connect() throws IOException {
        _channel.connect();
    }
    
    public boolean isConnected() {
    	return _channel.isConnected();
    }


    public void disconnect() {
        try {
            // The interface declares IOException, so the catch is needed even though the channel
            // implementation shown never throws it.
            _channel.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    public void addServiceListener(StreamingServiceListener listener) {
        if (listener != null) {
            // Nulls are skipped but duplicates are kept, so a listener added twice is notified
            // twice; remove drops only one occurrence.
            _listeners.add(listener);
        }
    }

    public void removeServiceListener(StreamingServiceListener listener) {
        _listeners.remove(listener);
    }

    public void subscribe(String subscriptionId, String symbol) throws StreamingException {
    	if (subscriptionId != null && subscriptionId.length() != 0) {
            // "symbol=source" form; the source defaults to "DEF".
            String src = null;
            // For "IBM=XETR", i is 3, so src becomes "XETR" and symbol becomes "IBM". For "=XETR",
            // i is 0, so the whole string stays the symbol and src falls back to "DEF". A null
            // symbol throws NullPointerException.
            int i = symbol.indexOf('=');
            if (i>0) {
                src = symbol.substring(i+1);
                symbol = symbol.substring(0, i);
            }
            if (src == null || src.length() == 0) {
            	src = "DEF";
            }
            SubscribeMessage msg = new SubscribeMessage(subscriptionId, src, symbol, null, true);
            _channel.sendMessage(msg);
            return;
        }
        // If arrived here then subscriptionId was empty.
        throw new IllegalArgumentException("empty subscriptionId, symbol or source");

    }

    public void subscribe(String subscriptionId, Message msgTemplate) throws StreamingException {
        if (subscriptionId != null && subscriptionId.length() != 0) {
            // The id is only checked for being non-empty; the template is sent exactly as given.
            _channel.sendMessage(msgTemplate);
            return;
        }
        // If arrived here then subscriptionId was empty.
        throw new IllegalArgumentException("empty subscriptionId, symbol or source");

    }

    public void snapshot(String subscriptionId, String symbol) throws StreamingException {
        if (subscriptionId != null && subscriptionId.length() != 0) {
            String src = null;
            int i = symbol.indexOf('=');
            if (i>0) {
                src = symbol.substring(i+1);
                symbol = symbol.substring(0, i);
            }
            if (src == null || src.length() == 0) {
                src = "DEF";
            }
            SnapshotMessage msg = new SnapshotMessage(subscriptionId, src, symbol, null, true);
            _channel.sendMessage(msg);
            return;
        }
        // If arrived here then subscriptionId was empty.
        throw new IllegalArgumentException("empty subscriptionId, symbol or source");

    }
    
    public void maturity(String subscriptionId, String symbol) throws StreamingException {
        if (subscriptionId != null && subscriptionId.length() != 0) {
            String src = null;
            int i = symbol.indexOf('=');
            if (i>0) {
                src = symbol.substring(i+1);
                symbol = symbol.substring(0, i);
            }
            if (src == null || src.length() == 0) {
                src = "DEF";
            }
            MaturityMessage msg = new MaturityMessage(subscriptionId, src, symbol);
            _channel.sendMessage(msg);
            return;
        }
        // If arrived here then subscriptionId was empty.
        throw new IllegalArgumentException("empty subscriptionId, symbol or source");

    }


    /**
     * Unlike the subscribe paths, the id is not checked here.
     */
    public void unsubscribe(String subscriptionId) throws StreamingException {
        UnsubscribeMessage msg = new UnsubscribeMessage(subscriptionId);
        _channel.sendMessage(msg);
    }

    /**
     * Acks and status messages end here and are not forwarded to service listeners.
     */
    public void processSubscribeAck(SubscribeAckMessage msg) {
        
    }

    public void processUpdate(UpdateMessage msg) {
        for (int i = 0; i < _listeners.size(); i++) {
            _listeners.get(i).processUpdate(msg);
        }
    }

	public void processMessage(Message msg) {
		System.out.println(msg.toString());
	}

	public void processError(ErrorMessage msg) {
		for (int i = 0; i < _listeners.size(); i++) {
	        _listeners.get(i).processError(msg);
	    }
	}

	public void processStatus(StatusMessage msg) {
		
	}

	/**
	 * The channel has already wrapped the original throwable in a StreamingException before this
	 * is called.
	 */
	public void processChannelException(Throwable e) {
		for (int i = 0; i < _listeners.size(); i++) {
	        _listeners.get(i).processServiceException(e);
	    }
	}

}
