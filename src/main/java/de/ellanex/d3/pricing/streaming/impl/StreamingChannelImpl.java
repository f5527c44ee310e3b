package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.ErrorMessage;
import de.ellanex.d3.pricing.streaming.Message;
import de.ellanex.d3.pricing.streaming.StreamingException;
import de.ellanex.d3.pricing.streaming.UpdateMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Socket-based streaming protocol implementation.
 * 
 */
public class StreamingChannelImpl implements StreamingChannel, Runnable {

    private String _host;
    private int _port;
    private Socket _socket;
    private int _socketReadTimeout;
    private long _heartbeatTimeout;
    private long _lastHeartbeatTime;
    private BufferedReader _reader;
    private PrintWriter _writer;
    private List<StreamingChannelListener> _listeners;
    /**
     * Decouples the reader thread, which fills the buffer, from run(), which drains it and calls
     * the listeners.
     */
    private MessageBuffer _msgBuffer;
    private ReaderTask _readerTask;
    private Logger _logger;
    private MessageFactory theMessageFactory;

    /**
     * Creates a new <code>StreamingChannelImpl</code> object.
     * 
     * @param props
     *            configuration properties.
     * @param host
     *            socket host.
     * @param port
     *            socket port.
     */
    public StreamingChannelImpl(Properties props, String host, int port) {
        _listeners = new CopyOnWriteArrayList<StreamingChannelListener>();
        
        _host = host;
        _port = port;
        // The timeout is read from the global StreamingProperties, not from props, and is given in
        // seconds. The default of 30 gives 30000 ms and a socket read timeout of 7500 ms, so
        // silence is checked about four times per heartbeat window.
        _heartbeatTimeout = 1000 * StreamingProperties.getIntProperty("d3streaming.heartbeatTimeout", 30);
        _socketReadTimeout = (int) _heartbeatTimeout / 4;

        _msgBuffer = new MessageBuffer();

        _logger = Logger.getLogger(getClass());

        // The wire protocol version is chosen from props.
        theMessageFactory = new MessageFactory(props);
    }

    public synchronized void sendMessage(Message msg)
            throws StreamingException {

        String text = theMessageFactory.encode(msg);

        sendMessage(text);
    }

    public synchronized void addListener(StreamingChannelListener chl) {
        _listeners.add(chl);
    }

    public synchronized void removeListener(StreamingChannelListener chl) {
        _listeners.remove(chl);
    }

    /**
     * Connect the channel. This method should be used as an "open socket"
     * operation.
     * 
     * @throws IOException
     *             connection errors.
     */
    public synchronized void connect() throws IOException {
        // Reconnecting first tears down the old socket and stops its reader task.
        if (isConnected()) {
            disconnect();
        }

        try {
            // The task exists before the socket, so a failure after the socket is opened can still
            // stop it in disconnect().
            _readerTask = new ReaderTask();
            _socket = new Socket(_host, _port);
            _socket.setSoTimeout(_socketReadTimeout);
            // The heartbeat clock starts at connect time. Without this, a reconnect would inherit
            // an old timestamp and time out on the first read timeout.
            _lastHeartbeatTime = System.currentTimeMillis();
            _reader = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
            _writer = new PrintWriter(_socket.getOutputStream());

            // Started last, once the reader and writer are in place.
            new Thread(_readerTask).start();

        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    /**
     * Disconnects the current channel.
     */
    public synchronized void disconnect() {
        if (_socket != null) {
            // This only flags the reader to stop. Its blocking read fails once the socket is
            // closed below, and the cleared flag keeps that failure from being reported.
            _readerTask.stop();
            try {
                _socket.close();
            } catch (IOException ioe) {
            }
            _socket = null;
            _reader = null;
            _writer = null;
            _readerTask = null;
        }
    }

    /**
     * Check if this channel is connected or not.
     * 
     * @return <code>true</code> if the channel is connected, otherwise
     *         <code>false</code>.
     */
    public synchronized boolean isConnected() {
        return _socket != null;
    }

    /**
     * Runs the main stream message manager. This is a blocking method.
     */
    public void run() {
        // Never returns. An interrupt is only logged and the loop goes on.
        Message msg = null;

        while (true) {
            try {
                msg = _msgBuffer.pop();
                // pop() can return null when woken without a queued message; such wakeups are
                // skipped.
                if (msg != null) {
                    propagateMessage(msg);
                }

            } catch (InterruptedException e) {
                _logger.warn(e);

            } catch (Throwable e) {
                // Any other Throwable, including a reader failure handed over by the buffer,
                // reaches listeners wrapped in a StreamingException.
                _logger.error(e);
                propagateChannelException(e);
            }
        }
    }

    /**
     * Reads a message trough the underlying channel.
     * 
     * @return the Message object or an exception.
     * @throws IOException
     *             channel read error.
     * @throws MessageParseException
     *             Message parsing error.
     */
    protected Message readMessage() throws IOException, MessageParseException {
        String line = null;
        boolean done = false;

        // Read a new line trying to ignore any socket timeout
        while (!done) {
            try {
                // Every socket read timeout lands here. Reading resumes until no heartbeat has
                // arrived for longer than the heartbeat timeout.
                line = _reader.readLine();
                done = true;

            } catch (SocketTimeoutException e) {
                if (isChannelTimeout()) {
                    // Rethrow the timeout exception.
                    throw e;
                }
            }
        }

        _logger.debug("READ: " + line);

        // End of stream (null) and blank lines both raise MessageParseException, which ends the
        // reader task.
        if (line == null || line.length() == 0) {
            throw new MessageParseException("nothing to parse, line empty");
        }

        // Create the message from the read line.
        Message msg = theMessageFactory.decode(line);
        
        // Reset the last heartbeat time on heartbeat messages.
        if (msg.getType() == Message.HEARTBEAT) {
            // Only heartbeats reset the clock; a stream of updates alone does not keep the channel
            // up.
            _lastHeartbeatTime = System.currentTimeMillis();
        }

        return msg;
    }

    /**
     * Return the listener at the specified position in the list of active
     * listeners.
     * 
     * @param index
     *            position of the listener.
     * @return the listener at the specified position.
     */
    protected StreamingChannelListener getListener(int index) {
        return _listeners.get(index);
    }

    /**
     * Propagate the specified channel exception to all active listeners.
     * 
     * @param e
     *            the exception to be propagated.
     */
    protected void propagateChannelException(Throwable e) {

        StreamingException sce = new StreamingException(e);
        for (StreamingChannelListener listener : _listeners) {
            listener.processChannelException(sce);
        }

    }

    /**
     * Propagate the specified stream message to all active listeners.
     * 
     * @param msg
     *            the message to be propagated.
     */
    protected void propagateMessage(Message msg) {

        // Types not listed here, heartbeats among them, are dropped silently. processMessage is
        // never called from this class.
        switch (msg.getType()) {
        case Message.REQACK:
            for (StreamingChannelListener listener : _listeners) {
                listener.processSubscribeAck((SubscribeAckMessage) msg);
            }
            break;

        case Message.UPDATE:
            for (StreamingChannelListener listener : _listeners) {
                listener.processUpdate((UpdateMessage) msg);
            }
            break;
            
        case Message.STATUS:
            for (StreamingChannelListener listener : _listeners) {
                listener.processStatus((StatusMessage) msg);
            }
            break;
            
        case Message.ERROR:
            for (StreamingChannelListener listener : _listeners) {
                listener.processError((ErrorMessage) msg);
            }
            break;
        }

    }

    /**
     * Send the specified textual line of data trough the underlying sockets
     * connection. This method is synchronized in order to provide a safe
     * socket's output.
     * 
     * @param data
     *            the line of text to be sent.
     * @throws StreamingException
     *             sending error.
     */
    public synchronized void sendMessage(String data)
            throws StreamingException {

        if (!isConnected()) {
            throw new StreamingException("channel down");
        }

        _logger.debug("WRITE: " + data);

        // Each message is one line terminated by '\n' and is flushed at once, so nothing stays in
        // the writer's buffer.
        _writer.print(data);
        _writer.print('\n');
        _writer.flush();
    }

    /**
     * Check if the channel is "up" or "timeout".
     * 
     * @return <code>false</code> if the channel is up, otherwise
     *         <code>true</code>.
     */
    protected boolean isChannelTimeout() {
        long elapsed = System.currentTimeMillis() - _lastHeartbeatTime;

        // This is a strict comparison, so an elapsed time exactly equal to the timeout still
        // counts as up.
        if (elapsed > _heartbeatTimeout) {
            _logger.error("check timeout: (" + elapsed + " > " + _heartbeatTimeout + ") => TIMEOUT");
            return true;
        } else {
            _logger.debug("check timeout: (" + elapsed + " <= " + _heartbeatTimeout + ") => OK");
            return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // INNER CLASSES
    //

    /*
     * Message buffer. Handle exception propagation.
     */
    private class MessageBuffer {
        private List<Message> _buffer;
        /**
         * When set, a queued update is overwritten by a newer one for the same subscription
         * instead of queuing both.
         */
        private boolean _replaceOlderUpdates = true;
        private Throwable _exceptionToPropagate = null;

        public MessageBuffer() {
            _buffer = new LinkedList<Message>();
        }

        public synchronized void put(Message msg) {
            if (_replaceOlderUpdates) {
                if (msg.getType() == Message.UPDATE) {
                    UpdateMessage msgUpd = (UpdateMessage) msg;

                    // Replace older UPDATE messages.
                    UpdateMessage msgToReplace = null;
                    ListIterator<Message> it = _buffer.listIterator();
                    while (it.hasNext() && msgToReplace == null) {
                        Message msgInBuff = it.next();
                        if (msgInBuff.getType() == Message.UPDATE) {
                            UpdateMessage msgUpdInBuff = (UpdateMessage) msgInBuff;
                            // The newer update takes the older one's place, keeping that position
                            // relative to other messages. Only the first match is replaced, and
                            // the new message is then not appended.
                            if (msgUpdInBuff.getSubscriptionId().equals(
                                    msgUpd.getSubscriptionId())) {
                                // Message found, replace and log.
                                it.set(msg);
                                msgToReplace = msgUpdInBuff;
                                StringBuffer sb = new StringBuffer("REPL: U ");
                                sb.append(msgToReplace.getSubscriptionId());
                                if (msgInBuff instanceof UpdateMessageExt) {
                                    sb.append(' ');
                                    sb.append(((UpdateMessageExt) msgToReplace).getSequenceNumber());
                                    sb.append("->");
                                    sb.append(((UpdateMessageExt) msgUpd).getSequenceNumber());
                                }
                                _logger.debug(sb);
                            }
                        }
                    }

                    if (msgToReplace == null) {
                        _buffer.add(msg);
                    }

                } else {
                    // Don't replace.
                    _buffer.add(msg);
                }
            } else {
                // Don't replace.
                _buffer.add(msg);
            }

            // Wakes run() if it is blocked in pop().
            notifyAll();
        }

        public synchronized Message pop() throws InterruptedException,
                Throwable {

            Message msgToReturn = null;

            // A pending exception wins over queued messages, which stay in the buffer.
            if (_exceptionToPropagate != null) {
                Throwable ex = _exceptionToPropagate;
                _exceptionToPropagate = null;
                throw ex;
            }

            if (_buffer.isEmpty()) {
                // This is a single wait, so after waking the buffer may still be empty and null is
                // returned.
                wait();
            }

            // Rechecked because setException() is what may have woken the waiter.
            if (_exceptionToPropagate != null) {
                Throwable ex = _exceptionToPropagate;
                _exceptionToPropagate = null;
                throw ex;
            }

            if (!_buffer.isEmpty()) {
                msgToReturn = _buffer.remove(0);
            }

            // Log dispatched updates.
            if (msgToReturn instanceof UpdateMessageExt) {
                StringBuffer sb = new StringBuffer("DISP: U ");
                sb.append(msgToReturn.getSubscriptionId());
                sb.append(' ');
                sb.append(((UpdateMessageExt) msgToReturn).getSequenceNumber());
                _logger.debug(sb);
            }

            return msgToReturn;
        }

        public synchronized void clear() {
            // Drops both the queued messages and any pending exception.
            _exceptionToPropagate = null;
            _buffer.clear();
        }

        public synchronized void setException(Throwable e) {
            _exceptionToPropagate = e;
            // A null exception does not wake pop().
            if (_exceptionToPropagate != null) {
                notifyAll();
            }
        }
    }

    private class ReaderTask implements Runnable {
        /**
         * Cleared by stop(). It is checked both to end the loop and to tell a deliberate
         * disconnect from a read failure.
         */
        private volatile boolean _doLoop = true;

        public void run() {
            while (_doLoop) {
                try {
                    Message msg = readMessage();
                    _msgBuffer.put(msg);

                } catch (Exception e) {
                    // check if the channel has been disconnected
                    if (_doLoop) {
                        // Keep track of the exception and propagate it asynchronously.
                        _logger.error("channel read exception -> propagating to clients.", e);
                        // Disconnects before handing over the exception, so listeners told of the
                        // failure already see isConnected() false. disconnect() also clears this
                        // task's flag.
                        disconnect();
                        _doLoop = false;
                        // The exception reaches listeners through run(), on the consuming thread
                        // rather than this one.
                        _msgBuffer.setException(e);
                    }
                }
            }
        }

        public void stop() {
            _doLoop = false;
        }
    }

}
