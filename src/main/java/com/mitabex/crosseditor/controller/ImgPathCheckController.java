/*
 * Reports the configured image storage as one string: imageSavePath and imageUrlPath joined by
 * '-', for example '/data/img-/img' when they are '/data/img' and '/img', or an empty string when
 * imageSavePath is empty, whatever imageUrlPath holds.
 */
package com.mitabex.crosseditor.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImgPathCheckController{
	static final long serialVersionUID = 1L;

	public String process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		PropertiesLoad PropertiesLoadValue = new PropertiesLoad();
		String imageSavePathValue = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "imageSavePath");
		String imageUrlPathValue = PropertiesLoadValue.propertiesValue("NamoCommand.properties", "imageUrlPath");
		String returnValue = null;		//결과값을 담을 객체
		if(!imageSavePathValue.equals("")){
			returnValue = imageSavePathValue + "-" + imageUrlPathValue;
		}else{
			returnValue = "";
		}
		return returnValue;
	}
}
