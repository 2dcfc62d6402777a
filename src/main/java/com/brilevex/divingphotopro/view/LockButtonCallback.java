/*
 * Receives lock state changes and press and release events from LockButton.
 */
package com.brilevex.divingphotopro.view;

public interface LockButtonCallback {
   public void locked();
   public void unlocked();
   public void up();
    public void pressToLock();
}
