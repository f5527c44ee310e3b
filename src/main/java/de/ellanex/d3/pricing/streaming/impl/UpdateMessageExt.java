/*
 * Adds a sequence number and long-valued readers for timestamp and latency fields to
 * UpdateMessage; UpdateMessageImpl implements it.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.UpdateMessage;

public interface UpdateMessageExt
extends UpdateMessage {

   public long getSequenceNumber();
   
   public long getTS();

   public long getLatencyInitTS();
   
   public long getLatencyFinalTS();
   
   public long getLatency();
   
   public long getLongValue(String theKey, long theDefault);
}
