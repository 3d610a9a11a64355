/*
 * Token type codes shared by scanner and parser, with SYMBOL_NAMES listing a display name for each
 * code in order 0 through 8.
 */
package de.galrivio.sopas.serializer.defvalue;

public interface ISymbols {

    int LBRACE = 0x0;
    int RBRACE = 0x1;
    int BOOLEAN = 0x2;
    int INTEGER = 0x3;
    int FLOAT = 0x4;
    int CHAR = 0x5;
    int IDENTIFIER = 0x6;
    int STRING = 0x7;
    int EOF = 0x8;
    static final String[] SYMBOL_NAMES = {"Left Brace", "Right Brace", "Boolean", "Integer", "Float", "Char", "Identifier", "String", "EOF"};
}
