package com.mitabex.crosseditor.controller;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class EditorAuthTest extends ServletTestBase {

	@Test
	public void productInfoComesFromTheSettingsAndOtherKeysAreRefused() throws IOException {
		PropertiesLoad settings = new PropertiesLoad();
		settings.setProperty("EditorInformation.properties", "ce_company", "Company");
		settings.setProperty("EditorInformation.properties", "ce_use", "use");
		settings.setProperty("EditorInformation.properties", "ce_serial", "serial");
		settings.setProperty("EditorInformation.properties", "ce_lkt", "lkt");
		assertEquals("Company|use|serial|lkt", call("EditorAuth", "editorkey", "ProductInfo"));
		assertEquals("NULL", call("EditorAuth", "editorkey", "someKey"));
	}

	@Test
	public void noReachableLicenceServerAnswersNull() throws IOException {
		assertEquals("NULL", call("EditorAuth", "connection", "k"));
	}
}
