package com.mitabex.crosseditor.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ImageUploadTest extends ServletTestBase {

	private static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2 };

	/** posts the upload form as the editor's hidden frame does */
	private String upload(String query, String fileName, String... fields) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
					+ "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(IMAGE);
		body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		HttpURLConnection connection = (HttpURLConnection) new URL(servlet + "?proc=ImageUpload&defaultUPath=/binary/&"
				+ query).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = connection.getOutputStream()) {
			body.writeTo(out);
		}
		return text(connection);
	}

	private String imageUrl(String answer) {
		Matcher url = Pattern.compile("imageURL:\"([^\"]*)\"").matcher(answer);
		assertTrue(answer, answer.contains("imageUploadResult(\"success\"") && url.find());
		return url.group(1);
	}

	@Test
	public void uploadsFillNumberedFoldersUnderUniqueNames() throws IOException {
		login("admin");
		String query = "imageSizeLimit=1000&imageViewerPlay=false";
		String[] fields = { "imageKind", "image", "imageMaxCount", "2", "imageUNameType", "real", "imageTempFName", "t" };
		assertEquals("http://" + host + "/binary/images/1/photo.png", imageUrl(upload(query, "photo.png", fields)));
		assertEquals("http://" + host + "/binary/images/1/photo_1.png", imageUrl(upload(query, "photo.png", fields)));
		assertEquals("http://" + host + "/binary/images/2/photo.png", imageUrl(upload(query, "photo.png", fields)));
		assertArrayEquals(IMAGE, Files.readAllBytes(editor.toPath().resolve("binary/images/2/photo.png")));
	}

	@Test
	public void uploadRefusesWrongKindAndSize() throws IOException {
		login("admin");
		String[] fields = { "imageKind", "image", "imageMaxCount", "10", "imageUNameType", "real", "imageTempFName", "t" };
		assertEquals("<script type=\"text/javascript\">parent.imageUploadResult(\"invalid_image\", \"image\");</script>",
				upload("imageSizeLimit=1000&imageViewerPlay=false", "notes.txt", fields));
		assertTrue(upload("imageSizeLimit=10&imageViewerPlay=false", "photo.png", fields)
				.contains("imageUploadResult(\"invalid_size\", \"10\")"));
		upload("imageSizeLimit=1000&imageViewerPlay=false", "photo.png", "imageMaxCount", "10");
		assertFalse(new File(editor, "binary/photo.png").exists());
	}

	@Test
	public void viewerLinkGivesBackTheUpload() throws IOException {
		login("admin");
		String answer = upload("imageSizeLimit=1000&imageViewerPlay=true", "my photo.png", "imageKind", "image",
				"imageMaxCount", "10", "imageUNameType", "real", "imageTempFName", "t", "imageTitle", "My \"best\" photo");
		assertTrue(answer, answer.contains("imageTitle:\"My \\\"best\\\" photo\""));
		String link = imageUrl(answer);
		assertTrue(link, link.startsWith(servlet + "?proc=ImageViewer&imagesrc="));
		assertArrayEquals(IMAGE, get(link));
	}
}
