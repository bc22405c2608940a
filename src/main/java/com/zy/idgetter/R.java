package com.zy.idgetter;

public final class R {
    private R() {}
}
