package com.mitabex.crosseditor.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

public class MimeDecoderTest extends ServletTestBase {

	private static final byte[] RED = { 1, 2, 3, (byte) 0xFF, 10, 13 };
	private static final byte[] GREEN = { 4, 5, 6, 0, 7 };

	private String decode(String message) throws IOException {
		return call("MimeDecoder", "mimeContent", message, "imageMaxCount", "10", "defaultUPath", "/binary/",
				"imageViewerPlay", "false", "imageUNameType", "real", "imageOrgPath", "");
	}

	@Test
	public void webArchiveImagesAreSavedAndLinked() throws IOException {
		login("admin");
		String message = "MIME-Version: 1.0\r\nContent-Type: multipart/related;\r\n\tboundary=\"----=_Part\"\r\n\r\n"
				+ "------=_Part\r\nContent-Type: text/html; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
				+ "<p>Hi <img src=3D\"http://site.test/img/red.png\"><img src=3D\"cid:g1@site\"></p>\r\n"
				+ "------=_Part\r\nContent-Type: image/png\r\nContent-Transfer-Encoding: base64\r\n"
				+ "Content-Location: http://site.test/img/red.png\r\n\r\n" + Base64.getEncoder().encodeToString(RED) + "\r\n"
				+ "------=_Part\r\nContent-Type: image/png; name=\"green.png\"\r\nContent-Transfer-Encoding: base64\r\n"
				+ "Content-ID: <g1@site>\r\n\r\n" + Base64.getMimeEncoder().encodeToString(GREEN) + "\r\n"
				+ "------=_Part--\r\n";
		String url = "http://" + host + "/binary/mime/images/1/";
		assertEquals("<p>Hi <img src='" + url + "red.png'><img src='" + url + "green.png'></p>",
				URLDecoder.decode(decode(message), "ISO-8859-1"));
		assertArrayEquals(RED, Files.readAllBytes(editor.toPath().resolve("binary/mime/images/1/red.png")));
		assertArrayEquals(GREEN, Files.readAllBytes(editor.toPath().resolve("binary/mime/images/1/green.png")));
	}

	@Test
	public void messageWithoutContentTypeAnswersError() throws IOException {
		login("admin");
		assertEquals("%3CError%3ENot%20found%20content-type", decode("Subject: none\r\n\r\nbody"));
	}

	@Test
	public void templateLoadSkipsByteOrderMark() throws IOException {
		Files.write(editor.toPath().resolve("template/default/page.html"), withByteOrderMark("<p>caf\u00e9 \u4e2d</p>"));
		String path = "/" + webRoot.toPath().relativize(editor.toPath()).toString().replace('\\', '/');
		assertEquals("%3Cp%3Ecaf%E9%20%u4E2D%3C/p%3E", call("TemplateLoad", "tPath", path + "/template/default/page.html"));
	}
}
