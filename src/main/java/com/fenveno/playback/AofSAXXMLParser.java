/*
 * Runs a SAX parse of a media file-list XML stream with external general and parameter entities
 * switched off, and returns the records gathered by the chosen handler. Any exception during setup
 * or parsing is logged, and the method then returns null rather than an empty or partial list, so
 * callers must check for null.
 */
package com.fenveno.playback;

import android.util.Log;

import com.fenveno.playbackview.AofMediaFiles;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AofSAXXMLParser { 
	public static List<AofMediaFiles> parse(InputStream in) {
		List<AofMediaFiles> files = null;

		try {	
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			AofSAXXMLHandler xmlHandler = new AofSAXXMLHandler();
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(in));	
			// files is assigned only after parse returns, so a failure partway through discards
			// the records already built.
			files = xmlHandler.getFiles();
		} catch (Exception e) {
			Log.d("XML","SAXXMLParser: parse() failed" + e);
			e.printStackTrace();
		}
		return files;
	}
	
	// compatible with "DV122"
	public static List<AofMediaFiles> parse(InputStream in, byte aof_doller_type) {
		List<AofMediaFiles> files = null;

		try {	
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// A value of 1 selects AofSAXXMLHandler_DV122; every other value behaves like the
			// single-argument overload.
			if(aof_doller_type == 1){
				AofSAXXMLHandler_DV122 xmlHandler_DV122 = new AofSAXXMLHandler_DV122();
				xr.setContentHandler(xmlHandler_DV122);
				xr.parse(new InputSource(in));	
				files = xmlHandler_DV122.getFiles();
			}
			else{
				AofSAXXMLHandler xmlHandler = new AofSAXXMLHandler();
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(in));	
				files = xmlHandler.getFiles();
			}
			
			
		} catch (Exception e) {
			Log.d("XML","SAXXMLParser: parse() failed" + e);
			e.printStackTrace();
		}
		return files;
	}
}
