/*
 * Saves the image storage settings, then rewrites the editor's Config.xml from its current
 * contents, taking each leaf value from a request parameter of the same name when one is sent. The
 * file is read as root, group elements, then leaf elements, and the rebuilt text keeps that order.
 * Deeper nesting, attributes and parameters naming no leaf are not carried over. Both properties
 * are written before the XML, so a later failure leaves them changed.
 */
package com.mitabex.crosseditor.controller;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManageSettingProcessController extends HttpServlet implements Servlet{
	static final long serialVersionUID = 1L;

	public String process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		ManageUtil manage_Util = new ManageUtil();
		PropertiesLoad PropertiesLoadValue = new PropertiesLoad();
		String ImageRealSavePathValue = request.getParameter("ImageRealSavePath").trim();
		String ImageUrlSavePathValue = request.getParameter("ImageUrlSavePath").trim();
		String imageSavePathValue = PropertiesLoadValue.setProperty("NamoCommand.properties", "imageSavePath", ImageRealSavePathValue);
		String returnValue = "";
		if(imageSavePathValue.equals("error")){
			return "imageSavePathValue";
		}
		String imageUrlPathValue = PropertiesLoadValue.setProperty("NamoCommand.properties", "imageUrlPath", ImageUrlSavePathValue);
		if(imageUrlPathValue.equals("error")){
			return "imageUrlPathValue";
		}
		String crosseditorRoot = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "crosseditorInstallPath");	//crosseditor의 절대 경로를 가져온다
		if(crosseditorRoot.lastIndexOf(File.separator) != crosseditorRoot.length() - 1){
			crosseditorRoot = crosseditorRoot + File.separator;
		}
		
		String filenames = crosseditorRoot + "config" + File.separator + "xmls" + File.separator + "Config.xml";
		// configXmlLoad gives null when the file can't be read or parsed.
		Element root = manage_Util.configXmlLoad(filenames);

		String xmlText = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		String StartTag = root.getNodeName();
		List parent = manage_Util.childrenList(root);
		xmlText = xmlText + "<" + StartTag + ">\n";
		for(int i = 0; i < parent.size(); i++){
			xmlText = xmlText + "	<" + parent.get(i) + ">\n";
			// getElementsByTagName searches all descendants, so each group's children come from
			// the first element with that name in document order.
			NodeList child = root.getElementsByTagName((String)parent.get(i));
			Node node = child.item(0);
			List children = manage_Util.childrenList(node);
			for(int j = 0; j < children.size(); j++){
				// A parameter that is present, even empty, replaces the stored value; only an
				// absent one keeps it.
				if(request.getParameter((String)children.get(j)) == null){
					NodeList childNode = root.getElementsByTagName((String)children.get(j));
					Node childnode = childNode.item(0);
					if(childnode.getFirstChild() != null){
						// The stored text is trimmed and escaped again, since the DOM returns it
						// unescaped; an element with no content is written as an empty pair.
						xmlText = xmlText + "		<" + children.get(j) + ">" + manage_Util.escapeXml(childnode.getFirstChild().getNodeValue().trim()) + "</" + children.get(j) + ">\n";
					}else{
						xmlText = xmlText + "		<" + children.get(j) + "></" + children.get(j) + ">\n";
					}
				}else{
					xmlText = xmlText + "		<" + children.get(j) + ">" + manage_Util.escapeXml(request.getParameter((String)children.get(j)).trim()) + "</" + children.get(j) + ">\n";
				}
			}
			xmlText = xmlText + "	</" + parent.get(i) + ">" + "\n";
		}
		xmlText = xmlText + "</" + StartTag + ">\n";
		boolean check = manage_Util.xmlCreate(xmlText, filenames);
		if(check){
			returnValue = "true";
		}else{
			returnValue = "false";
		}
		return returnValue;
	}
}
