package com.galrivio.safetyassistant.navigation;

/**
 * Keys of the extras the screens hand on to each other in their intents.
 */
public final class IntentExtras {

    /**
     * The id of a scan or cloning document; also the key of the id a screen returns as its result.
     */
    public static final String DOC_ID = "doc_id";
    public static final String DOC_TYPE = "doc_type";
    public static final String INDEX = "index";
    public static final String INFO_BLOCK_TYPE = "info_block_type";
    public static final String EVENT_KEY = "event_key";
    public static final String EXTRA_POWER_UP_EVENT = "power_up_event";
    public static final String POWER_UP_TIME = "power_up_time";
    public static final String IMAGE_FILE = "image_file";
    public static final String EXCEPTION = "exception";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    public static final String EXTRA_ERROR_TITLE = "error_title";
    public static final String EXTRA_ERROR_DESCRIPTION = "error_description";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_READ_ONLY = "read_only";
    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public static final String EXTRA_FIELD_SET_ID = "field_set_id";
    public static final String EXTRA_DEVICE_UUID = "device_uuid";
    public static final String EXTRA_CLONED_CONFIGURATION_UUID = "cloned_configuration_uuid";
    public static final String EXTRA_DIP_DEVICE_TYPE = "dip_device_type";
    public static final String EXTRA_DIP_SWITCH_KEY = "dip_switch_key";
    public static final String INTENT_EXTRA_DEVICE_ID = "device_id";
    public static final String INTENT_EXTRA_ENTER_NFC_MODE = "enter_nfc_mode";
    public static final String INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS = "communication_usecase_parameters";
    public static final String USERLEVEL_CHANGE_CONFIGURATION_MAP = "userlevel_change_configuration_map";
    public static final String INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING = "systemplug_dip_setting";

    private IntentExtras() {
    }
}
