/*
 * Holds the option chosen for each DIP key of one setting, in the key order of its definition.
 * load fills one entry per defined key, and save writes every entry back. getConflicts checks the
 * map against the dependencies the keys declare. The stored values are option numbers that
 * DipSwitchDefinition.isOn turns into switch positions.
 */
package com.galrivio.safetyassistant.core.ui.dipswitch;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrivio.safetyassistant.SafetyAssistantApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The option set for each DIP key of a device. The assistant keeps the user's settings per device
 * and receiver type in the app's preferences; other settings start at the factory setting,
 * option 0.
 */
public class DipValueMap implements Serializable {

    private static final String PREFERENCES = "dip_switch_values";

    /**
     * Insertion order follows the definition's key list, so keySet and getConflicts walk the keys
     * in that order.
     */
    private final Map<DipSwitchKey, Integer> values = new LinkedHashMap<>();

    public static DipValueMap load(DipSwitchSetting setting) {
        DipValueMap map = new DipValueMap();
        SharedPreferences preferences = preferences();
        for (DipSwitchKey key : setting.getDefinition().getKeys()) {
            // A stored value is read only for a configurable setting; a factory setting, or a key
            // never saved, gives option 0.
            map.values.put(key, setting.isConfigurable() ? preferences.getInt(name(setting, key), 0) : 0);
        }
        return map;
    }

    public void save(DipSwitchSetting setting) {
        SharedPreferences.Editor editor = preferences().edit();
        for (Map.Entry<DipSwitchKey, Integer> entry : values.entrySet()) {
            // Every entry is written under the same name that load reads, whatever the setting's
            // configurable flag.
            editor.putInt(name(setting, entry.getKey()), entry.getValue());
        }
        // apply commits the changes to the preferences in the background and does not report
        // failure.
        editor.apply();
    }

    private static SharedPreferences preferences() {
        return SafetyAssistantApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String name(DipSwitchSetting setting, DipSwitchKey key) {
        // The name joins the device type, the receiver type and the key's enum name with
        // underscores, so each key of each device and receiver pair has its own entry.
        return setting.getDeviceType() + "_" + setting.getReceiverType() + "_" + key;
    }

    public Set<DipSwitchKey> keySet() {
        return values.keySet();
    }

    public int getDipValue(DipSwitchKey key) {
        // Unboxing the result throws a NullPointerException for a key the map does not hold.
        return values.get(key);
    }

    public void setDipValue(DipSwitchKey key, int value) {
        values.put(key, value);
    }

    /**
     * The keys that are set while the key they depend on is off.
     */
    public List<DipSwitchKey> getConflicts() {
        List<DipSwitchKey> conflicts = new ArrayList<>();
        for (DipSwitchKey key : values.keySet()) {
            DipSwitchKey dependency = key.getDependency();
            // For example, OVERRIDE at 1 with MUTING at 0 is a conflict. If MUTING is absent from
            // the map, OVERRIDE is not reported.
            if (values.get(key) != 0 && dependency != null && values.containsKey(dependency) && values.get(dependency) == 0) {
                conflicts.add(key);
            }
        }
        return conflicts;
    }
}
