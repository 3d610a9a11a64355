/*
 * Unchecked failure thrown by Assert; only this package can construct it.
 */
package de.galrivio.sopas.utils;

public class AssertException extends RuntimeException {
	AssertException(String message) {
		super(message);
	}
}
