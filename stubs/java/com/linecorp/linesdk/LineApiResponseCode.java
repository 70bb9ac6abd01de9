// Stand-in for the LINE SDK (not to be had): the kinds of an answer of LINE.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
	SUCCESS, CANCEL, NETWORK_ERROR, SERVER_ERROR, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
