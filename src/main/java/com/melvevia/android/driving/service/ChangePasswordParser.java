/*
 * Ignores the response data and returns the fixed string "success" as the result of a password
 * change.
 */
package com.melvevia.android.driving.service;

final class ChangePasswordParser implements ServerService.CallbackParser {

	final RestfulService service;

	ChangePasswordParser(final RestfulService service) {
		this.service = service;
	}

	@Override
	public final Object parse(final Object data) {
		return "success";
	}
}
