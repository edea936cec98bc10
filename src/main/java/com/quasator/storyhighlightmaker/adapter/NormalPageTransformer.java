/*
 * Declares an empty class with no fields or methods.
 */
package com.quasator.storyhighlightmaker.adapter;

public class NormalPageTransformer {
}
