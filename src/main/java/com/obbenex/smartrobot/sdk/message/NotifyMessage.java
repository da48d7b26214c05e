/*
 * A SensorReplyMessage that equals only other NotifyMessage instances with equal inherited state.
 */
package com.obbenex.smartrobot.sdk.message;

public class NotifyMessage extends SensorReplyMessage {
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NotifyMessage)) return false;
        return super.equals(object);
    }
}
