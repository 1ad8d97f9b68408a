/*
 * Two level numbers with no setters, filled from parsed JSON; a key missing from it leaves that
 * level at 0.
 */
package com.cyvalia.manager.model;

/**
 * The player's city level and the lowest level allowed to chat in groups, set by
 * gameCallChat("updateCityLevelLimitInfo", json).
 */
public class CityLevel {
    private int cityLevel;
    private int minCityLevel;

    public int getCityLevel() {
        return cityLevel;
    }

    public int getMinCityLevel() {
        return minCityLevel;
    }
}
