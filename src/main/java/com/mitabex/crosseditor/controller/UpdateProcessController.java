/*
 * Applies a config update when update/config/config.xml exists under the install root.
 * ManageUtil.update_check compares it with config/xmls/Config.xml, and on true the result of
 * update_xml is returned. Otherwise the result is "updateNotFound", and any exception gives an
 * empty string.
 */
package com.mitabex.crosseditor.controller;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateProcessController {

	// variables
	static final long serialVersionUID = 1L;

	public String process(HttpServletRequest request, HttpServletResponse response) {

		// variables
		ManageUtil manage_Util = new ManageUtil();
		PropertiesLoad PropertiesLoadValue = new PropertiesLoad();

		String resultCheck = null;

		try {
			// get Installation PATH value
			String documentRootPath = PropertiesLoadValue.propertiesValue("NamoCommand.properties",
					"crosseditorInstallPath");

			// The separator is added so both joined paths stay well-formed when the configured
			// root lacks a trailing one.
			if (documentRootPath.lastIndexOf(File.separator) != documentRootPath.length() - 1) {
				documentRootPath = new StringBuffer(documentRootPath).append(File.separator).toString();
			}

			String update_xml_url = new StringBuffer(documentRootPath).append("update").append(
					File.separator).append("config").append(File.separator).append("config.xml").toString();
			String before_xml_url = new StringBuffer(documentRootPath).append("config").append(
					File.separator).append("xmls").append(File.separator).append("Config.xml").toString();

			File update_xml = new File(update_xml_url);

			if (update_xml.exists()) {
				boolean update_check_value = manage_Util.update_check(update_xml_url, before_xml_url);

				if (update_check_value) {
					resultCheck = manage_Util.update_xml(update_xml_url, before_xml_url);
				} else {
					resultCheck = "updateNotFound";
				}
			} else {
				resultCheck = "updateNotFound";
			}

			return resultCheck;

		} catch (Exception ex) {
			return "";
		}
	}
}
