/*
 * Immutable event that carries one integer type, set only through the constructor.
 */
package com.meltera.idpauthenticator_zt.bean;

public class AddEvent {
    private int type;

    public int getType() {
        return type;
    }

    public AddEvent(int type) {
        this.type = type;
    }
}
