package com.galrivio.safetyassistant.model.view.redswitching;

import java.util.ArrayList;

/**
 * The switch-off events of the devices of a scan, one tab each.
 */
public class RedSwitchingEventTabs extends ArrayList<RedSwitchingEventList> {
}
