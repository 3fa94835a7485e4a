package com.mitabex.crosseditor.controller;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Test;

public class EditorAuthTest extends ServletTestBase {

	@Test
	public void productInfoComesFromTheSettingsAndOtherKeysAreRefused() throws IOException {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(setting("EditorInformation.properties").toFile())) {
			props.load(in);
		}
		props.setProperty("ce_company", "Company");
		props.setProperty("ce_use", "use");
		props.setProperty("ce_serial", "serial");
		props.setProperty("ce_lkt", "lkt");
		try (FileOutputStream out = new FileOutputStream(setting("EditorInformation.properties").toFile())) {
			props.store(out, "");
		}
		assertEquals("Company|use|serial|lkt", call("EditorAuth", "editorkey", "ProductInfo"));
		assertEquals("NULL", call("EditorAuth", "editorkey", "someKey"));
	}

	@Test
	public void noReachableLicenceServerAnswersNull() throws IOException {
		assertEquals("NULL", call("EditorAuth", "connection", "k"));
	}
}
