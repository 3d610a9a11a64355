package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck.state;

/**
 * What the start/stop button offers: start a stopped application, stop a running one, or nothing
 * while the state is unknown.
 */
public enum StartStopState {
    START, DISABLED, STOP
}
