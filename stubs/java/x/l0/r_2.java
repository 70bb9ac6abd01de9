// Stand-in for the obfuscated text helper x.l0.r_2 of a library that can't be had: the one call the
// sign-in makes, kept under its name.
package x.l0;

public final class r_2 {

	/** Whether [text] is null or empty. */
	public static boolean w(String text) {
		return text == null || text.isEmpty();
	}
}
