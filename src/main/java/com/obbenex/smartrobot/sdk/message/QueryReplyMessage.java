/*
 * A SensorReplyMessage that equals only other QueryReplyMessage instances with equal inherited
 * state.
 */
package com.obbenex.smartrobot.sdk.message;

public class QueryReplyMessage extends SensorReplyMessage {
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof QueryReplyMessage)) return false;
        return super.equals(object);
    }
}
