package com.britetia.dreamworld;

/**
 * The tests' view of the native game library stand-in (stubs/native/dreamworld.c), in the game's
 * place: what the Java side handed to it. Usable once DreamworldActivity has loaded the library.
 */
final class GameLibrary {
	/** Real width and height, then usable width and height, from DreamworldNativeInit. */
	static native int[] sizes();

	/** How many frames VSyncKicker has kicked. */
	static native long vsyncFrames();

	/** User name and password from the last LoginDetailsEntered. */
	static native String[] credentials();
}
