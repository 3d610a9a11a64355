package com.galrivio.safetyassistant.core.ui.dipswitch;

import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The DIP switches of a device and receiver type: its keys, and for each key its switches, taken
 * in the order of the keys from switch 1 of the key's block. A classic receiver has only the
 * receiver's block.
 */
public class DipSwitchDefinition {

    private static final List<DipSwitchKey> DETEC = Arrays.asList(
            DipSwitchKey.RESTART_INTERLOCK, DipSwitchKey.BEAM_CODING, DipSwitchKey.EDM, DipSwitchKey.RANGE);
    private static final List<DipSwitchKey> DETEM = Arrays.asList(
            DipSwitchKey.RESTART_INTERLOCK, DipSwitchKey.BEAM_CODING, DipSwitchKey.EDM, DipSwitchKey.MUTING, DipSwitchKey.OVERRIDE);

    private final List<DipSwitchKey> keys = new ArrayList<>();
    private final Map<DipSwitchKey, Integer> firstSwitch = new EnumMap<>(DipSwitchKey.class);

    private DipSwitchDefinition(List<DipSwitchKey> deviceKeys, ReceiverType receiverType) {
        Map<DipSwitchKey.Block, Integer> used = new EnumMap<>(DipSwitchKey.Block.class);
        for (DipSwitchKey key : deviceKeys) {
            if (receiverType == ReceiverType.classic && key.getBlock() != DipSwitchKey.Block.receiver) {
                continue;
            }
            int first = used.containsKey(key.getBlock()) ? used.get(key.getBlock()) : 0;
            keys.add(key);
            firstSwitch.put(key, first);
            used.put(key.getBlock(), first + key.getSwitchCount());
        }
    }

    public static DipSwitchDefinition of(DipDeviceType deviceType, ReceiverType receiverType) {
        return new DipSwitchDefinition(deviceType == DipDeviceType.deTem ? DETEM : DETEC, receiverType);
    }

    public List<DipSwitchKey> getKeys() {
        return keys;
    }

    /**
     * The key a switch (0-based, in its block) belongs to, or null for a switch without function.
     */
    public DipSwitchKey getKeyAt(DipSwitchKey.Block block, int switchIndex) {
        for (DipSwitchKey key : keys) {
            int first = firstSwitch.get(key);
            if (key.getBlock() == block && switchIndex >= first && switchIndex < first + key.getSwitchCount()) {
                return key;
            }
        }
        return null;
    }

    /**
     * Whether the switch stands on when its key is set to the option.
     */
    public boolean isOn(DipSwitchKey key, int option, int switchIndex) {
        return ((option >> (switchIndex - firstSwitch.get(key))) & 1) == 1;
    }
}
