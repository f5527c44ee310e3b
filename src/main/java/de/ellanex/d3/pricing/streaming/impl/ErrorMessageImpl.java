/*
 * Error message whose code and text live as fields under errNo and errTxt. One constructor builds
 * it from values through the setters; the other wraps a decoded field list and throws
 * IllegalArgumentException unless both keys are present. Either way the errTxt field exists
 * afterwards, which getErrorText relies on when it reads the value without a null check.
 */
package de.ellanex.d3.pricing.streaming.impl;

import de.ellanex.d3.pricing.streaming.ErrorMessage;
import de.ellanex.d3.pricing.streaming.Field;
import de.ellanex.d3.util.StringUtils;

import java.util.List;

/**
 * Error message implementation.
 * 
 *
 */
public class ErrorMessageImpl
	extends AbstractMessage
	implements ErrorMessage
{
	public ErrorMessageImpl(String subscriptionId, int errorCode, String errorText)
	{
		super(ERROR, subscriptionId);
		setErrorCode(errorCode);
		setErrorText(errorText);
	}

	public ErrorMessageImpl(String subscriptionId, List<Field> fields)
	{
		super(ERROR, subscriptionId, fields);

		if (getField(FieldConstants.ErrNo) == null)
		{
			throw new IllegalArgumentException("FieldConstants.ErrNo missing");
		}
		if (getField(FieldConstants.ErrTxt) == null)
		{
			throw new IllegalArgumentException("FieldConstants.ErrTxt missing");
		}
	}

	public String getErrorText()
	{
		return getField(FieldConstants.ErrTxt).getValue();
	}
	
	public void setErrorText(String errorText)
	{
		Field field = getField(FieldConstants.ErrTxt);
		if (field != null)
		{
			field.setValue(errorText);
		} 
		else
		{
			addField(new FieldImpl(FieldConstants.ErrTxt, errorText));
		}
	}

	public int getErrorCode()
	{
		// 0 when the field is absent; otherwise StringUtils.toInteger with 0 as its fallback.
		Field field = getField(FieldConstants.ErrNo);
		if (field != null)
		{
			return StringUtils.toInteger(field.getValue(), 0);
		}
		else
		{
			return 0;
		}
	}

	public void setErrorCode(int errorCode)
	{
		Field field = getField(FieldConstants.ErrNo);
		if (field != null)
		{
			field.setValue(StringUtils.withInt(errorCode));
		} 
		else
		{
			addField(new FieldImpl(FieldConstants.ErrNo, StringUtils.withInt(errorCode)));
		}		
	}
}
