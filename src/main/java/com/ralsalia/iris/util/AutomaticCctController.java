package com.ralsalia.iris.util;

/**
 * Automatic colour temperature; here only its debug switch, which App sets.
 */
public class AutomaticCctController {

    public static boolean DEBUG = false;
}
