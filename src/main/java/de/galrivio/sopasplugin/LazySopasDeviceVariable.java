/*
 * Defers building a device variable from stored JSON until a helper is supplied, or wraps a
 * variable that already exists.
 */
package de.galrivio.sopasplugin;

import android.util.Log;

import de.galrivio.sopas.device.api.DAException;

import org.json.JSONException;
import org.json.JSONObject;

public class LazySopasDeviceVariable
{

	private static final String TAG = "LazySopasVar";

	private String variableName;
	private JSONObject jsonObject;
	private SopasDeviceVariable sopasDeviceVariable;


	LazySopasDeviceVariable(String variableName, JSONObject jsonObject)
	{
		this.sopasDeviceVariable = null;
		this.variableName = variableName;
		this.jsonObject = jsonObject;
	}

	/**
	 * variableName stays null here, so getSopasDeviceVariable never looks anything up for this
	 * instance.
	 */
	LazySopasDeviceVariable(SopasDeviceVariable sopasDeviceVariable)
	{
		this.jsonObject = null;
		this.sopasDeviceVariable = sopasDeviceVariable;
	}

	SopasDeviceVariable getSopasDeviceVariable(SopasSerializationHelper helper)
	{
		// Resolves at most once by name: the JSON is applied to the looked-up variable and then
		// dropped, and if the lookup returns null the JSON is kept and the next call tries again.
		if (sopasDeviceVariable == null && variableName != null)
		{
			try
			{
				sopasDeviceVariable = helper.getVariable(variableName);
				if (jsonObject != null && sopasDeviceVariable != null)
				{
					sopasDeviceVariable.fromJSON(jsonObject);
					jsonObject = null;
				}
			} catch (JSONException | DAException e)
			{
				Log.e(TAG, "Could not build SopasDeviceVariable from JSON - return null value as SopasDeviceVariable " + e);
			}
		}
		return sopasDeviceVariable;
	}

	public JSONObject toJSON() throws DAException, JSONException
	{
		// Until resolution, the stored JSON is returned unchanged rather than serialized from a
		// variable.
		if (jsonObject != null)
		{
			return jsonObject;
		}
		if (sopasDeviceVariable != null)
		{
			return sopasDeviceVariable.toJSON();
		}
		return null;

	}
}
