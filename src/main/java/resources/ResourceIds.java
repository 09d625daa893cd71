/*
 * Holds one int constant, resourceId, in a nested ResourceValues class.
 */
package resources;

public final class ResourceIds {
	public static final class ResourceValues {
		public static final int resourceId = 2131429352;
	}
}
