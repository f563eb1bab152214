package com.miui.misight;

public final class R {
    private R() {
    }
}
