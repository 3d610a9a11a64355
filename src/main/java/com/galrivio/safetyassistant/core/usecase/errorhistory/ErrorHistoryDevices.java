package com.galrivio.safetyassistant.core.usecase.errorhistory;

import java.util.ArrayList;

/**
 * The error histories of the devices of a scan, one tab each.
 */
public class ErrorHistoryDevices extends ArrayList<ErrorHistoryDevice> {
}
