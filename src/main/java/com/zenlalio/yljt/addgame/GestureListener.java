package com.zenlalio.yljt.addgame;

/**
 * Steps of drawing, checking and revising a pattern that this package's GestureLockView reports.
 */
public interface GestureListener {

    void onGestureStart();

    void onVerifySuccess();

    void onVerifyFailed();

    void onNewPasswordRecorded();

    void onNewPasswordConfirmed();

    void onNewPasswordMismatch();

    void onPasswordTooShort();

    void onReviseFinished();

    void onReviseUnfinished();
}
