package com.mitabex.crosseditor.controller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

public class Util {

	private static final String[] IMAGE_EXT = { "jpg", "jpeg", "gif", "png", "bmp" };
	private static final String[] FLASH_EXT = { "swf" };
	private static final String[] MOVIE_EXT = { "avi", "wmv", "asf", "mpg", "mpeg", "mov", "mp4" };

	/**
	 * the encoded editor key handed to the client once the licence server accepts it
	 */
	public String createEncodeEditorKey(String editorKey) {
		return Base64Encoding(editorKey);
	}

	/**
	 * asks the licence server, posting conkey=conval when conkey is given; "false" when it cannot be asked
	 */
	public String getEditorAuth(String checkUri, String conkey, String conval) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(checkUri).openConnection();
			if (conkey != null && !conkey.equals("")) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(new StringBuffer(URLEncoder.encode(conkey, "UTF-8")).append("=")
						.append(URLEncoder.encode(conval, "UTF-8")).toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			return new String(readBytes(connection.getInputStream()), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			return "false";
		}
	}

	/**
	 * the script that hands an upload's result to the page that posted it
	 */
	public String executeScript(String type, String value) {
		String argument = value;
		if (!type.equals("success")) {
			argument = new StringBuffer("\"").append(scriptString(value)).append("\"").toString();
		}
		return new StringBuffer("<script type=\"text/javascript\">parent.imageUploadResult(\"").append(type)
				.append("\", ").append(argument).append(");</script>").toString();
	}

	/**
	 * the text made safe to stand between double quotes in a script block
	 */
	public String scriptString(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\r", "\\r")
				.replace("\n", "\\n").replace("<", "\\x3C");
	}

	/**
	 * the kind of an upload: flash, image or movie, judged as the upload chooses its sub-folder
	 */
	public String getImageKind(String imageKind) {
		String kind = imageKind.toLowerCase();
		if (kind.indexOf("flash") != -1) {
			return "flash";
		} else if (kind.indexOf("image") != -1) {
			return "image";
		}
		return "movie";
	}

	public boolean isImageValid(String imageKind, String ext) {
		String kind = getImageKind(imageKind);
		String[] extList = MOVIE_EXT;
		if (kind.equals("flash")) {
			extList = FLASH_EXT;
		} else if (kind.equals("image")) {
			extList = IMAGE_EXT;
		}
		return Arrays.asList(extList).contains(ext.toLowerCase());
	}

	/**
	 * the numbered sub-folder of folder to save into: the last one while it holds fewer than
	 * imageMaxCount files, else a new one; "" when there is none to be had
	 */
	public String getChildDirectory(String folder, String imageMaxCount) {
		try {
			int maxCount = Integer.parseInt(imageMaxCount.trim());
			File parent = new File(folder);
			String[] contents = parent.list();
			if (contents == null) {
				return "";
			}
			int last = 0;
			for (int i = 0; i < contents.length; i++) {
				try {
					if (new File(parent, contents[i]).isDirectory()) {
						last = Math.max(last, Integer.parseInt(contents[i]));
					}
				} catch (NumberFormatException e) {
				}
			}
			if (last > 0) {
				File[] files = new File(parent, String.valueOf(last)).listFiles();
				int fileCount = 0;
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].isFile()) {
						fileCount++;
					}
				}
				if (fileCount < maxCount) {
					return String.valueOf(last);
				}
			}
			if (!new File(parent, String.valueOf(last + 1)).mkdir()) {
				return "";
			}
			return String.valueOf(last + 1);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * name.ext, or name_N.ext with the first N that no file in folder has
	 */
	public String checkFileUniqueName(String name, String folder, String ext) {
		String fileName = new StringBuffer(name).append(".").append(ext).toString();
		for (int i = 1; new File(folder, fileName).exists(); i++) {
			fileName = new StringBuffer(name).append("_").append(i).append(".").append(ext).toString();
		}
		return fileName;
	}

	public int fileCopy(String from, String to) {
		try {
			Files.copy(Paths.get(from), Paths.get(to));
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * the text as JavaScript's escape() gives it
	 */
	public String escape(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) != -1) {
				result.append(c);
			} else if (c < 256) {
				result.append(String.format("%%%02X", (int) c));
			} else {
				result.append(String.format("%%u%04X", (int) c));
			}
		}
		return result.toString();
	}

	public String errorMsg(String text) {
		return escape(new StringBuffer("<Error>").append(text).toString());
	}

	public void createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public String Base64Encoding(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * splits one part (or a whole single-part message) into its headers and body and adds it to parts
	 */
	public void splitSinglePart(String text, Vector parts, boolean multipart) {
		if (multipart) {
			// a part starts on the line after its boundary
			text = text.substring(text.indexOf('\n') + 1);
		}
		String header = text;
		String body = "";
		Matcher blankLine = Pattern.compile("(^|\\r?\\n)\\r?\\n").matcher(text);
		if (blankLine.find()) {
			header = text.substring(0, blankLine.start());
			body = text.substring(blankLine.end());
		}
		if (multipart) {
			// the line break before the next boundary belongs to that boundary
			body = body.replaceFirst("\\r?\\n\\z", "");
		}

		MimePart part = new MimePart();
		part.bodypart = body;
		String disposition = null;
		String[] lines = header.replaceAll("\\r?\\n[ \\t]+", " ").split("\\r?\\n");
		for (int i = 0; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon == -1) {
				continue;
			}
			String name = lines[i].substring(0, colon).trim().toLowerCase();
			String value = lines[i].substring(colon + 1).trim();
			if (name.equals("content-type")) {
				part.contentType = value;
			} else if (name.equals("content-transfer-encoding")) {
				part.encoding = value;
			} else if (name.equals("content-location")) {
				part.contentLocation = value;
			} else if (name.equals("content-id")) {
				part.contentId = value;
			} else if (name.equals("content-disposition")) {
				disposition = value;
			}
		}

		if (part.contentLocation != null) {
			part.name = part.contentLocation.substring(part.contentLocation.lastIndexOf('/') + 1);
		}
		try {
			if (part.name == null || part.name.equals("")) {
				part.name = new ContentType(part.contentType).getParameter("name");
			}
			if ((part.name == null || part.name.equals("")) && disposition != null) {
				part.name = new ContentDisposition(disposition).getParameter("filename");
			}
		} catch (ParseException e) {
		}
		if (part.name == null) {
			part.name = "";
		}
		parts.addElement(part);
	}

	/**
	 * the decoded body of the first part, its references to the saved parts pointing at their saved URLs
	 */
	public String getBodyContent(Vector parts, boolean multipart, String imageViewerPlay, String fileUNameType,
			String fileOrgPath) {
		if (parts.isEmpty()) {
			return "";
		}
		MimePart body = (MimePart) parts.elementAt(0);
		String content = body.bodypart;
		try {
			String charset = new ContentType(body.contentType).getParameter("charset");
			InputStream decoded = MimeUtility.decode(new ByteArrayInputStream(body.bodypart.getBytes("iso-8859-1")),
					body.encoding);
			content = new String(readBytes(decoded), charset == null ? "UTF-8" : charset);
		} catch (Exception e) {
		}

		for (int i = 1; i < parts.size(); i++) {
			MimePart part = (MimePart) parts.elementAt(i);
			if (part.saveUrlPath == null) {
				continue;
			}
			String name = part.name;
			if ("true".equals(imageViewerPlay)) {
				if ("real".equals(fileUNameType) && name.indexOf('.') != -1) {
					name = new StringBuffer(Base64Encoding(name.substring(0, name.indexOf('.'))))
							.append(name.substring(name.indexOf('.'))).toString();
				}
				name = new StringBuffer(name).append("|").append(fileUNameType).toString();
			}
			String url = new StringBuffer(part.saveUrlPath).append("/").append(name).toString();
			if (part.contentLocation != null && !part.contentLocation.equals("")) {
				content = content.replace(part.contentLocation, url);
			}
			if (part.contentId != null && !part.contentId.equals("")) {
				content = content.replace(new StringBuffer("cid:").append(part.contentId.replaceAll("^<|>$", ""))
						.toString(), url);
			}
		}
		return content;
	}

	public byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * one part of a MIME message
	 */
	public static class MimePart {

		private String name;
		private String contentType = "text/plain";
		private String encoding = "7bit";
		private String contentLocation;
		private String contentId;
		private String bodypart;
		private String saveUrlPath;
		private String saveRealPath;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getContentType() {
			return contentType;
		}

		public String getEncoding() {
			return encoding;
		}

		public String getBodypart() {
			return bodypart;
		}

		public void setSaveUrlPath(String saveUrlPath) {
			this.saveUrlPath = saveUrlPath;
		}

		public String getSaveRealPath() {
			return saveRealPath;
		}

		public void setSaveRealPath(String saveRealPath) {
			this.saveRealPath = saveRealPath;
		}
	}
}
