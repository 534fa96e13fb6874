/*
 * Declares an empty class with no fields or methods in the activity package.
 */
package com.Jalvivik.Cash.activity;

public class SmsActivity {
}
