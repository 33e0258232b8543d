package com.zenlalio.yljt.app.gesture;

/**
 * Steps of drawing a gesture pattern that GestureLockView reports to its screen. The view calls
 * the default methods; each hands on to the step the screen implements.
 */
public interface GestureLockListener {

    void onDrawStart();

    void onFirstPatternRecorded();

    void onPwdSetComplete();

    void onSaveFailed();

    void onTooFewPoints();

    void onPatternMismatch();

    void onVerifySuccess();

    void onVerifyFailed();

    void onRequestSafeQuestion();

    default void onSetPatternStart() {
        onDrawStart();
    }

    default void onFirstPatternSaved() {
        onFirstPatternRecorded();
    }

    default void onPasswordSet() {
        onPwdSetComplete();
    }

    default void onPasswordNotSet() {
        onSaveFailed();
    }

    default void onPatternTooShort() {
        onTooFewPoints();
    }

    default void onFinish() {
        onRequestSafeQuestion();
    }
}
