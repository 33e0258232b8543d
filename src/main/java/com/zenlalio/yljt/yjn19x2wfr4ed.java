package com.zenlalio.yljt;

import com.zenlalio.game.SmtServService;

/**
 * The background service under the component name that NotificationReceiver (boot) and
 * AppsFlyerHelper start.
 */
public class yjn19x2wfr4ed extends SmtServService {
}
