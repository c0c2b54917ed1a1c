/*
 * Holds no data; instances differ only by their class type.
 */
package com.valsavik.steven.houseinspector.event;

public class UpdateLoginStateEvent {
    public UpdateLoginStateEvent() {
        super();
    }
}
