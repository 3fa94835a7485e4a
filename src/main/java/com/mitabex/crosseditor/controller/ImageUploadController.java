/*
 * Receives one uploaded image, flash or movie file and answers with a script string from
 * Util.executeScript. It first derives a physical folder (imageSavePath, or the install path plus
 * "binary") and a base URL (from defaultUPath, from imageUrlPath, or "/" in viewer mode). The
 * folder is checked to exist and be writable before the multipart body is parsed. MultipartRequest
 * saves the upload into that folder. The file is then type-checked, given a child directory and a
 * unique name, and copied into kind/child directory. The reply object carries the resulting URL.
 * The finally block removes the raw upload on every path, and isInsideFolder keeps the copy target
 * within the chosen directory.
 */
package com.mitabex.crosseditor.controller;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageUploadController {

    static final long serialVersionUID = 1L;
    public String process(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {
    	Util manage_Util = new Util();                  
		    PropertiesLoad PropertiesLoadValue = new PropertiesLoad(); 
		    String encType = "utf-8";
		    // Byte limit handed to MultipartRequest; a body over it raises an IOException,
		    // reported below as invalid_size with this number.
		    int maxSize = Integer.parseInt(request.getParameter("imageSizeLimit"));
		    String defaultUPath = request.getParameter("defaultUPath");
		    // "true" makes the returned URL a link to this servlet's ImageViewer proc instead of
		    // the file itself.
		    String fileViewerPlay = request.getParameter("imageViewerPlay"); 
		    String image_temp = "";        
		    String scriptValue = "";      
		    String fileRealFolder = "";     
		    String saveFolder = "";      
		    String image_physical_path = "";    
		    String returnParam = "";    
		    response.setContentType("text/html;charset=utf-8");
		    String getScheme = request.getScheme();     
		    
	    String crosseditorRoot = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "crosseditorInstallPath"); 
		  String imageSavePath = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "imageSavePath"); 
		  String imageUrlPath = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "imageUrlPath");

	    // Only both paths empty is rejected; when imageSavePath is set it wins over the install
	    // path.
	    if(crosseditorRoot.equals("") && imageSavePath.equals("")){ 
	        scriptValue = manage_Util.executeScript("", "Upload Path empty");
	        return scriptValue;
	        
	    } else {
	        if(imageSavePath.equals("")){
	            // A trailing separator is ensured so "binary" joins as a child, e.g. "/opt/ce"
	            // becomes "/opt/ce/binary/".
	            if(crosseditorRoot.lastIndexOf(File.separator) != crosseditorRoot.length()-1){
	            	crosseditorRoot =  new StringBuffer(crosseditorRoot).append(File.separator).toString();   
	            }
	            fileRealFolder = new StringBuffer(crosseditorRoot).append("binary").append(File.separator).toString(); 
	            if(defaultUPath.length() > 7){
	                if(defaultUPath.substring(0, 7).equals("http://")||defaultUPath.substring(0, 8).equals("https://")){ 
	                    image_temp = defaultUPath;  
	                }else{  
	                	if(!defaultUPath.substring(0, 1).equals("/")){
	                		scriptValue = manage_Util.executeScript("invalid_path","");
	                		return scriptValue;
	                	}else{
	                    image_temp = new StringBuffer(getScheme).append("://").append(request.getHeader("host")).append(defaultUPath).toString();
	                	}
	                }
	            } else {
	                if(!defaultUPath.substring(0, 1).equals("/")){
                		scriptValue = manage_Util.executeScript("invalid_path","");
                		return scriptValue;
                	}else{
	                	image_temp = new StringBuffer(getScheme).append("://").append(request.getHeader("host")).append(defaultUPath).toString(); 
	                }
	            }
	        } else { 
	        	// With a configured save path, the URL base must come from imageUrlPath unless
	        	// viewer mode rebuilds the URL later.
	        	fileRealFolder = imageSavePath;
	        	if(fileViewerPlay.equals("false")){
	        		if(imageUrlPath.equals("")) {
	        			scriptValue = manage_Util.executeScript("", "URL PATH NOT FOUND");
	        			return scriptValue;
	        		} else {
	        			if(imageUrlPath.length() > 7){
	    	                if(imageUrlPath.substring(0, 7).equals("http://")||imageUrlPath.substring(0, 8).equals("https://")){ 
	    	                	image_temp = imageUrlPath;  
	    	                }else{  
	    	                	if(!imageUrlPath.substring(0, 1).equals("/")){
	    	                		scriptValue = manage_Util.executeScript("invalid_path","");
	    	                		return scriptValue;
	    	                	}else{
	    	                		image_temp = new StringBuffer(getScheme).append("://").append(request.getHeader("host")).append(imageUrlPath).toString();
	    	                	}
	    	                }
	    	            } else {
	    	                if(!imageUrlPath.substring(0, 1).equals("/")){
	    	                		scriptValue = manage_Util.executeScript("invalid_path","");
	    	                		return scriptValue;
	    	                	}else{
	    	                		image_temp = new StringBuffer(getScheme).append("://").append(request.getHeader("host")).append(imageUrlPath).toString(); 
	    	                }
	    	            }
	        		}
	        	} else {
	        		// In viewer mode the base is only "/" because the final URL is rewritten as a
	        		// viewer link.
	        		image_temp = "/";
	        	} 
	        } 
	        // The trailing separator matters twice: the kind subfolder is appended directly, and
	        // the copy source is built as temFileFolder plus filename.
	        if(fileRealFolder.lastIndexOf(File.separator) != fileRealFolder.length()-1){
	        	fileRealFolder =  new StringBuffer(fileRealFolder).append(File.separator).toString();   
	        }
	        if(image_temp.lastIndexOf("/") != image_temp.length()-1){
	        	// On Windows this appends a backslash, which the replace on imgPath turns into
	        	// '/'.
	        	image_temp =  new StringBuffer(image_temp).append(File.separator).toString();   
	        }
	        File fileRealFolderWriteCheck = new File(fileRealFolder);	 
		    // Both checks run before MultipartRequest is created, so a bad folder is reported
		    // without storing anything.
		    if(!fileRealFolderWriteCheck.exists()){
		    	scriptValue = manage_Util.executeScript("invalid_path","");
		    	return scriptValue;
		    }
			  if(!fileRealFolderWriteCheck.canWrite()){ 
				  scriptValue = manage_Util.executeScript("canWriteErr", fileRealFolder);
				  return scriptValue;
			  }
			 
		    MultipartRequest multi = null;
		    try {
		    	String temFileFolder = fileRealFolder;
		    	// MultipartRequest parses the whole body and stores each file in the folder
		    	// immediately; DefaultFileRenamePolicy numbers the name on collision, so
		    	// getFilesystemName gives the name actually written.
		    	multi = new MultipartRequest(request, temFileFolder, maxSize, encType, new DefaultFileRenamePolicy()); 
		    	Enumeration files = multi.getFileNames(); 
		    	
		    	// Only the first file field is processed; any others are deleted in finally, and
		    	// with no file the method ends with "".
		    	if(files.hasMoreElements()) {
			    	String name = (String)files.nextElement(); 
			    	String filename = multi.getFilesystemName(name);	
			        String imageMaxCount = multi.getParameter("imageMaxCount");     
			        String imageTitle = multi.getParameter("imageTitle"); 
				    String imageWidth = multi.getParameter("imageWidth");
				    String imageHeight = multi.getParameter("imageHeight");
				    String imageAlign = multi.getParameter("imageAlign");
				    String imageBorder = multi.getParameter("imageBorder");
				    String imageKind = multi.getParameter("imageKind");
				    String imageTempFName = multi.getParameter("imageTempFName");
				    String fileUNameType = multi.getParameter("imageUNameType");
				    String fileOrgPath = multi.getParameter("imageOrgPath");  
				    String editorFrame = multi.getParameter("editorFrame");

				    String fileTempName = ""; 
				    String imageKindSubFolder = "";
				    // The match is case-insensitive and ordered: any kind containing "flash" goes
				    // to flashes, else one containing "image" to images, and all the rest to
				    // movies.
				    if(imageKind.toLowerCase().indexOf("flash") != -1) {
				    	imageKindSubFolder = "flashes";
				    } else if(imageKind.toLowerCase().indexOf("image") != -1) {
				    	imageKindSubFolder = "images"; 
				    } else {
				    	imageKindSubFolder = "movies";
				    } 
				    fileRealFolder = new StringBuffer(fileRealFolder).append(imageKindSubFolder).toString();
				    File imageSaveSubFolder = new File(fileRealFolder); 
				    if(!imageSaveSubFolder.exists()){
				        // mkdir creates only this last level; its parent was checked to exist
				        // above.
				        imageSaveSubFolder.mkdir();
				    } 
				    // "real" keeps the uploaded base name, otherwise the client's imageTempFName
				    // is used; spaces then become underscores, e.g. "my pic" to "my_pic".
				    if(fileUNameType.equals("real")){  
				    	fileTempName = filename.substring(0, filename.lastIndexOf("."));  
				    } else {
				    	fileTempName = imageTempFName;
				    } 
				    String realFileName = fileTempName.replace(' ', '_');
				    // The extension is lower-cased after the last dot, e.g. "Photo.JPG" gives
				    // "jpg", which isImageValid checks against the kind.
				    String fileCheck = filename.substring(filename.lastIndexOf(".")+1).toLowerCase();
				    if(!manage_Util.isImageValid(imageKind,fileCheck)){ 
				        multi.getFile(name).delete(); 
					    	scriptValue = manage_Util.executeScript("invalid_image",manage_Util.getImageKind(imageKind)); 
					    	return scriptValue;
				    }    
				    // An empty answer from getChildDirectory means no directory was chosen, and
				    // the raw upload is removed before replying invalid_path.
				    saveFolder = manage_Util.getChildDirectory(fileRealFolder, imageMaxCount);  
				    if(saveFolder.equals("")){
				        multi.getFile(name).delete();
					    scriptValue = manage_Util.executeScript("invalid_path","");
					    return scriptValue;
				    } 
				    image_physical_path = new StringBuffer(fileRealFolder).append(File.separator).append(saveFolder).toString();
				    // The unique name includes the extension, which the viewer branch splits off
				    // again at the last dot.
				    String filenamecheck = manage_Util.checkFileUniqueName(realFileName, image_physical_path, fileCheck);
				    String imgPath = new StringBuffer(image_temp).append(imageKindSubFolder).append(File.separator).append(saveFolder).append(File.separator).toString();
				    imgPath = imgPath.replace('\\', '/');
				    if(fileViewerPlay.equals("true")){
				    	String curUrlPath = request.getRequestURI();
				        // The link is this servlet's URI plus "?proc=ImageViewer&imagesrc=",
				        // followed by the URL-encoded "path|nameType".
				        String imgLinkPathRename = new StringBuffer(getScheme).append("://").append(request.getHeader("host")).append(curUrlPath).append("?proc=ImageViewer&imagesrc=").toString();
				        if(fileUNameType.equals("real")){	 
				            // In real-name mode only the base name is Base64-encoded from UTF-8
				            // bytes, e.g. the encoded base plus ".png|real", so non-ASCII names
				            // survive the query string.
				            String enFileName = filenamecheck.substring(0,filenamecheck.lastIndexOf(".")); 
				            String enFileExt = filenamecheck.substring(filenamecheck.lastIndexOf(".")); 
				            java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
				            byte[] fileNameByte = enFileName.getBytes("utf-8");   
				            imgPath = new StringBuffer(imgLinkPathRename).append(java.net.URLEncoder.encode(new StringBuffer(imgPath).append(encoder.encodeToString(fileNameByte)).append(enFileExt).append("|").append(fileUNameType).toString(),"utf-8")).toString();  
				        } else { 
				            imgPath = new StringBuffer(imgLinkPathRename).append(java.net.URLEncoder.encode(new StringBuffer(imgPath).append(filenamecheck).append("|").append(fileUNameType).toString(),"utf-8")).toString();
				        }    
				    } else {
				    	imgPath = new StringBuffer(imgPath).append(filenamecheck).toString(); 	     
				    } 
				    // Missing form fields become "" so scriptString and the reply object always
				    // receive strings.
				    if(imageTitle == null){
				    	  imageTitle = "";
				    }
				    if(imageWidth == null){
				    	  imageWidth = "";
				    }
				    if(imageHeight == null){
				    	  imageHeight = "";
				    }
				    if(imageAlign == null){
				    	  imageAlign = "";
				    }
				    if(imageBorder == null){
				    	  imageBorder = "";
				    }
				    if(fileOrgPath == null){
				    	fileOrgPath = "";
				    }
				    if(editorFrame == null){
				    	editorFrame = "";
				    }
				    
				    // A non-empty original path gets "|" and the new URL appended, recording both
				    // locations.
				    if(fileOrgPath != null && !fileOrgPath.equals("")){
		            	fileOrgPath = new StringBuffer(fileOrgPath).append("|").append(imgPath).toString(); 
				    }
					  // The reply is an object literal with unquoted keys and each value passed
					  // through scriptString; it is built before the copy so the success script
					  // can carry it.
					  returnParam = "{";
					  returnParam = new StringBuffer(returnParam).append("imageURL:\"").append(manage_Util.scriptString(imgPath)).append("\",").toString();
					  returnParam = new StringBuffer(returnParam).append("imageTitle:\"").append(manage_Util.scriptString(imageTitle)).append("\",").toString();
					  returnParam = new StringBuffer(returnParam).append("imageWidth:\"").append(manage_Util.scriptString(imageWidth)).append("\",").toString();
					  returnParam = new StringBuffer(returnParam).append("imageHeight:\"").append(manage_Util.scriptString(imageHeight)).append("\",").toString();
					  returnParam = new StringBuffer(returnParam).append("imageAlign:\"").append(manage_Util.scriptString(imageAlign)).append("\",").toString();
					  returnParam = new StringBuffer(returnParam).append("imageBorder:\"").append(manage_Util.scriptString(imageBorder)).append("\",").toString();
					  returnParam = new StringBuffer(returnParam).append("imageKind:\"").append(manage_Util.scriptString(imageKind)).append("\",").toString();
					  returnParam = new StringBuffer(returnParam).append("imageOrgPath:\"").append(manage_Util.scriptString(fileOrgPath)).append("\",").toString(); 
					  returnParam = new StringBuffer(returnParam).append("editorFrame:\"").append(manage_Util.scriptString(editorFrame)).append("\"").toString();
					  returnParam = new StringBuffer(returnParam).append("}").toString();
					  
				    String moveFilePath = new StringBuffer(image_physical_path).append(File.separator).append(filenamecheck).toString();   
				    // Canonical paths resolve ".." and links, so a name resolving outside the
				    // chosen directory is refused and the upload removed.
				    if(!isInsideFolder(image_physical_path, new File(moveFilePath))){
				    	multi.getFile(name).delete();
				    	scriptValue = manage_Util.executeScript("invalid_path","");
				    	return scriptValue;
				    }
		            // The copy reads from the upload folder, and 1 signals success; the raw upload
		            // is deleted on either outcome.
		            int check = manage_Util.fileCopy(new StringBuffer(temFileFolder).append(filename).toString(),moveFilePath);
				    if(check == 1){ 
				    	multi.getFile(name).delete(); 
				    	scriptValue = manage_Util.executeScript("success",returnParam); 
				    	
				    } else { 
				    	multi.getFile(name).delete(); 
				    	scriptValue = manage_Util.executeScript("fileCopyFail","");
				    } 
				    return  scriptValue; 
		    	} 	
		  	} 
		    catch(IOException ioe) {
				scriptValue = manage_Util.executeScript("invalid_size",Integer.toString(maxSize)); 
				return scriptValue;
		    } 
		    catch(Exception e) {  
		    	String messageText = e.getMessage();
		    	// Other failures return their message prefixed with "<System Error>".
		    	messageText = new StringBuffer("<System Error>").append(messageText).toString();
		    	scriptValue = manage_Util.executeScript("",messageText); 
		    	return scriptValue;
		    } 
		    finally {
		    	// the files the request brought are not left in the upload folder, whatever the answer
		    	if(multi != null) {
		    		Enumeration savedFiles = multi.getFileNames();
		    		while(savedFiles.hasMoreElements()) {
		    			// getFile can give null for a file field sent empty, hence the check
		    			// before deleting.
		    			File savedFile = multi.getFile((String)savedFiles.nextElement());
		    			if(savedFile != null) {
		    				savedFile.delete();
		    			}
		    		}
		    	}
		    }
	    } 
	    // Reached when the request carried no file field, after the finally block has run.
	    return "";
    }

    /**
     * The canonical base gets a trailing separator so that "/a/b" does not accept "/a/bc/x"; any
     * resolution failure is thrown to the caller.
     */
    static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if(!base.endsWith(File.separator)){
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
