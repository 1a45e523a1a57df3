/*
 * Ignores the response body and always returns "success", so callers learn only that the
 * submission completed.
 */
package com.melvevia.android.driving.service;

final class SubmitResponseParser implements ServerService.CallbackParser {
	final RestfulService service;

	SubmitResponseParser(RestfulService service) {
		this.service = service;
	}

	@Override
	public Object parse(Object response) {
		return "success";
	}

}
