package com.dalrolio.mailsdk.util;

/**
 * The mail SDK's name for com.lanvetor.util.ECKMapJsonUtil (same static members).
 */
public class ECKMapJsonUtil extends com.lanvetor.util.ECKMapJsonUtil {
}
