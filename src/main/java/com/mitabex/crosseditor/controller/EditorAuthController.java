/*
 * Answers editor authorization queries from values in EditorInformation.properties, choosing one
 * of three paths by the "editorkey" parameter. "ProductInfo" returns the product fields joined
 * with '|'. Any other non-empty key is checked against the encoded stored key, giving "SUCCESS" or
 * "NULL". With no key, a remote check built from the Host header, serial and key decides the
 * answer. Any exception turns the reply into an empty string.
 */
package com.mitabex.crosseditor.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditorAuthController {

    static final long serialVersionUID = 1L;
    public String process(HttpServletRequest request, HttpServletResponse response)
    {
        
        String returnParam = "";
        
        Util manage_Util = new Util();
        PropertiesLoad PropertiesLoadValue = new PropertiesLoad(); 
        String result_sc = null;
        try
        {
            String ce_editorkey = PropertiesLoadValue.propertiesValue("EditorInformation.properties","ce_editorkey");
            String ce_company = PropertiesLoadValue.propertiesValue("EditorInformation.properties","ce_company");
            String ce_use = PropertiesLoadValue.propertiesValue("EditorInformation.properties","ce_use");
            String ce_serial = PropertiesLoadValue.propertiesValue("EditorInformation.properties","ce_serial");
            String ce_lkt = PropertiesLoadValue.propertiesValue("EditorInformation.properties","ce_lkt");
            String ce_domain = PropertiesLoadValue.propertiesValue("EditorInformation.properties","ce_domain");
            String ce_exp = PropertiesLoadValue.propertiesValue("EditorInformation.properties","ce_exp");
            String check_uri = "http://license-check.example/application/CELicenseCheck.php";
            // The Host header becomes the editordomain query value, so the remote check is made
            // for the host the browser used, port included.
            check_uri = check_uri + "?editordomain=" + request.getHeader("host");
            check_uri = check_uri + "&serial=" + ce_serial;
            check_uri = check_uri + "&editorkey=" + ce_editorkey;

            String editorkey = request.getParameter("editorkey");
            String conkey = request.getParameter("connection");
            // Four values joined by '|', e.g. domain "d", use "u", exp "e" and host "h:8080" give
            // "d|u|e|h:8080", sent with the client's "connection" value.
            String conval = ce_domain+"|"+ce_use+"|"+ce_exp+"|"+request.getHeader("host");
            
            

                    

                    
            // Null and empty are treated alike, both taking the remote-check path.
            if(!(editorkey == null || editorkey.equals("")))
            {

                if(editorkey.equals("ProductInfo"))
                {
                    // For example, company "C", use "U", serial "S" and lkt "L" give "C|U|S|L".
                    returnParam = ce_company + "|" ;
                    returnParam = returnParam + ce_use + "|" ;
                    returnParam = returnParam + ce_serial + "|";
                    returnParam = returnParam + ce_lkt ;
                    result_sc =  returnParam ;
                }
                else
                {
                    // The client proves it holds the key by sending the same encoding that
                    // createEncodeEditorKey makes from the stored key.
                    if( manage_Util.createEncodeEditorKey(ce_editorkey).equals(editorkey))
                    {
                        result_sc = "SUCCESS";
                    }
                    else
                        result_sc = "NULL";
                }
            }
            else
            {
                // Three outcomes: "false" maps to "NULL", "true" to the encoded key, and any other
                // reply is passed through to the client verbatim.
                String checkAuth = manage_Util.getEditorAuth(check_uri, conkey, conval);
                if(checkAuth.equals("false"))
                    result_sc = "NULL";
                else
                {
                    if(checkAuth.equals("true"))
                    {
                    	result_sc = manage_Util.createEncodeEditorKey(ce_editorkey);

                    }
                    else
                        result_sc = checkAuth;

                }
            }
            
            
        }   
        catch (Exception e)
        {
            // Failures reach the client as an empty body, distinct from the status words above.
            return "";
        }
        
        return result_sc;
    }

}
