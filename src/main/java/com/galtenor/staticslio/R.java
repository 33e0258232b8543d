package com.galtenor.staticslio;

public final class R {
    private R() {}
}
