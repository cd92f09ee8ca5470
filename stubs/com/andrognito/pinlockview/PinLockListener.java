// Stand-in for the PinLockView library's listener (com.andrognito.pinlockview.PinLockListener).
// A small stand-in written for this project; it is not the vendor's code.
package com.andrognito.pinlockview;

/**
 * Told by {@link PinLockView} about the PIN being typed.
 */
public interface PinLockListener {

    /** The PIN reached its full length. */
    void onComplete(String pin);

    /** The last digit was deleted. */
    void onEmpty();

    /** A digit was added or deleted. */
    void onPinChange(int pinLength, String intermediatePin);
}
