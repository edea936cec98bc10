package com.quasator.storyhighlightmaker;

/**
 * Values handed between screens: an operation (op) and its parameters that MainActivity carries out
 * when a screen gives way to it.
 */
public class GlobalVal {
    public static String op;
    public static String params;
}
