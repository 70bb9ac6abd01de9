// Stand-in for the Singular tracker SDK's configuration under its short name (no published artifact has it).
package t.l.a;

public class c {
	public final String apiKey;
	public final String secret;
	/** Whether the SDK logs. */
	public boolean j;

	public c(String apiKey, String secret) {
		this.apiKey = apiKey;
		this.secret = secret;
	}
}
