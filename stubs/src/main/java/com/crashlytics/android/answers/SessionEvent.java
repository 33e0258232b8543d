// Stand-in for the Crashlytics Answers session event type and its builder a_2.
package com.crashlytics.android.answers;

final class SessionEvent {
    static class a_2 {
    }
}
