/*
 * Holds the helpers the admin controllers share: reading the admin page, hashing a password to
 * hex, loading an XML file into its root element, listing child element names and leaf values,
 * escaping element text and writing text to an existing file as UTF-8. update_check and update_xml
 * compare a newer config file with the one in place by leaf element name. update_xml rebuilds the
 * newer file's layout with values carried over from the old one and writes it over the old file.
 */
package com.mitabex.crosseditor.controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ManageUtil
{

	/**
	 * //admin jsp의 내용을 읽어들이다
	 */       
	public String manageInfo_text(String urlPath)
	{				
		// Lines are joined without their line breaks; on failure the message goes to stderr and
		// the text read so far is returned.
		String manageInfoPath = urlPath + "manageInfo.jsp";
		String manageInfoStr = "";
		BufferedReader manageInfoText = null;
		
		try
		{
			manageInfoText = new BufferedReader(new FileReader(manageInfoPath));
			String line = "";
			
			while ((line = manageInfoText.readLine()) != null) { 
				manageInfoStr = manageInfoStr + line;
			}
		} 
		catch (Exception e) 
		{
			System.err.println(e.getMessage());							
		}
		finally
		{
			try {
				if (manageInfoText != null) {
					manageInfoText.close();
				}
			} catch (Exception e) {
			}
		}
		
		return manageInfoStr;
	}
	
	/**
	 * 지정한 알고리즘으로 해시하여 16진수 문자열로 반환한다
	 */
	public String encrypt(String EncMthd, String strData)
	{
		MessageDigest md;
		String strENCData = "";

		try 
		{
			md = MessageDigest.getInstance(EncMthd);
			// getBytes uses the platform's default charset, so non-ASCII input can hash
			// differently across platforms.
			byte[] byBytes = strData.getBytes();

			md.update(byBytes);

			byte[] digest = md.digest();

			for(int i=0; i < digest.length; i++ )
			{
				 // Each byte is written without zero padding, so 0x0A gives 'A', not '0A', and a
				 // SHA-1 digest can come out shorter than 40 characters; stored hashes must be
				 // made the same way to match.
				 strENCData = strENCData + Integer.toHexString(digest[i] & 0xFF).toUpperCase();
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			System.err.println(e.getMessage());
			strENCData = "";
		}
	
		return strENCData;
	}
	
	/**
	 * xml 파서를 통해서 xml를 읽어들이는 함수
	 */
	public Element configXmlLoad(String configValue)
	{				
		File configXml = new File(configValue);
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 외부 엔티티를 읽지 않는다
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(configXml);
			Element root = doc.getDocumentElement();
			
			
			root.normalize();
			return root;

		} catch (SAXParseException err) {
			System.err.println(err.getMessage());
		} catch (SAXException e) {
			System.err.println(e.getMessage());
		} catch (MalformedURLException mfx) {
			System.err.println(mfx.getMessage());
		} catch (IOException e) {
			System.err.println(e.getMessage());
		} catch (Exception pce) {
			System.err.println(pce.getMessage());
		}
		
		// Every failure is printed and ends in null rather than an exception.
		return null;
	}
	
	/**
	 * 하위 노드에 대한 이름값 셋팅 리스트
	 * root 노드값
	 */
	public List childrenList(Node root)
	{
		NodeList nodeList = root.getChildNodes();
		List childrenList = new ArrayList();
		try
		{
			for(int i=0; i<nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				
				// Text, whitespace and comment nodes are skipped, so only element names are
				// listed, in document order and with duplicates kept.
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{	
					childrenList.add(node.getNodeName());
				}	
			}		
		}
		catch ( Exception pce ) 
		{
		 System.err.println(pce.getMessage());
		}
		return childrenList;
	}
	
	/**
	 * 하위 노드에 대한 값 셋팅 객체
	 * root 노드값
	 */
	public Hashtable childValueList(Element root)
	{
		Hashtable settingValue = new Hashtable();
		NodeList nodeList = root.getChildNodes();
		try
		{
			for(int i=0; i<nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					NodeList childNodes = node.getChildNodes();					
					for (int j=0; j<childNodes.getLength(); j++)
					{
						Node cNode = childNodes.item(j);
						
						if (cNode.getNodeType() == Node.ELEMENT_NODE)
						{
							if (cNode.getFirstChild() != null)
							{
								// Leaves of all groups go into one table keyed by name, so a name
								// used in two groups keeps the later value; only the first child
								// node's value is taken.
								settingValue.put(cNode.getNodeName(),cNode.getFirstChild().getNodeValue());
							}else
							{
								settingValue.put(cNode.getNodeName(),"");
							}
						}
					
					}
					
				}	
			}		
		}
		catch ( Exception pce ) 
		{
		 System.err.println(pce.getMessage());
		}
		return settingValue;
	}
	
	/**
	 * xml최신화
	 * 
	 */

	public String update_xml(String update_xml_url, String before_xml_url) {
		
		//업데이트 xml config 불러오기
		Element update_xml_root = this.configXmlLoad(update_xml_url);
		
		//기존 xml config 불러오기
		Element before_xml_root = this.configXmlLoad(before_xml_url);
		
		//두 xml의 값을 가져온다.
		Hashtable update_xml_settingValue = this.childValueList(update_xml_root);
		Hashtable before_xml_settingValue = this.childValueList(before_xml_root);
		
		String xml_Text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		String StartTag = update_xml_root.getNodeName();
		xml_Text = xml_Text + "<" + StartTag + ">\n";
		List parent = this.childrenList(update_xml_root);
		
		for(int i = 0; i < parent.size(); i++){
			xml_Text = xml_Text + "	<" + parent.get(i) + ">" + "\n";	
			NodeList child = update_xml_root.getElementsByTagName((String)parent.get(i));
			
			Node node = child.item(0);				
			List children = this.childrenList(node);
			
			for(int j = 0; j < children.size(); j++){

				// A leaf present in the old file keeps its old value; for example, a port set to
				// 8080 there survives while the newer file's default is dropped. Leaves new to the
				// layout take the newer file's value.
				if(before_xml_settingValue.get(children.get(j)) != null){				
					
					xml_Text = xml_Text + "		<" + children.get(j) + ">" + escapeXml(String.valueOf(before_xml_settingValue.get(children.get(j)))) + "</" + children.get(j) + ">\n";
					
				}else{
					
					xml_Text = xml_Text + "		<" + children.get(j) + ">" + escapeXml(String.valueOf(update_xml_settingValue.get(children.get(j)))) + "</" + children.get(j) + ">\n";
				
				}
			
			}					
			xml_Text = xml_Text + "	</" + parent.get(i) + ">" + "\n";
			
		}
		
		xml_Text = xml_Text + "</" + StartTag + ">\n";
		
		// The merged text replaces the old file, and only when that file already exists and is
		// writable.
		boolean check_save = xmlCreate(xml_Text, before_xml_url);

		if(check_save){	
			return "sucess";
		}else{
			return "fail";
		}
							
	}


	/**
	 * the value as it may stand as the text of an xml element
	 */
	public String escapeXml(String value)
	{
		// '&' is replaced first so the entities added after it aren't escaped again: 'a<b&c'
		// becomes 'a&lt;b&amp;c'.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public boolean xmlCreate(String xmlText, String filenames) 
	{
		boolean check = true;
		Writer fout = null;
		
		try{
			File f = new File(filenames);
			// canWrite is false for a file that doesn't exist, so this never creates a file; a
			// false result covers that, a write error and a failed close.
			if(f.canWrite()){
				// utf-8, as the xml declares, whatever the platform's charset
				fout = new OutputStreamWriter(new FileOutputStream(f), "utf-8");
				fout.write(xmlText);
			}else{
				check = false;
			}
		}catch(Exception err){
			err.printStackTrace();
			check = false;
		}finally {
			try {
				if(fout != null){
					fout.close();
					fout = null;
				}
			}catch(Exception err) {
				err.printStackTrace();
				check = false;
			}
		}
		return check;
	}
	
	
	/*
	 * 루트 엘레먼트를 넘겨받아 xml필드값을 넘긴다.
	 */
	
	public List xmlField_list(Element root){
		
		List parent = this.childrenList(root);
		
		List xmlField_list = new ArrayList();
		
		for(int i = 0; i < parent.size(); i++){
			
			// Leaf names are gathered from the first element of each group name, in document
			// order, into one flat list.
			NodeList child = root.getElementsByTagName((String)parent.get(i));								        
			
			Node node = child.item(0);				
			
			List children = this.childrenList(node);
			
			for(int j = 0; j < children.size(); j++){

				xmlField_list.add(children.get(j));
			}
		}	
		
		return xmlField_list;

	}
	
	
	/*
	 * 서버상의 xml 필드값과 업데이트 xml파일의 필드값을 비교함 
	 */
	
	public boolean update_check(String update_xml_url, String before_xml_url) {
		
		boolean update_check = false;
		
		Element update_xml_root = this.configXmlLoad(update_xml_url);
		
		List update_xml = this.xmlField_list(update_xml_root);

		
		Element before_xml_root = this.configXmlLoad(before_xml_url);
		
		List before_xml = this.xmlField_list(before_xml_root);
		
		boolean check = false;
		
		// True as soon as any leaf name of the update file is missing from the old one; for
		// example, update leaves [a, b, c] against old [a, c] give true at 'b'. Removed leaves
		// alone give false.
		for(int i = 0; i < update_xml.size(); i++){					
			
			check = false;
			
			for(int j = 0; j < before_xml.size(); j++){
				if(update_xml.get(i).equals(before_xml.get(j))){
					check = true;
					break;
				}
			}
			
			if(check == false){
				update_check = true;
				break;				
			}
		}
		
		return update_check;

	}

}
