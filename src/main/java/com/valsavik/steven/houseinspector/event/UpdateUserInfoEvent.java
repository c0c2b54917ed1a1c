/*
 * No fields or logic; the type itself is the message.
 */
package com.valsavik.steven.houseinspector.event;

public class UpdateUserInfoEvent {
    public UpdateUserInfoEvent() {
        super();
    }
}
