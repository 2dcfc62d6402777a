/*
 * Receives a picker dialog's outcome: the chosen index through finish, or cancel when its Cancel
 * button is pressed.
 */
package com.brilevex.divingphotopro;

public interface DialogCallback {
    public void finish(int returnVal);

    public void cancel();
}
