/*
 * Fetches the page named by tPath from this server and returns its text with lines joined by "\n",
 * double quotes turned into single quotes, and escaping by Util.escape. A root-relative path gets
 * the scheme and Host header in front. A URL whose authority differs from the Host header returns
 * an empty string, and the fetch itself goes to the server's local address and port.
 * UnicodeInputStream supplies the charset, and the platform default is used when it gives none.
 */
package com.mitabex.crosseditor.controller;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateLoadController {

	static final long serialVersionUID = 1;

	public String process(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		// variable instance
		Util manage_Util = new Util();

		// content
		String content = "";
		String data = "";

		// xml url path
		String url_path = request.getParameter("tPath");

		// scheme find
		String getScheme = request.getScheme();

		if (!url_path.equals("")) {

			if (url_path.substring(0, 1).equals("/")) {
				url_path = new StringBuffer(getScheme).append("://").append(request.getHeader("host"))
						.append(url_path).toString();
			}

			InputStream fis = null;
			InputStreamReader isr = null;
			BufferedReader br = null;

			try {
				URL url = new URL(url_path);
				// only a page of this site is read, and from this server itself, whatever the Host header names
				if (!String.valueOf(url.getAuthority()).equalsIgnoreCase(request.getHeader("host"))) {
					return "";
				}
				url = new URL(getScheme, request.getLocalAddr(), request.getLocalPort(), url.getFile());
				URLConnection connection = url.openConnection();
				fis = connection.getInputStream();
				UnicodeInputStream uis = new UnicodeInputStream(fis, null);
				String enc = uis.getEncoding();
				if (enc == null) {
					isr = new InputStreamReader(uis);
				} else {
					isr = new InputStreamReader(uis, enc);
				}
				br = new BufferedReader(isr);
				String lineBreak = "";

				// lineBreak is empty on the first pass, so the text starts without a newline.
				while (true) {
					if ((data = br.readLine()) == null) {
						break;
					}

					content = new StringBuffer(content).append(lineBreak).append(data).toString();
					lineBreak = "\n";
				}

				content = content.replace('"', '\'');

				return manage_Util.escape(content);

			} catch (FileNotFoundException fnfe) {
				return "";
			} catch (IOException ioe) {
				return "";
			} finally {
				// On an early failure fis is still null, so the first close throws and this catch
				// returns an empty string. A return here replaces whatever the try returned.
				try {
					fis.close();
					isr.close();
					br.close();
				} catch (Exception ex) {
					return "";
				}
			}
		} else {
			return "";
		}
	}
}
