/*
 * Renders as the type, then '#', then Common.END_LINE_DELIMITER, so type 3 gives 3# followed by
 * the delimiter.
 */
package com.allelix.opencards.net.messages;

import com.allelix.opencards.net.Common;

public class ShortMessage {
	public short type;

	public String toString() {
		return new StringBuffer().append(type).append("#").append(Common.END_LINE_DELIMITER).toString();
	}
}
