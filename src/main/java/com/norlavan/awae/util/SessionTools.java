package com.norlavan.awae.util;

import javax.servlet.http.HttpServletRequest;

public class SessionTools {

	/**
	 * Calling getSession() creates a new session when the request has none.
	 */
	public static boolean isAuthenticated(HttpServletRequest req) {
		// a session without the attribute counts as not authenticated
		return Boolean.TRUE.equals(req.getSession().getAttribute("authenticated"));
	}

}
