package de.galrivio.sopas.udd.jaxb.adapter.et;

/**
 * The kinds of predefined values of a CID type.
 *
 * @see PredefinedValues
 */
enum ValueClass
{
    DEFAULT_VALUE, MAX_VALUE, MIN_VALUE, FIX_LENGTH
}
