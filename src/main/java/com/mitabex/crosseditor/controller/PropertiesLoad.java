/*
 * Reads and writes one key of a properties file found by name on the context class loader, falling
 * back to the system loader when there is none. The resource URL is turned into a file path.
 * Errors become return values instead of exceptions: propertiesValue gives "fileNotFound" on any
 * failure and null for an absent key, and setProperty gives "ok" or "error".
 */
package com.mitabex.crosseditor.controller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class PropertiesLoad {

	// get properties value
	public String propertiesValue(String propertyFile, String propertyId) throws IOException {

		try {
			String configFilePath = null;
			String keyValue = null;

			URL url = null;

			// get File Path
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) {
				cl = ClassLoader.getSystemClassLoader();
			}

			// new File(URI) accepts only file URLs, so a resource packed inside a jar throws and
			// ends in the catch.
			url = cl.getResource(propertyFile);

			if (url != null) {
				configFilePath = new File(url.toURI()).getPath();
			}

			Properties props = new Properties();
			try (FileInputStream fis = new FileInputStream(configFilePath)) {
				props.load(fis);
			}

			keyValue = props.getProperty(propertyId);

			return keyValue;
		} catch (Exception e) {
			return "fileNotFound";
		}
	}

	// set properties value
	public String setProperty(String propertyFile, String keyName, String value) throws IOException {

		try {

			String configFilePath = null;

			URL url = null;

			// get File Path
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) {
				cl = ClassLoader.getSystemClassLoader();
			}
			url = cl.getResource(propertyFile);
			if (url != null) {
				configFilePath = new File(url.toURI()).getPath();
			}

			Properties props = new Properties();
			try (FileInputStream fis = new FileInputStream(configFilePath)) {
				props.load(new BufferedInputStream(fis));
			}

			// store writes the whole loaded set back, so comments and key order in the file are
			// not kept.
			props.setProperty(keyName, value);
			try (FileOutputStream fos = new FileOutputStream(configFilePath)) {
				props.store(fos, "");
			}

			return "ok";

		} catch (Exception ex) {
			return "error";
		}
	}
}
