/*
 * Runtime assertion helpers: evalAssertion throws the unchecked AssertException when the condition
 * is false, with "Assertion failed." or "Assertion failed: " followed by the given message.
 */
package de.galrivio.sopas.utils;

public final class Assert {

	private Assert() {
	}

	public static void evalAssertion(boolean expr) {
		evalAssertion(expr, null);
	}

	public static void evalAssertion(boolean expr, String message) {
		if (!expr) {
			StringBuffer buffer = new StringBuffer("Assertion failed");
			if (message != null) {
				buffer.append(": ");
				buffer.append(message);
			}
			else {
				buffer.append(".");
			}
			throw new AssertException(buffer.toString());
		}
	}

}
