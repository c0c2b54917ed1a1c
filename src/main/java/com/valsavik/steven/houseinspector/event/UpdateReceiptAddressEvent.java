/*
 * A marker object without fields; its class alone identifies it.
 */
package com.valsavik.steven.houseinspector.event;

public class UpdateReceiptAddressEvent {
    public UpdateReceiptAddressEvent() {
        super();
    }
}
