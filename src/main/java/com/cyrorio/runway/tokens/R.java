package com.cyrorio.runway.tokens;

public final class R {

    private R() {
    }
}
