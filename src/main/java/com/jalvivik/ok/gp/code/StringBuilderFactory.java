package com.jalvivik.ok.gp.code;

public class StringBuilderFactory {
    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }
}
