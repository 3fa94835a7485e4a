/*
 * Serves as the single servlet entry point for the editor. GET and POST both set UTF-8 parameter
 * decoding and hand off to requestPro. requestPro picks a controller by the "proc" parameter,
 * calls its process method and writes the returned string as a UTF-8 HTML body. SaveAs and
 * ImageViewer instead leave the response to their controller and return early. A proc value that
 * matches no branch leaves the reply empty, so only a line break is written.
 */
package com.mitabex.crosseditor.controller;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CrosseditorServlet extends HttpServlet implements Servlet {
    static final long serialVersionUID = 1L;
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The encoding must be set before the first getParameter call, because the container
        // decodes a POST body only once; requestPro reads "proc" right after this.
        request.setCharacterEncoding("utf-8");
        requestPro(request, response);
    }
	 protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	        request.setCharacterEncoding("utf-8");
	        requestPro(request, response);
	 }

	 /**
	  * Each branch creates a fresh controller per request, so no controller state is shared
	  * between requests.
	  */
	 private void requestPro(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		 
	    	String processName = request.getParameter("proc"); 
	        String returnValue = "";
	        
	        // Names are compared case-sensitively with equals, so "editorlogin" falls through to
	        // the empty reply.
	        if(processName.equals("EditorLogin")) {
	            LoginProcessController loginprocess = new LoginProcessController();
	            returnValue = loginprocess.process(request, response);
	        } else if(processName.equals("EditorAuth")) {
	            EditorAuthController editorAuth = new EditorAuthController();
	            returnValue = editorAuth.process(request, response);
	        } else if(processName.equals("update")){
	            UpdateProcessController updateProcess = new UpdateProcessController(); 
	            returnValue = updateProcess.process(request, response);
	           
	        } else if(processName.equals("sessionCheck")){
	            SessionCheckProcessController sessionCheckProcess = new SessionCheckProcessController(); 
	            returnValue = sessionCheckProcess.process(request, response);
	            
	        } else if(processName.equals("logout")){
	            LogoutProcessController logoutProcess = new LogoutProcessController(); 
	            returnValue = logoutProcess.process(request, response);
	           
	        } else if(processName.equals("skinDirectory")){
	            SkinDirectoryController skinDirectory = new SkinDirectoryController();
	            returnValue = skinDirectory.process(request, response);
	           
	        } else if(processName.equals("imgPathCheck")){
	            ImgPathCheckController imgPathCheck = new ImgPathCheckController(); 
	            returnValue = imgPathCheck.process(request, response);
	          
	        } else if(processName.equals("manageXmlLoad")){
	            ManageXmlLoadController manageXmlLoad = new ManageXmlLoadController(); 
	            returnValue = manageXmlLoad.process(request, response);
	    
	        } else if(processName.equals("manageSetting")){
	            ManageSettingProcessController manageSettingProcess = new ManageSettingProcessController();
	            returnValue = manageSettingProcess.process(request, response);
	            
	        } else if(processName.equals("accountSetting")){
	            AccountSettingProcessController accountSettingProcess = new AccountSettingProcessController(); 
	            returnValue = accountSettingProcess.process(request, response);
	            
	        } else if(processName.equals("SaveAs")){
	            SaveAsController saveAs = new SaveAsController(); 
	            // The return value is ignored and the method returns before the shared write
	            // below, so the response body is left entirely to this controller.
	            saveAs.process(request, response); 
	            return;
	            
	        } else if(processName.equals("ImageUpload")){
	            ImageUploadController imageUpload = new ImageUploadController(); 
	            returnValue = imageUpload.process(request, response);
	            
	        } else if(processName.equals("ImageViewer")){ 
	            ImageViewerController imageViewer = new ImageViewerController();
	            // Like SaveAs, this skips the text write, so nothing is appended after whatever
	            // the viewer produced.
	            imageViewer.process(request, response); 
	            return;

	        } else if(processName.equals("TemplateLoad")){
	            TemplateLoadController templateLoad = new TemplateLoadController(); 
	            returnValue = templateLoad.process(request, response);
	        } else if(processName.equals("MimeDecoder")){
	            MimeDecoderController mimeDecoder = new MimeDecoderController(); 
	            returnValue = mimeDecoder.process(request, response);
	        
	        } 
	        // This runs after the controller, so it replaces any content type a controller set
	        // earlier, such as the plain "text/html" in the account branch.
	        response.setContentType("text/html;charset=utf-8");
	        PrintWriter out = response.getWriter();
	        // println adds a line separator after the controller's string, so clients receive the
	        // value followed by a newline.
	        out.println(returnValue);
	        // Closing the writer flushes and commits the response; nothing can be written to it
	        // afterwards.
	        out.close();
	 }
}
