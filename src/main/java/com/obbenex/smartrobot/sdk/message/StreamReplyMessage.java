/*
 * Uses SensorReplyMessage's packet-list payload; equality also requires both objects to be
 * StreamReplyMessage.
 */
package com.obbenex.smartrobot.sdk.message;

public class StreamReplyMessage extends SensorReplyMessage {
	public StreamReplyMessage() {}

	public boolean equals(Object o) {
		if (!(o instanceof StreamReplyMessage))
			return false;

		return super.equals(o);
	}
}
