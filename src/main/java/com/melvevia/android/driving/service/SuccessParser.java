/*
 * Ignores the response data and returns the fixed string "success", as updateIntroduce's result
 * parser.
 */
package com.melvevia.android.driving.service;

final class SuccessParser implements ServerService.CallbackParser {

	final RestfulService service;

	SuccessParser(final RestfulService service) {
		this.service = service;
	}

	@Override
	public final Object parse(final Object data) {
		return "success";
	}
}
