/*
 * Changes the stored account password. It hashes the submitted current password and compares it
 * with u_passwd in manageInfo.properties. On a match, it writes the hash of the new password back
 * and ends the session. It returns "ok", "passwdErr" or "passwdSaveErr" for the dispatcher to
 * print.
 */
package com.mitabex.crosseditor.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AccountSettingProcessController {
	static final long serialVersionUID = 1L;
	public String process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        ManageUtil manage_Util = new ManageUtil();                  
        PropertiesLoad PropertiesLoadValue = new PropertiesLoad();  
        // Both sides are compared in hashed form, so u_passwd must hold encrypt("SHA1", ...)
        // output, not plain text.
        String passwdValue = manage_Util.encrypt("SHA1",request.getParameter("passwd")); 
        String newPasswdValue = request.getParameter("newPasswd");  
        String result_sc = null;
        

        String u_passwdValue = PropertiesLoadValue.propertiesValue("manageInfo.properties", "u_passwd");
        if(passwdValue.equals(u_passwdValue)){  
        	String encryptNewPasswd = manage_Util.encrypt("SHA1",newPasswdValue);   
            String setPropertyValue = PropertiesLoadValue.setProperty("manageInfo.properties", "u_passwd", encryptNewPasswd); 
            
            // setProperty signals failure by returning "error" (whitespace trimmed); the session
            // is then left alone.
            if(setPropertyValue.trim().equals("error")){
                response.setContentType("text/html");

                return "passwdSaveErr";
            }
            result_sc = "ok";
            // getSession(true) makes a session if none exists, so invalidate always has one to
            // end, forcing a fresh login after the change.
            HttpSession session = request.getSession(true);
            session.invalidate(); 
           
        }else{
            result_sc = "passwdErr";
        }
        return result_sc;
  }
}
