/*
 * Keeps device variable containers in insertion order, keyed by variable name plus cascade device
 * type, and serializes the whole map as one JSON object. toJson groups entries by device: each
 * key's device type id names a "device_<id>" member whose fields map variable names to each
 * container's own JSON. A DAException or JSONException is logged and rethrown as
 * SopasSerializationException.
 */
package de.galrivio.sopasplugin;

import android.util.Log;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopasplugin.exceptions.SopasSerializationException;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class SopasVariableContainerMap extends
    LinkedHashMap<SopasVariableKey, SopasDeviceVariableContainer> {

  private static final String TAG = "SopVariContainerMap";

  public SopasDeviceVariableContainer getSopasDeviceVariableContainer(
      SopasVariableKey variableKey) {
    // A null key, an absent key and a key mapped to null all yield null.
    return variableKey != null && containsKey(variableKey) ? get(variableKey)
        : null;
  }

  public JSONObject toJson() throws SopasSerializationException {
    try {
      JSONObject jsonObject = new JSONObject();

      // iterate over all variable keys, grouping the variables per device id
      for (SopasVariableKey variableKey : this.keySet()) {
        // The byte id is appended in decimal, so SENDER_HOST (0x0a) becomes "device_10".
        String deviceName = "device_"
            + variableKey.getCascadeDeviceType().getId();
        JSONObject device = jsonObject.has(deviceName) ? jsonObject
            .getJSONObject(deviceName) : new JSONObject();

        SopasDeviceVariableContainer variableContainer = get(variableKey);

        // Null containers are skipped before the put below, so a device whose containers are all
        // null gets no member.
        if (variableContainer == null) {
          continue;
        }
        device.put(variableKey.getVariableName(),
            variableContainer.toJSON());
        jsonObject.put(deviceName, device);
      }
      return jsonObject;
    } catch (DAException | JSONException e) {
      Log.e(TAG, e.toString());
      throw new SopasSerializationException("Json convert error ", e);
    }
  }

}
