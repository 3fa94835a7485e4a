package com.mitabex.crosseditor.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoutProcessController {

	// variables
	static final long serialVersionUID = 1L;

	public String process(HttpServletRequest request, HttpServletResponse response) {

		// end the admin session opened by LoginProcessController
		HttpSession session = request.getSession(true);
		session.invalidate();

		return "ok";
	}
}
