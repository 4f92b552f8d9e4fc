// Stand-in for PinLockView's com.andrognito.pinlockview.PinLockListener (com.andrognito.pinlockview,
// not served by Maven Central): told of each change of the entered PIN and of the full PIN.
package com.andrognito.pinlockview;

public interface PinLockListener {

    void onComplete(String pin);

    void onPinChange(int pinLength, String intermediatePin);
}
