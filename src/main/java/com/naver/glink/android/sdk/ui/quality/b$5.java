/*
 * Declares an empty public class with no fields or methods.
 */
package com.naver.glink.android.sdk.ui.quality;

public class b$5 {
}
