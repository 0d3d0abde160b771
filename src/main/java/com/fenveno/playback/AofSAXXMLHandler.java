/*
 * Builds a list of AofMediaFiles from a SAX stream of a file-list XML document. startElement
 * clears the shared text buffer mTempVal and, on a file element, starts a new mTempFile.
 * characters appends text to that buffer. endElement copies the buffered text into mTempFile by
 * element name and appends the record to mFiles when file closes. A file element must open before
 * its name, timecode, fpath, dcfindex or size children, because those branches write into
 * mTempFile. A timecode arrives as packed date and time words and becomes epoch milliseconds by
 * way of a yyyyMMddHHmmss string.
 */
package com.fenveno.playback;

import com.fenveno.playbackview.AofMediaFiles;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AofSAXXMLHandler extends DefaultHandler {
 
	private List<AofMediaFiles> mFiles;
	/**
	 * Text collected since the most recent start tag; characters may deliver one text node in
	 * several chunks, so it is appended to rather than replaced.
	 */
	private String mTempVal;
	private AofMediaFiles mTempFile;
	private int  mTempFileCount;

	public AofSAXXMLHandler() {
		mFiles = new ArrayList<AofMediaFiles>();
	}
 
	public List<AofMediaFiles> getFiles() {
		return mFiles;
	}
	
	public int getFilecount(){
		return mTempFileCount;
	}
	public void startElement(String uri, String localName,
		String qName, Attributes attributes)
			throws SAXException {
 
		// reset
		mTempVal = "";
		if(qName.equalsIgnoreCase("file")) {
                        mTempFile = new AofMediaFiles();
		}
 
	}
 
	public void characters(char[] ch, int start, int length)
		throws SAXException {
		mTempVal += new String(ch, start, length);
	}
 
	public void endElement(String uri, String localName,
		String qName) throws SAXException { 

		if(qName.equalsIgnoreCase("file")) {
			// add it to the list
			mFiles.add(mTempFile);
 		}
		else if(qName.equalsIgnoreCase("filecount")) {
			// Numeric elements go through parseInt or parseLong, so blank or non-numeric text
			// throws NumberFormatException out of the parse.
			mTempFileCount  = Integer.parseInt(mTempVal);
		}
  
		else if(qName.equalsIgnoreCase("name")) {
			mTempFile.setFileName(mTempVal);
		}
		else if(qName.equalsIgnoreCase("timecode")) {
			long timecode = Long.valueOf(mTempVal);
			String fileTime = ConvertTimeCodeToDate(timecode);
			// A zero timecode gives null, so the record's time code is left unset.
			if (fileTime != null) {
				long timecodemilli = getmillis(fileTime,"yyyyMMddHHmmss");
				
				mTempFile.setTimeCode(timecodemilli);
			}
		}
		else if(qName.equalsIgnoreCase("fpath")) {
			mTempFile.setFilePath(mTempVal);
		}
		else if(qName.equalsIgnoreCase("dcfindex")) {
			mTempFile.setMediaId(Integer.parseInt(mTempVal));
		}
		else if(qName.equalsIgnoreCase("size")) {
			mTempFile.setFileSize(Long.parseLong(mTempVal));
		}
		else if(qName.equalsIgnoreCase("filecount")) {
			mTempFile.setFileCount(Integer.parseInt(mTempVal));
		}

	}
 

 

	/**
	 * Splits the value into a high 16-bit date word and a low 16-bit time word. The date word
	 * holds years since 1980 in bits 15 to 9, the month in bits 8 to 5 and the day in bits 4 to 0.
	 * The time word holds the hour in bits 15 to 11, the minute in bits 10 to 5 and half the
	 * seconds in bits 4 to 0. For 0x38210000 the date word is 0x3821, giving 28+1980=2008, month 1
	 * and day 1; the time word 0 gives 00:00:00, so the result is 20080101000000.
	 */
	public String ConvertTimeCodeToDate(long timecode)
	{
		String year_string;
		String month_string;
		String day_string;
		String hour_string;
		String minute_string;
		String sec_string;

		// FAT-style packed date (high word) and time (low word)
		long timestamp_hi = ((timecode >> 16) & 0xFFFF);
		long timestamp_lo = (timecode & 0xFFFF);
		String datatime = "";
		
		if(timecode==0){
			return null;
		}

		year_string = String.format("%04d", (((timestamp_hi & 0xFE00) >> 9) + 1980));
		month_string = String.format("%02d", (timestamp_hi & 0x01E0) >> 5);
		day_string = String.format("%02d", (timestamp_hi & 0x001F));
		hour_string = String.format("%02d", (timestamp_lo & 0xF800) >> 11);
		minute_string = String.format("%02d", (timestamp_lo & 0x07E0) >> 5);
		sec_string = String.format("%02d", 2*(timestamp_lo & 0x001F));

		datatime = datatime.concat(year_string);
		datatime = datatime.concat(month_string);
		datatime = datatime.concat(day_string);
		datatime = datatime.concat(hour_string);
		datatime = datatime.concat(minute_string);
		datatime = datatime.concat(sec_string);
		datatime = datatime.toLowerCase(Locale.ENGLISH);
		return datatime;	//"20080101000000"	

	}
	
	/**
	 * Parses in the default time zone, so the same timecode maps to different epoch values on
	 * devices set to different zones.
	 */
	public long getmillis(String str,String dateformat){
		SimpleDateFormat df = new SimpleDateFormat(dateformat, Locale.US);
		Date date = null;
		try {
			date = df.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	public String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
	{
		Date date = new Date();

		date.setTime(timestampInMilliSeconds);

		// Formats with the same yyyyMMddHHmmss pattern that getmillis parses, using the default
		// locale and time zone.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}
}
