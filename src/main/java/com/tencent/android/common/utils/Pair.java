/*
 * Both fields are public and final, so a pair is read directly and never changes.
 */
package com.tencent.android.common.utils;

/** Two values held together, such as a cookie's name and value. */
public class Pair<F, S> {
	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
