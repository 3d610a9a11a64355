package de.galrivio.sopasplugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries only the exception's simple class name and message, in a form that can go to and from
 * JSON.
 */
public class SopasDeviceVariableError
{
	private static final String JSON_KEY_EXCEPTION_NAME = "exception_name";
	private static final String JSON_KEY_MESSAGE = "message";
	private String exceptionName;
	private String message;

	SopasDeviceVariableError(Throwable e)
	{
		// No stack trace or cause is kept, and the message may be null.
		setContent(e.getClass().getSimpleName(), e.getMessage());
	}

	SopasDeviceVariableError(JSONObject jsonError) throws JSONException
	{
		// get throws JSONException if the name key is missing; a missing or null message is read
		// as null. A value that is not a string fails the cast.
		setContent((String) jsonError.get(JSON_KEY_EXCEPTION_NAME),
				jsonError.isNull(JSON_KEY_MESSAGE) ? null : (String) jsonError.get(JSON_KEY_MESSAGE));
	}

	private void setContent(String exceptionName, String message)
	{
		this.exceptionName = exceptionName;
		this.message = message;
	}

	public String getExceptionName()
	{
		return exceptionName;
	}

	public String getMessage()
	{
		return message;
	}

	JSONObject toJSON() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JSON_KEY_EXCEPTION_NAME, exceptionName);
		jsonObject.put(JSON_KEY_MESSAGE, message);
		return jsonObject;
	}
}
