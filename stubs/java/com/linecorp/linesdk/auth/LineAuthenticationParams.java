// Stand-in for the LINE SDK (not to be had): what a LINE login asks for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;
import java.util.List;

public class LineAuthenticationParams {
	public enum BotPrompt { normal, aggressive }

	public static class Builder {
		public Builder botPrompt(BotPrompt botPrompt) {
			return this;
		}

		public Builder scopes(List<Scope> scopes) {
			return this;
		}

		public LineAuthenticationParams build() {
			return new LineAuthenticationParams();
		}
	}
}
