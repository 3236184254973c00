/*
 * Holds process-wide mutable host and API key strings, empty until assigned.
 */
package com.obbedex.services.external.hex;

public class AppConfig {

    public static String host = "";

    public static String apiKey = "";
}
