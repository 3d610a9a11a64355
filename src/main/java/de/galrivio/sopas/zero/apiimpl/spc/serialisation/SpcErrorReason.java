package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

/**
 * Why the device data of a project file could not be read. The number at the end of a name is
 * the number of arguments its message takes.
 */
public enum SpcErrorReason {
	IMPORT_ERROR_UNKNOWN_FILEHEADER_1,
	IMPORT_ERROR_UNEXPECTED_EOF,
	IMPORT_ERROR_RECORD_TOO_BIG_1
}
