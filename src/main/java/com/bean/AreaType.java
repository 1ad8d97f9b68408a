/*
 * Two server areas with fixed int codes; value() returns the code wherever an int areaType is
 * expected.
 */
package com.bean;

/**
 * The server area a game runs in; it picks the SDK's hosts (see ConstUrl).
 */
public enum AreaType {
    MainlandChina(0),
    Oversea(1);

    private final int value;

    AreaType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
