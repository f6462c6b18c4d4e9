package com.zenvozo;

public final class R {
    private R() {
    }
}
