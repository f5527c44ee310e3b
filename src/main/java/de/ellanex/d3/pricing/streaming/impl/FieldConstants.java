/*
 * Field key names shared by the message accessors and the codec, which writes them as keys on the
 * wire and matches them when decoding.
 */
package de.ellanex.d3.pricing.streaming.impl;

/**
 * Key constant definitions.
 * 
 *
 */
public class FieldConstants
{
	/**
	 * Read and written by the sequence number accessors of AbstractMessage.
	 */
	public static final String SeqNo = "seqNo";

	
	public static final String Symbol = "symbol";
	public static final String Source = "source";
	public static final String SpotTrigger = "spottrigger";
	
	/**
	 * Reserved key under which REQ and SNAPSHOT messages carry their field-key list; the codec
	 * takes it out of the field list for those types.
	 */
	public static final String Fields = "fields";

	
	/**
	 * Both keys must be present when an error message is decoded.
	 */
	public static final String ErrNo = "errNo";
	public static final String ErrTxt = "errTxt";

	
	public static final String TimeStamp = "timestamp";
	public static final String Server = "server";
	public static final String Version = "version";
	public static final String Connections = "connections";
	public static final String HeartFreq = "heartfreq";
	public static final String Instruments = "instruments";
	
	public static final String TS = "TS";
	
	// Maturity Fields
	public static final String LTY_INIT_TS = "TS"+"LTY_INIT_TS";
	/**
	 * Unlike LTY_INIT_TS, whose value is "TSLTY_INIT_TS", this value carries no TS prefix.
	 */
	public static final String LTY_FINAL_TS	= "LTY_FINAL_TS";
	public static final String LTY_TRIG_TYPE= "LTY_TRIG_TYPE";
	public static final String LTY_LIST_EVT= "LTY_LIST_EVT";
	public static final String LTY_LIST_TS= "LTY_LIST_TS";
	public static final String FORCE_SEND = "FORCE_SEND";
	public static final String THROTTLE = "THROTTLE";
	public static final String TRIG_CNT = "TRIG_CNT";
	public static final String MOD_CNT = "MOD_CNT";

}
