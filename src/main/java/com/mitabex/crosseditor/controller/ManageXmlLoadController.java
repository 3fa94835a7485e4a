/*
 * Reads a text file below the install root named in the properties file and returns its lines
 * joined into one string. The slash-separated xmlPath parameter is rebuilt with the platform
 * separator and appended to the root. Both paths are then made canonical, and a file that lands
 * outside the root yields an empty string. Any exception also yields an empty string, and the
 * reader is closed in the finally block.
 */
package com.mitabex.crosseditor.controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageXmlLoadController {

	static final long serialVersionUID = 1;

	public String process(HttpServletRequest request, HttpServletResponse response) {

		// variable instance
		PropertiesLoad PropertiesLoadValue = new PropertiesLoad();

		String resultCheck = "";

		BufferedReader xmlText = null;

		// request parameter
		String xmlPath = request.getParameter("xmlPath");

		String xmlPathValue = "";

		// Empty segments from leading, trailing or doubled slashes are dropped, so
		// "/config//a.xml" becomes "config" + sep + "a.xml" + sep. getCanonicalFile later strips
		// that trailing separator.
		String[] array = xmlPath.split("/");

		for (int i = 0; i < array.length; i++) {
			if (!array[i].equals("")) {
				xmlPathValue = new StringBuffer(xmlPathValue).append(array[i]).append(File.separator)
						.toString();
			}
		}

		try {
			// get Installation PATH value
			String documentRootPath = PropertiesLoadValue.propertiesValue("NamoCommand.properties",
					"crosseditorInstallPath");

			if (documentRootPath.lastIndexOf(File.separator) != documentRootPath.length() - 1) {
				documentRootPath = new StringBuffer(documentRootPath).append(File.separator).toString();
			}

			String xml_url = new StringBuffer(documentRootPath).append(xmlPathValue).toString();

			File baseDir = new File(documentRootPath).getCanonicalFile();
			File xmlFile = new File(xml_url).getCanonicalFile();

			String basePrefix = baseDir.getPath();
			if (!basePrefix.endsWith(File.separator)) {
				basePrefix = new StringBuffer(basePrefix).append(File.separator).toString();
			}

			// Canonical form resolves ".." segments before this test. The separator on the prefix
			// keeps a sibling such as "rootX" from matching "root".
			if (!xmlFile.getPath().startsWith(basePrefix)) {
				return "";
			}

			xmlText = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), "utf-8"));

			String Line = "";

			// readLine drops the line breaks, so lines are joined with nothing between them.
			while ((Line = xmlText.readLine()) != null) {
				// xml read
				resultCheck = new StringBuffer(resultCheck).append(Line).toString();
			}

			return resultCheck;

		} catch (Exception ex) {
			return "";
		} finally {
			try {
				if (xmlText != null) {
					xmlText.close();
				}
			} catch (Exception ex) {
			}
		}
	}
}
