/*
 * Declares four methods; one takes a session event, another takes settings plus a token string.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.settings.b;
import io.re;

interface z extends re {

  void a();

  void a(SessionEvent.a_2 event);

  void a(b settings, String token);

  void b();
}
