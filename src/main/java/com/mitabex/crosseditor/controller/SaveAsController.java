/*
 * Returns the posted save_string as a downloaded untitled.html, encoded as UTF-8 and preceded by
 * three fixed bytes. An absent or empty parameter writes nothing, and any exception is swallowed
 * with no response body.
 */
package com.mitabex.crosseditor.controller;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveAsController {

	// variables
	static final long serialVersionUID = 1;

	public void process(HttpServletRequest request, HttpServletResponse response) {

		try {
			if (request.getParameter("save_string") == null || request.getParameter("save_string").equals("")) {
				return;
			}

			response.setContentType("text/html;charset=utf-8");

			response.setHeader("Content-Disposition", "attachment;filename=untitled.html");

			OutputStream outs = response.getOutputStream();

			outs.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });

			outs.write(request.getParameter("save_string").getBytes("UTF-8"));

			outs.flush();
			outs.close();

			return;

		} catch (Exception ex) {
			return;
		}
	}

}
