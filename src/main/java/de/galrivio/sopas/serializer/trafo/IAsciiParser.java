package de.galrivio.sopas.serializer.trafo;

/**
 * Parses one number of the ASCII (CoLa-A) representation.
 */
interface IAsciiParser
{
    void parse(AsciiParserContext ctx);
}
