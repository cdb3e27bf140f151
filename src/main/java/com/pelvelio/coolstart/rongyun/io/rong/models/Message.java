/*
 * Exposes a type string through a getter; only subclasses or same-package code can set the
 * protected field.
 */
package com.pelvelio.coolstart.rongyun.io.rong.models;

public class Message {
    public String getType() {
        return type;
    }

    protected String type;

    public Message() {

    }
}
