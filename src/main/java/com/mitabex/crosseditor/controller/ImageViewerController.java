/*
 * Serves a stored image, flash or movie file named by the imagesrc request parameter. The decoded
 * URL is split into a file name, the folder holding it and a kind folder, and the name is
 * Base64-decoded when it ends in '|real'. The parts are joined under either the configured
 * imageSavePath or the binary folder of the install root. The bytes are streamed to the response
 * only when the resolved path lies inside that base folder.
 */
package com.mitabex.crosseditor.controller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

public class ImageViewerController{
	static final long serialVersionUID = 1L;

	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		PropertiesLoad PropertiesLoadValue = new PropertiesLoad();
		String crosseditorRoot = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "crosseditorInstallPath");
		String imageSavePath = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "imageSavePath");
		String imgUrl = request.getParameter("imagesrc");
		String fileRealFolder = "";
		if(imgUrl != null){
			String imgUrlSubValue = "";
			String imageName = "";
			String imageExt = "";
			String imageEncodingSt = "";
			String base64_decodeText_utf8 = "";
			String imgSubFolder = "";
			String binary = "binary";
			String kindFolder = "";
			String baseFolder = "";
			imgUrl = URLDecoder.decode(imgUrl, "utf-8");
			String[] folderList = {"images", "flashes", "movies"};
			imgUrlSubValue = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);	//이미지명이 들어있다.
			imgSubFolder = imgUrl.substring(0, imgUrl.indexOf(imgUrlSubValue)-1);	//이미지파일이 있는 폴더명이 들어있다.
			if(imgSubFolder.indexOf(binary) != -1){
				// For '/x/binary/images/sub/pic.png' the folder is '/x/binary/images/sub', so this
				// takes 'images' (between 'binary/' and the last '/'), and the loop below rebuilds
				// it with File.separator, leaving a trailing separator.
				kindFolder = imgSubFolder.substring(imgSubFolder.indexOf(binary) + binary.length() + 1, imgSubFolder.lastIndexOf("/"));
				String[] kindFolder_arr = kindFolder.split("/");
				String kindSubFolder = "";
				for(int i = 0; i < kindFolder_arr.length; i++){
					if(kindSubFolder.equals("")){
						kindSubFolder = kindFolder_arr[i] + File.separator;
					}else{
						kindSubFolder = kindSubFolder + kindFolder_arr[i] + File.separator;
					}
				}
				kindFolder = kindSubFolder;
			}else if (imgSubFolder.indexOf("mime") != -1){
				for(int i = 0; i < folderList.length; i++){
					// Later names in folderList overwrite earlier matches, so a folder containing
					// both 'images' and 'movies' yields 'movies'.
					if(imgSubFolder.indexOf(folderList[i]) != -1){
						kindFolder = "mime" + File.separator + folderList[i];
					}
				}
			}else{
				for(int i = 0; i < folderList.length; i++){
					if(imgSubFolder.indexOf(folderList[i]) != -1){
						kindFolder = folderList[i];
					}
				}
			}
			// Only the last segment ('sub' in the example above) is kept as the folder below the
			// kind folder.
			imgSubFolder = imgSubFolder.substring(imgSubFolder.lastIndexOf("/") + 1);
			if (imgUrlSubValue.indexOf("|") != -1) {
				imageEncodingSt = imgUrlSubValue.substring(imgUrlSubValue.indexOf("|") + 1);
				// Name and extension split at the first '.', so 'a.b.png' gives 'a' and '.b.png'.
				imageName = imgUrlSubValue.substring(0, imgUrlSubValue.indexOf("."));	//파일명
				imageExt = imgUrlSubValue.substring(imgUrlSubValue.indexOf("."), imgUrlSubValue.indexOf("|"));	//확장자명
			}else{
				imageName = imgUrlSubValue.substring(0, imgUrlSubValue.indexOf("."));	//파일명
				imageExt = imgUrlSubValue.substring(imgUrlSubValue.indexOf("."));	//확장자명
			}
			String convertImageName = "";
			// URLDecoder turns '+' into a space, so spaces are put back to '+', a character Base64
			// text can hold, before any decoding.
			for (int i = 0; i < imageName.length(); i++){
				if(imageName.charAt(i) == ' '){
					convertImageName = convertImageName + "+";
				} else{
					convertImageName = convertImageName + imageName.charAt(i);
				}
			}
			imageName = convertImageName;
			// Only the exact suffix 'real' selects Base64 decoding; any other suffix uses the name
			// as given.
			if(imageEncodingSt.equals("real")){
				
					Base64.Decoder decoder = Base64.getDecoder();
									// decode한 image명을 UTF-8로 적용
					byte[] imageNameByte = decoder.decode(imageName);
					base64_decodeText_utf8 = new String(imageNameByte, "UTF8");
				
			}else{
				base64_decodeText_utf8 = imageName;
			}
			// An empty imageSavePath falls back to the binary folder under the install root;
			// either base gets a trailing separator so the joins below don't merge names.
			if (imageSavePath.equals("")) {
				if(crosseditorRoot.lastIndexOf(File.separator) != crosseditorRoot.length() - 1){
					crosseditorRoot = crosseditorRoot + File.separator;
				}
				baseFolder = crosseditorRoot + "binary" + File.separator;
				fileRealFolder = crosseditorRoot + "binary" + File.separator +  kindFolder;
			}else{
				if(imageSavePath.lastIndexOf(File.separator) != imageSavePath.length() - 1){
					imageSavePath = imageSavePath + File.separator;
				}
				baseFolder = imageSavePath;
				fileRealFolder = imageSavePath + kindFolder;
			}
			if(fileRealFolder.lastIndexOf(File.separator) != fileRealFolder.length() - 1){
				fileRealFolder = fileRealFolder + File.separator;
			}
			String file = fileRealFolder + imgSubFolder + File.separator + base64_decodeText_utf8 + imageExt;
	
			byte[] buffer = new byte[1024];   
			ServletOutputStream outFile = response.getOutputStream();   
			BufferedInputStream in = null;
			try {   
				// 저장 폴더 밖의 파일은 보내지 않는다
				if(!new File(file).getCanonicalPath().startsWith(new File(baseFolder).getCanonicalPath() + File.separator)){
					return;
				}
				in = new BufferedInputStream(new FileInputStream(file));   
				int n = 0; 
				while((n = in.read(buffer, 0, buffer.length)) != -1){   
		            outFile.write(buffer, 0, n);   
		        } 
				outFile.close();   
				in.close();   
			}catch(FileNotFoundException e){
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}catch(Exception e){
			}finally{
				if(in != null){
					in.close();
				}
			}
		}
	}
}
