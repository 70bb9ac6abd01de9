// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (Google's jar, published to no Maven
// repository), under the obfuscated name the code calls.
package t.g.b.g.a;

public enum c {
	SUCCESS,
	SERVICE_MISSING
}
