package com.mitabex.crosseditor.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class AdminJobsTest extends ServletTestBase {

	@Test
	public void editorLoginWritesServletPathAndStoresInstallPath() throws IOException {
		assertEquals("ok", call("EditorLogin", "m_id", "admin", "passwd", "admin", "servletPathValue", "/app",
				"InstallPath", editor.getPath()));
		assertEquals("var contextPath = '/app';\nvar servletMappingName = 'CrosseditorServlet'; ",
				read("js/ext/namo_servletContextPath.js"));
		assertEquals(editor.getPath() + File.separator,
				new PropertiesLoad().propertiesValue("NamoCommand.properties", "crosseditorInstallPath"));
	}

	@Test
	public void editorLoginRefusesWrongAccountAndFolder() throws IOException {
		PropertiesLoad settings = new PropertiesLoad();
		String installPath = settings.propertiesValue("NamoCommand.properties", "crosseditorInstallPath");
		assertEquals("passwdErr", login("wrong"));
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/editor/js/ext/namo_servletContextPath.js")),
				StandardCharsets.UTF_8), read("js/ext/namo_servletContextPath.js"));
		assertEquals(installPath, settings.propertiesValue("NamoCommand.properties", "crosseditorInstallPath"));
		assertEquals("IdErr", call("EditorLogin", "m_id", "root", "passwd", "admin", "servletPathValue", "",
				"InstallPath", ""));
		assertEquals("noDirectory", call("EditorLogin", "m_id", "admin", "passwd", "admin", "servletPathValue", "/",
				"InstallPath", temp.getRoot().getPath()));
	}

	@Test
	public void sessionLastsFromLoginToLogout() throws IOException {
		assertEquals("NotFound", call("sessionCheck"));
		assertEquals("ok", login("admin"));
		assertEquals("ok", call("sessionCheck"));
		assertEquals("ok", call("logout"));
		assertEquals("NotFound", call("sessionCheck"));
	}

	@Test
	public void accountSettingChangesPasswordOnlyWithTheOldOne() throws IOException {
		assertEquals("passwdErr", call("accountSetting", "passwd", "wrong", "newPasswd", "other"));
		assertEquals("ok", call("accountSetting", "passwd", "admin", "newPasswd", "n3w"));
		assertEquals("passwdErr", login("admin"));
		assertEquals("ok", login("n3w"));
	}

	@Test
	public void skinDirectoryListsSkinFolders() throws IOException {
		login("admin");
		new File(editor, "template/blue").mkdir();
		String select = call("skinDirectory");
		assertTrue(select, select.startsWith("<select name='Skin'"));
		assertTrue(select, select.contains("<option value='default'>default</option>"));
		assertTrue(select, select.contains("<option value='blue'>blue</option>"));
	}

	@Test
	public void manageSettingStoresImagePathsAndPostedSettings() throws IOException {
		login("admin");
		assertEquals("", call("imgPathCheck"));
		assertEquals("true", call("manageSetting", "ImageRealSavePath", "/srv/\uc774\ubbf8\uc9c0", "ImageUrlSavePath",
				"/img", "Skin", "blue & grey"));
		assertEquals("/srv/\uc774\ubbf8\uc9c0-/img", call("imgPathCheck"));
		assertEquals("true", call("manageSetting", "ImageRealSavePath", "", "ImageUrlSavePath", "", "Width", "90%"));
		String config = read("config/xmls/Config.xml");
		assertTrue(config, config.contains("<Skin>blue &amp; grey</Skin>"));
		assertTrue(config, config.contains("<Width>90%</Width>"));
	}

	@Test
	public void manageXmlLoadReadsOnlyInsideTheFolder() throws IOException {
		login("admin");
		Files.write(temp.getRoot().toPath().resolve("outside.xml"), "<secret/>".getBytes(StandardCharsets.UTF_8));
		assertTrue(call("manageXmlLoad", "xmlPath", "/config/xmls/Config.xml").contains("<Skin>default</Skin>"));
		assertEquals("", call("manageXmlLoad", "xmlPath", "/../outside.xml"));
	}

	@Test
	public void updateAddsNewFieldsAndKeepsValues() throws IOException {
		login("admin");
		assertEquals("updateNotFound", call("update"));
		File update = new File(editor, "update/config/config.xml");
		update.getParentFile().mkdirs();
		Files.write(update.toPath(), ("<config><editor><Skin>new</Skin><Width>1</Width><Height>2</Height>"
				+ "<Lang>en &amp; ko</Lang></editor><upload><ImageMaxCount>5</ImageMaxCount></upload></config>")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(editor.toPath().resolve("config/xmls/Config.xml"), read("config/xmls/Config.xml")
				.replace("default", "a &amp; b").getBytes(StandardCharsets.UTF_8));
		assertEquals("sucess", call("update"));
		String config = read("config/xmls/Config.xml");
		assertTrue(config, config.contains("<Lang>en &amp; ko</Lang>"));
		assertTrue(config, config.contains("<Skin>a &amp; b</Skin>"));
		assertEquals("updateNotFound", call("update"));
	}

	@Test
	public void saveAsAnswersUtf8Download() throws IOException {
		HttpURLConnection download = post("SaveAs", "save_string", "<p>caf\u00e9</p>");
		assertArrayEquals(withByteOrderMark("<p>caf\u00e9</p>"), bytes(download));
		assertEquals("attachment;filename=untitled.html", download.getHeaderField("Content-Disposition"));
	}
}
