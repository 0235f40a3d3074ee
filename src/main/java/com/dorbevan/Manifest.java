/*
 * Exposes the app's C2D_MESSAGE permission string as Manifest.permission.C2D_MESSAGE.
 */
package com.dorbevan;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.dorbevan.permission.C2D_MESSAGE";
	}

}
