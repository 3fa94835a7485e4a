/*
 * Checks an admin login against the id and SHA-1 password hash kept in manageInfo.properties and,
 * on success, stores the id in the session. When a servlet path is supplied, it first writes a
 * small script holding that path into the install folder and records the install path in
 * NamoCommand.properties. Any failing step returns its own code instead of 'ok'.
 */
package com.mitabex.crosseditor.controller;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginProcessController{
	static final long serialVersionUID = 1L;

	public String process(HttpServletRequest request, HttpServletResponse response){
		ManageUtil manage_Util = new ManageUtil();
		PropertiesLoad PropertiesLoadValue = new PropertiesLoad();
		// These trims run before the try block, so a missing m_id, servletPathValue or InstallPath
		// parameter throws to the caller instead of yielding the empty-string result.
		String u_id = request.getParameter("m_id").trim();
		String u_passwd = manage_Util.encrypt("SHA1", request.getParameter("passwd"));
		String servletPathValue = request.getParameter("servletPathValue").trim();
		String InstallPathValue = request.getParameter("InstallPath").trim();	//설치 경로
		if(InstallPathValue.lastIndexOf(File.separator) != InstallPathValue.length() - 1){
			InstallPathValue = InstallPathValue + File.separator;
		}
		String result_sc = "";			//결과값 
		try{
			String adminId = PropertiesLoadValue.propertiesValue("manageInfo.properties", "u_id");
			// A value of 'fileNotFound' is treated as the properties file being unreadable.
			if(adminId.trim().equals("fileNotFound")){
				result_sc = "manageInfo";		//파일을 찾을 수 없다.
				return result_sc;
			}
			String adminPasswd = PropertiesLoadValue.propertiesValue("manageInfo.properties", "u_passwd");
			if(adminPasswd.trim().equals("fileNotFound")){
				result_sc = "manageInfo";		//파일을 찾을 수 없다.
				return result_sc;
			}
			//세션값을 생성한다.
			if(u_id.equals(adminId)){
				// encrypt emits uppercase hex, so the stored hash matches in either case.
				if(u_passwd.equalsIgnoreCase(adminPasswd)){
					// only a checked account writes the servlet-path script and the install path
					if (!servletPathValue.equals("")){
						// A known script file must exist under the given path before anything is
						// written there; otherwise the result is 'noDirectory'.
						File documentRootPathCheck = new File(InstallPathValue + "js" + File.separator + "namo_scripteditor.js");
						if(!documentRootPathCheck.isFile()){
							result_sc = "noDirectory";
							return result_sc;
						}
						String servletContextPath = InstallPathValue + "js" + File.separator + "ext" + File.separator + "namo_servletContextPath.js";
						// 스크립트 문자열을 벗어나지 않도록 따옴표와 역슬래시를 이스케이프한다
						String jsText = "var contextPath = '" + servletPathValue.replace("\\", "\\\\").replace("'", "\\'") + "';\n";
						jsText = jsText + "var servletMappingName = 'CrosseditorServlet'; ";
						boolean jstextCheck = manage_Util.xmlCreate(jsText, servletContextPath);
						if(!jstextCheck){
							result_sc = "false";
							return result_sc;
						}
						String setPropertyValue = PropertiesLoadValue.setProperty("NamoCommand.properties", "crosseditorInstallPath", InstallPathValue);
						if (setPropertyValue.trim().equals("error")) {
							result_sc = "NamoCommand";
							return result_sc;			
						}
					}
					// The session is created only after every write above has succeeded.
					HttpSession session = request.getSession(true);
					session.setAttribute("memId", u_id);
					result_sc = "ok";
				}else{
					result_sc = "passwdErr";
				}
			}else{
				result_sc = "IdErr";
			}
		}catch (Exception e){
			return "";
		}
		return result_sc;
	}
}
