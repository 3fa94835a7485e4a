/*
 * Decodes a MIME message posted as mimeContent, writes its attachment parts to disk and returns
 * the message body escaped for the client. A physical save folder and a URL prefix come either
 * from the configured imageSavePath and imageUrlPath or from the request's defaultUPath. The
 * header block, up to the first blank line, tells whether the message is multipart and gives its
 * quoted boundary. The text is then cut at each boundary through util.splitSinglePart into a
 * Vector of Util.MimePart. Parts after the first are filed by content type, decoded and written,
 * and the list then goes to util.getBodyContent. Every failed check returns util.errorMsg text
 * instead of content.
 */
package com.mitabex.crosseditor.controller;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MimeDecoderController {

	static final long serialVersionUID = 1;

	public String process(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// variable instance
		PropertiesLoad PropertiesLoadValue = new PropertiesLoad();
		Util util = new Util();

		// Save image variable
		String physical_path = "";
		String url_path = "";

		String body_Content = "";

		// variable informations
		boolean multipart = false;
		String boundary = "";
		String mime_content = "";

		// image save variable
		String image_physical_path = "", url_temp_path = "";

		mime_content = request.getParameter("mimeContent");

		// image upload option
		String imageMaxCount = request.getParameter("imageMaxCount");
		String defaultUPath = request.getParameter("defaultUPath");
		String imageViewerPlay = request.getParameter("imageViewerPlay");

		// image rename option
		String fileUNameType = request.getParameter("imageUNameType");
		String fileOrgPath = request.getParameter("imageOrgPath");

		// scheme find
		String getScheme = request.getScheme();

		response.setContentType("text/html;charset=utf-8");

		// get Installation PATH value
		String crosseditorRoot = PropertiesLoadValue.propertiesValue("NamoCommand.properties",
				"crosseditorInstallPath");

		// get image save value
		String imageSavePath = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "imageSavePath");
		String imageUrlPath = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "imageUrlPath");

		if (imageSavePath.equals("") && defaultUPath.equals("")) {
			return util.errorMsg("nothing directory");
		}

		if (imageMaxCount.equals("")) {
			return util.errorMsg("nothing count");
		}

		if (mime_content.equals("")) {
			return util.errorMsg("nothing content");
		}

		// setting image save path
		if (imageSavePath.equals("")) {
			if (crosseditorRoot.lastIndexOf(File.separator) != crosseditorRoot.length() - 1) {
				crosseditorRoot = new StringBuffer(crosseditorRoot).append(File.separator).toString();
			}

			// A path must begin with the scheme or with "/", and a root-relative one gets the
			// scheme and Host header in front.
			if (defaultUPath.startsWith(getScheme) || defaultUPath.substring(0, 1).equals("/") ) {
				if (defaultUPath.substring(0, 1).equals("/") ) {
					defaultUPath = new StringBuffer(getScheme).append("://").append(request.getHeader("host")).append(defaultUPath).toString();
				}
			} else {
				return util.errorMsg("Wrong Path");
			}

			if (defaultUPath.lastIndexOf("/") != defaultUPath.length() - 1) {
				defaultUPath = new StringBuffer(defaultUPath).append("/").toString();
			}

			physical_path = crosseditorRoot;

			url_path = defaultUPath;

			if (url_path.indexOf("images") != -1) {
				url_path = url_path.substring(0, url_path.indexOf("images"));
			}

			physical_path = new StringBuffer(physical_path).append("binary").append(File.separator)
					.toString();

		} else {

			if (imageSavePath.lastIndexOf(File.separator) != imageSavePath.length() - 1) {
				imageSavePath = new StringBuffer(imageSavePath).append(File.separator).toString();
			}

			// Any value other than "false" replaces the configured URL prefix with "/". The viewer
			// link built per part later puts scheme, host and request URI in front of it.
			if (imageViewerPlay.equals("false")) {

				if (imageUrlPath.startsWith(getScheme) || imageUrlPath.substring(0, 1).equals("/") ) {
					if (imageUrlPath.substring(0, 1).equals("/") ) {
						imageUrlPath = new StringBuffer(getScheme).append("://").append(request.getHeader("host")).append(imageUrlPath).toString();
					}
				} else {
					return util.errorMsg("Wrong Path");
				}

			} else {
				imageUrlPath = "/";
			}

			if (imageUrlPath.lastIndexOf("/") != imageUrlPath.length() - 1) {
				imageUrlPath = new StringBuffer(imageUrlPath).append("/").toString();
			}

			physical_path = imageSavePath;

			url_path = imageUrlPath;
		}

		// create directory
		util.createFolder(new StringBuffer(physical_path).append(File.separator).append("mime")
				.toString());

		Vector decodePart = new Vector();
		int pos = 0;

		// 헤더로부터 'boundary'문자열과 컨텐츠 메인타입을 얻는다.
		BufferedReader br = new BufferedReader(new StringReader(mime_content));
		String data = null;
		while (true) {
			String line = br.readLine();

			if (line == null || line.length() <= 0)
				break;

			data = new StringBuffer(String.valueOf(data)).append(line).toString();
		}

		if (data == null) {
			return util.errorMsg("Not found MIME Header");
		}

		String line = data.toLowerCase();
		// Keywords are found in a lowercased copy, but the boundary is cut from data so its case
		// is kept. Each search starts after the previous hit, so content-type, multipart and
		// boundary must appear in that order.
		pos = line.indexOf("content-type");

		if (pos == -1) {
			return util.errorMsg("Not found content-type");
		}

		pos = line.indexOf("multipart", pos + 1);

		if (pos != -1) {
			multipart = true;
		}

		pos = line.indexOf("boundary", pos + 1);
		if ((pos == -1) && multipart) {
			return util.errorMsg("Not found boundary");
		}

		// Only a double-quoted boundary is recognized: boundary="abc" gives abc.
		pos = data.indexOf("\"", pos + 1);
		if ((pos == -1) && multipart) {
			return util.errorMsg("Not found boundary");
		}

		// get boundary string
		if (multipart) {
			boundary = data.substring(pos + 1, data.indexOf("\"", pos + 1));
		}

		// 메시지(혹은 파트)를 파트별로 분리시킨다.
		if (multipart) {
			int start = 0;
			pos = 0;

			String partValue = "";

			while (true) {
				// A part runs from just past one "--boundary" to the next one, which is searched
				// for after the current delimiter's dashes and boundary. With boundary b,
				// "--b\nA\n--b\nB\n--b--" yields "\nA\n" and "\nB\n". Text after the last
				// delimiter is dropped.
				pos = mime_content.indexOf(new StringBuffer("--").append(boundary).toString(), start);
				if (pos == -1)
					break;

				start = mime_content.indexOf(new StringBuffer("--").append(boundary).toString(), pos
						+ boundary.length() + 2);
				if (start == -1)
					break;

				// 한 파트의 내용을 따로 분리
				partValue = mime_content.substring(pos + boundary.length() + 2, start);
				util.splitSinglePart(partValue, decodePart, multipart);
			}
		} else {
			util.splitSinglePart(mime_content, decodePart, multipart);
		}

		// 디코딩
		if (multipart) {
			// The part at index 0 is never written as a file; only later parts are.
			for (int i = 1; i < decodePart.size(); i++) {
				FileOutputStream outFile = null;
				InputStream decodeFile = null;
				byte[] fileContent = null;

				Util.MimePart part = (Util.MimePart) (decodePart.elementAt(i));

				try {
					// The extension is the text after the last dot, lowercased. A name without a
					// dot gives the whole name here and is skipped by the check below.
					String ext_value = part.getName().substring(part.getName().lastIndexOf('.') + 1).toLowerCase();

					// Save Directory Create
					if (part.getContentType().indexOf("image") != -1) {
						image_physical_path = new StringBuffer(physical_path).append("mime").append(
								File.separator).append("images").append(File.separator).toString();
						url_temp_path = new StringBuffer(url_path).append("mime").append("/").append(
								"images").append("/").toString();

					} else if (part.getContentType().indexOf("flash") != -1 || ext_value.equals("swf") ) {

						image_physical_path = new StringBuffer(physical_path).append("mime").append(
								File.separator).append("flashes").append(File.separator).toString();
						url_temp_path = new StringBuffer(url_path).append("mime").append("/").append(
								"flashes").append("/").toString();
					} else {
						image_physical_path = new StringBuffer(physical_path).append("mime").append(
								File.separator).append("movies").append(File.separator).toString();
						url_temp_path = new StringBuffer(url_path).append("mime").append("/").append(
								"movies").append("/").toString();
					}

					// only a file whose extension fits its folder's kind is saved; its link in the body stays as it was
					if (part.getName().indexOf('.') == -1 || !util.isImageValid(new File(image_physical_path).getName(), ext_value)) {
						continue;
					}

					util.createFolder(image_physical_path);

					// An empty result from getChildDirectory ends the whole request with
					// "Directory Not Found".
					String saveFolder = util.getChildDirectory(image_physical_path, imageMaxCount);

					if (!saveFolder.equals("")) {
						// Save URL Path
						url_temp_path = new StringBuffer(url_temp_path).append(saveFolder).toString();
						image_physical_path = new StringBuffer(image_physical_path).append(saveFolder)
								.toString();

						// Image Viewer
						if (imageViewerPlay.equals("true")) {
							String curUrlPath = request.getRequestURI();

							String imgLinkPathRename = new StringBuffer(getScheme).append("://").append(
									request.getHeader("host")).append(curUrlPath).append("?proc=ImageViewer&imagesrc=")
									.toString();
							url_temp_path = new StringBuffer(imgLinkPathRename).append(url_temp_path)
									.toString();
						}

						// set image path
						part.setSaveUrlPath(url_temp_path);
						part.setSaveRealPath(image_physical_path);

						// ISO-8859-1 maps each char from 0 to 255 to one byte. This restores the
						// raw transfer-encoded bytes that MimeUtility.decode then decodes with the
						// part's encoding.
						decodeFile = new ByteArrayInputStream(part.getBodypart().getBytes("iso-8859-1"));
						decodeFile = MimeUtility.decode(decodeFile, part.getEncoding());

						// byte[] 파일 데이터 저장
						fileContent = util.readBytes(decodeFile);

						// file name value
						String tempFile = part.getName();

						// real file name
						if (!fileUNameType.equals("real")) {
							// Unless the name type is "real", the text before the first dot goes
							// through util.Base64Encoding and the rest is kept. For example,
							// "a.b.png" keeps ".b.png".
							String imageName = tempFile.substring(0, tempFile.indexOf("."));
							String imageExt = tempFile.substring(tempFile.indexOf("."));
							String EncodingValue = util.Base64Encoding(imageName);
							tempFile = new StringBuffer(EncodingValue).append(imageExt).toString();
						}

						// The new name is set on the part before the list reaches getBodyContent.
						part.setName(tempFile);

						// Make file
						File outWriteFile = new File(new StringBuffer(part.getSaveRealPath()).append(
								File.separator).append(part.getName()).toString());
						// the file stays inside its save folder
						if (!ImageUploadController.isInsideFolder(part.getSaveRealPath(), outWriteFile)) {
							return util.errorMsg("Wrong Path");
						}
						outFile = new FileOutputStream(outWriteFile);
						outFile.write(fileContent);
						outFile.close();
					} else {
						return util.errorMsg("Directory Not Found");
					}

				} catch (FileNotFoundException fnfe) {
					return util.errorMsg("Cannot create file");
				} catch (IOException ioe) {
					return util.errorMsg("Cannot write file");
				} catch (MessagingException me) {
					return util.errorMsg("Cannot decode file");
				}
			}
		}

		// BODY 읽기
		body_Content = util.getBodyContent(decodePart, multipart, imageViewerPlay, fileUNameType, fileOrgPath);

		// Double quotes become single quotes before escaping and trimming.
		String decodeText = body_Content.replace('"', '\'');

		return util.escape(decodeText.trim());
	}
}
