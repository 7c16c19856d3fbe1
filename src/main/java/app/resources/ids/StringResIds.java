/*
 * Four compile-time int constants, inlined into callers when those callers compile.
 */
package app.resources.ids;

public final class StringResIds {
	public final static int firstId = 0x7f0f0007;
	public final static int secondId = 0x7f0f018f;
	public final static int thirdId = 0x7f0f019b;
	public final static int fourthId = 0x7f0f019c;
}
