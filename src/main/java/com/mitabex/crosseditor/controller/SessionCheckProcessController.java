/*
 * Reports whether the session holds a memId attribute: "ok" when it is set, "NotFound" otherwise.
 */
package com.mitabex.crosseditor.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionCheckProcessController {

	// variables
	static final long serialVersionUID = 1;

	public String process(HttpServletRequest request, HttpServletResponse response) {

		// Passing true creates a session when none exists, so a first request gets "NotFound"
		// rather than a null session.
		HttpSession session = request.getSession(true);

		String sessionValue = (String) session.getAttribute("memId");
		String sessionCheck = null;

		try {
			if (sessionValue != null) {
				sessionCheck = "ok";
			} else {
				sessionCheck = "NotFound";
			}

			return sessionCheck;

		} catch (Exception ex) {
			return sessionCheck;
		}
	}

}
