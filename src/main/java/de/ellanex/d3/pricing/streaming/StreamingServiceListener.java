package de.ellanex.d3.pricing.streaming;

/**
 * Delegate of a streaming service.
 * 
 *
 */
public interface StreamingServiceListener
{
	/**
	 * process received update message.
	 * 
	 * @param update update message.
	 */
	public void processUpdate(UpdateMessage update);

	/**
	 * process received error message.
	 * 
	 * @param error error message.
	 */
	public void processError(ErrorMessage error);
	
	/**
	 * process service exception.
	 * 
	 * @param t exception thrown by the service.
	 */
	public void processServiceException(Throwable t);
}
