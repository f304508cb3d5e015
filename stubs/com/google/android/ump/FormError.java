package com.google.android.ump;

/**
 * Stand-in for the consent SDK's form error (the SDK is not served here). The stand-in never
 * fails, so none is ever made.
 */
public class FormError {
}
