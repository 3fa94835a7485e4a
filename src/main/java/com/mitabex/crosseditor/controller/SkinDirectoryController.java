/*
 * Lists the subdirectory names of the install root's template folder and returns them as options
 * of an HTML select named Skin. Names are joined with commas and split again, so a name containing
 * a comma becomes two options.
 */
package com.mitabex.crosseditor.controller;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SkinDirectoryController {

	static final long serialVersionUID = 1;

	public String process(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		// variable instance
		PropertiesLoad PropertiesLoadValue = new PropertiesLoad();

		// get Installation PATH value
		String crosseditorRoot = PropertiesLoadValue.propertiesValue("NamoCommand.properties",
				"crosseditorInstallPath");

		if (crosseditorRoot.lastIndexOf(File.separator) != crosseditorRoot.length() - 1) {
			crosseditorRoot = new StringBuffer(crosseditorRoot).append(File.separator).toString();
		}

		String skinValue = "";

		String skinDirUrl = new StringBuffer(crosseditorRoot).append("template").toString();
		File skinDir = new File(skinDirUrl);
		// list returns null when the folder is missing or unreadable. skinValue then stays empty,
		// and "".split gives one empty string, producing a single empty option.
		String[] contents = skinDir.list();

		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				// Only directories are kept, in whatever order File.list returns them.
				File dirCheck = new File(new StringBuffer(skinDirUrl).append(File.separator).append(
						contents[i]).toString());
				try {
					if (dirCheck.isDirectory()) {

						if (skinValue.equals("")) {
							skinValue = contents[i];
						} else {
							skinValue = new StringBuffer(skinValue).append(",").append(contents[i])
									.toString();
						}
					}
				} catch (NumberFormatException e) {
				}
			}
		}

		String[] skinValues = skinValue.split(",");

		String optionTag = "<select name='Skin' id='Skin' style='width:300px;height:18px' class='form'>";

		for (int i = 0; i < skinValues.length; i++) {
			optionTag = new StringBuffer(optionTag).append("<option value='").append(skinValues[i])
					.append("'>").append(skinValues[i]).append("</option>").toString();
		}

		optionTag = new StringBuffer(optionTag).append("</select>").toString();

		return optionTag;
	}
}
