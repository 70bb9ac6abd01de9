// Stand-in for the LINE SDK (not to be had): an answer of LINE and its data.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
	private final LineApiResponseCode responseCode;
	private final R responseData;

	public LineApiResponse(LineApiResponseCode responseCode, R responseData) {
		this.responseCode = responseCode;
		this.responseData = responseData;
	}

	public LineApiResponseCode getResponseCode() {
		return responseCode;
	}

	public R getResponseData() {
		return responseData;
	}
}
