/*
 * Gson fills these public fields by name from the config's "textColor" and "strokeColor" keys.
 */
package com.dalrolio.ecg.chatui.dynamic.model;

/**
 * The colours of a job title from the dynamic UI config, as colour strings ("#RRGGBB").
 */
public class JobTitleColor {
    public String textColor;
    public String strokeColor;
}
