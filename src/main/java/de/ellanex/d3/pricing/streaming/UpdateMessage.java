package de.ellanex.d3.pricing.streaming;

/**
 * Update message (received via streaming service client).
 * 
 *
 */
public interface UpdateMessage
	extends Message
{
	/**
	 * from update message send market data symbol.
	 * 
	 * @return symbol name.
	 */
	public String getSymbol();
}
