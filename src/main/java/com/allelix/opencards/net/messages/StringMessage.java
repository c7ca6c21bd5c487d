/*
 * Renders as type, '#', text, then Common.END_LINE_DELIMITER; type 2 with text hi gives 2#hi
 * followed by the delimiter, and null text appends the word null.
 */
package com.allelix.opencards.net.messages;

import com.allelix.opencards.net.Common;

public class StringMessage {
	public short type;
	public String text;

	public String toString() {
		return new StringBuffer().append(type).append("#").append(text).append(Common.END_LINE_DELIMITER).toString();
	}
}
