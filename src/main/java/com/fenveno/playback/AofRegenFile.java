/*
 * Regenerates a small thumbnail (.thm) and a larger screennail (.scn) JPEG for one photo or video
 * on the phone, then records the item through the playback activity. doInBackground works out both
 * destination paths and builds the .scn first. A video .thm can then be scaled from that .scn,
 * while GenerateThmScnFileFromLocalRaw decodes, scales and writes each JPEG. Along the way the
 * parsers fill shared fields: unfold mode, orientation, duration, creation time, EIS values and
 * file type. These come from EXIF, MP4 atoms or a media retriever, and InsertDataForRegen and
 * SetData2VideoExif later read them. The remaining helpers cut or splice JPEG/EXIF headers as raw
 * bytes using big- or little-endian readers, and reach files through MediaStore descriptors when
 * the getAndroidVersion check is true.
 */
package com.fenveno.playback;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.ao.sp360.R;
import com.fenveno.mediamgr.AofMediaInfo;
import com.fenveno.utility.ScopedStorageUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Background task taking one AofMediaInfo and returning 1 when the item was handled, or 0 when the
 * regen database insert returned null. The Context given to the constructor is cast to
 * AofPlaybackActivity in doInBackground and onPostExecute, so it must be that activity.
 */
public class AofRegenFile extends AsyncTask<AofMediaInfo, Void, Long> {
	
	private final String TAG = "AofRegenFile";
	private final int Tag_Offset_Field_Pos = 8;
    /**
     * 16-bit tag IDs compared with the first two bytes of each 12-byte IFD entry while
     * SetData2VideoExif walks the bundled video EXIF template.
     */
    private final int TAG_EXIF_IFD = 0x8769;
    private final int TAG_MAKER_NOTE = 0x927c;
    private final int TAG_DISPLAY_MODE = 0x030C;
    private final int TAG_G_SENSOR = 0x030D;
    private final int TAG_FILE_TYPE = 0x0503;
    private final int TAG_VIDEO_DURAION = 0x0504;
    private final int TAG_EIS_DEPRESSION = 0x0505;
    private final int TAG_EIS_MARGIN = 0x0506;
    private final int TAG_DATETIME = 0x0132;
    private final int TAG_APP5 = 0xFFE5;
    private final int TAG_0xFFD9 = 0xFFD9;
	/**
	 * Results shared between the parsers and the later database insert or template patch.
	 * doInBackground resets most of them at the start of each run, but mOrientation keeps its
	 * previous value until a parser assigns it.
	 */
	private int mUnfoldMode = 0;
    private int mFileType = 0;
    private int mVideoTime = 0;
    private int mEIS_Depression = 0;
    private int mEIS_Margin = 0;
    private int mOrientation = 0;
    private int mMP4Width = 0;
    private int mMP4Height = 0;
	private String mVideoCreateTime = null;
	/**
	 * Path of the .scn written in this run. The video branch of GenerateThmScnFileFromLocalRaw
	 * uses it to size and build the .thm from the screennail instead of grabbing a new frame.
	 */
	private String bufferScnFilePath = null;
	/**
	 * Last base offset computed by SetData2VideoExif: the start of IFD0 first, then the maker-note
	 * start.
	 */
	private int mAofTiffHeaderAddr = 0;
    /**
     * One stream shared by MP4Parser2GetUnfoldMode_Q, getExifData_Q and readInputStream.
     * readInputStream reads from whichever stream was opened last, so it only works after one of
     * those methods has assigned this field.
     */
    private BufferedInputStream mBufferedInputStream;
	
	private Context mContext;
	/** Folder beside a phone file that holds its regenerated thumbnail and screennail (legacy storage). */
	public static final String REGEN_DIR = ".PIXPRO SP360";
	/**
	 * Descriptor opened by filePathConvertToInputStream_video; MP4Parser2GetUnfoldMode_Q detaches
	 * it when a read fails.
	 */
	public ParcelFileDescriptor mFileDescriptor = null;
	public AofRegenFile(Context context) {
		mContext = context;
	}
	
	@Override
	protected Long doInBackground(AofMediaInfo... params) {
		// Clear per-item results so values from an earlier item cannot reach the insert.
		// mUnfoldMode starts at -1, so if both files already exist and nothing is parsed,
		// InsertDataForRegen receives -1, 0 and null.
		mFileType = 0;
        mVideoTime = 0;
        mUnfoldMode = -1;
        mEIS_Depression = 0;
        mEIS_Margin = 0;
        mVideoCreateTime = null;
		// Only the first element is used; any further parameters are ignored.
		AofMediaInfo ami = params[0]; // Should be only one element for the query
        // The database insert happens only when getByRegen() is true; otherwise the task just
        // produces the files and returns 1.
        boolean isBufferToUpload = ami.getByRegen() ? false : true;
        Log.d(TAG, "doInBackground: MI "+ami.getByRegen()+", "+isBufferToUpload);
        String phone_temp_path;
        String mac_strName = ami.getMac();
        String cameraPath = ami.getFilePath();
        if (AoScopedStorage.getAndroidVersion()) {
        	phone_temp_path = mContext.getFilesDir().getAbsolutePath();
        } else {
        	phone_temp_path = AofPlaybackUtility.GetDir_inFullPath(cameraPath);
        }

        // Ensures the name carries the aofjpg/aofvideo prefix, e.g. "/dcim/IMG1.JPG" becomes
        // "/dcim/aofjpgIMG1.JPG", so regenerated names match those of camera-side files.
        String newFilePath = AddPrefix2Filename(cameraPath);
        // The path must contain a dot; with none, idx is -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int idx = newFilePath.lastIndexOf("."); // Given path should have file extension name
        String pureName = newFilePath.substring(0, idx);
        
        // Continuing the example, pureName "/dcim/aofjpgIMG1" gives "/dcim/aofjpgIMG1.thm" and
        // "/dcim/aofjpgIMG1.scn".
        String dest_filePath_thm = pureName + ".thm";
        String dest_filePath_scn = pureName + ".scn";

        String newThm = GetFileName_inFullPath(dest_filePath_thm);
        String newScn = GetFileName_inFullPath(dest_filePath_scn);
        
        if(AoScopedStorage.getAndroidVersion()){
        	// Under the app's private files directory both files go into a "phone" subfolder, e.g.
        	// "<filesDir>/phone/aofjpgIMG1.thm".
        	dest_filePath_thm = phone_temp_path + "/" + "phone" + "/" + newThm;
        	dest_filePath_scn = phone_temp_path + "/" + "phone" + "/" + newScn;
        } else{
        	// After lowercasing, the variable Thumnail holds "/.scnnail" and is used for the .scn
        	// path, while SCNnail holds "/.thmnail" and is used for the .thm path. The ".Phone"
        	// part keeps its case.
        	String Thumnail = "/.Scnnail";
        	String SCNnail = "/.Thmnail";
        	Thumnail = Thumnail.toLowerCase(Locale.ENGLISH);
        	SCNnail = SCNnail.toLowerCase(Locale.ENGLISH);
        	
        	String subString_Phone = ".Phone";
        	
        	// Example result: "/dcim/" + REGEN_DIR + "/.<mac>/.scnnail/.Phone/aofjpgIMG1.scn",
        	// built beside the source file's folder.
        	dest_filePath_scn = pureName.substring(0, pureName.lastIndexOf("/")) + "/" + REGEN_DIR + "/" + "."+mac_strName + Thumnail + "/" + subString_Phone + "/" + newScn;
        	dest_filePath_thm = pureName.substring(0, pureName.lastIndexOf("/")) + "/" + REGEN_DIR + "/" + "."+mac_strName + SCNnail + "/" + subString_Phone + "/" + newThm;

        }
        Log.d(TAG, "doInBackground: thm path = "+dest_filePath_thm);
        Log.e(TAG, "doInBackground: raw path = "+cameraPath);
        // File.length() is 0 for a missing file, so the 128-byte checks below also catch files
        // that were never written.
        File file_thm = new File(dest_filePath_thm);
        int fileLen_thm = (int) file_thm.length();
        
		File file_scn = new File(dest_filePath_scn);
        int fileLen_scn = (int) file_scn.length();

		// Files of 128 bytes or less count as broken and are rebuilt. The .scn is built before the
		// .thm because the video .thm branch decodes the .scn through bufferScnFilePath.
		if (!file_scn.exists() || fileLen_scn<=128) {
				        //Regen scn first, then thm
				        GenerateThmScnFileFromLocalRaw(cameraPath, dest_filePath_scn);
				        // Set after the .scn call, so during that call the field is still unset;
				        // this does not matter because the .thm-only branch is not taken for a
				        // .scn destination.
				        bufferScnFilePath = dest_filePath_scn;		        
				        // file_scn is queried again, so this sees the file just written. The .thm
				        // is only attempted in this branch when the .scn now exists.
				        if(file_scn.exists()&&!file_scn.isDirectory()){
				        	String dest_path_thm = dest_filePath_thm.substring(0, dest_filePath_thm.lastIndexOf("/"));
				        	File file = new File(dest_path_thm);
				        	if(!file.exists()) {
				        		file.mkdirs();
				        	}		        	
				        	// fileLen_thm was measured before any generation in this run, which is
				        	// still valid because nothing above writes the .thm.
				        	if (!file_thm.exists() || fileLen_thm<=128)
				        		GenerateThmScnFileFromLocalRaw(cameraPath, dest_filePath_thm);
				        }
		}else{
			// The .scn is already usable, so only the .thm is rebuilt. bufferScnFilePath is not
			// set on this path, so unless an earlier call on this instance set it, a video .thm is
			// taken from a retriever frame.
			if (!file_thm.exists() || fileLen_thm<=128)
				GenerateThmScnFileFromLocalRaw(cameraPath, dest_filePath_thm);
		}
        if(!isBufferToUpload) {
        	FileTable ftable = null;
        	// Passes the values the parsers left in the shared fields; the activity decides
        	// whether a FileTable row results.
        	ftable = ((AofPlaybackActivity) mContext).InsertDataForRegen(ami, mVideoTime, mVideoCreateTime, mUnfoldMode, mOrientation);
            if (ftable!=null) {
                Log.d(TAG, "InsertDataForRegen(), ftable="+ftable.toString());
                return 1L;
            } else {
                return 0L;
            }
        }
		
		return 1L;
	}
	
	// Adds the aofvideo or aofjpg prefix to the file name when it is missing
	public String AddPrefix2Filename(String cPath) {
		// Any path already containing either prefix, even in a directory name, is returned
		// unchanged.
		Boolean isVideoFile = false;
		if ((cPath.contains("aofvideo") || cPath.contains("aofjpg"))){
			return cPath;
		}

    	isVideoFile = IsVideoFile(cPath);
        String fname = GetFileName_inFullPath(cPath); // File name without path
        String dirPath = GetDir_inFullPath(cPath); // Directory path without file name
        // GetDir_inFullPath returns "//" when there is no separator, e.g. "clip.mp4" becomes
        // "aofvideoclip.mp4" with no directory part.
        if (dirPath.equals("//")) {
            dirPath = ""; // no directory path
        }
        String prefixName;
        if (isVideoFile) {
            prefixName = "aofvideo";
        } else {
            prefixName = "aofjpg";
        }
        return (dirPath + prefixName + fname);
	}
	
   
    /**
     * Runs on the UI thread after doInBackground, whatever result it returned, so the phone album
     * list is refreshed even when the insert failed.
     */
    @Override
    protected void onPostExecute(Long result) {
    	// Update thumbnails in the phone album
		((AofPlaybackActivity)mContext).NotifyPhoneThumbnailList();
    }
    
    /**
     * Picks the stream-based parser or the random-access parser by the version check. mFileType is
     * set to 1 afterwards whether or not any atom was found.
     */
    public void MP4Parser2GetAllData(String fileName) {
    	if(ScopedStorageUtility.getAndroidVersion()){
    		MP4Parser2GetUnfoldMode_Q(fileName);

    	}else{
    		MP4Parser2GetUnfoldMode(fileName);
    	}
    	mFileType = 1; // 1: MP4
    }
    /**
     * Walks atoms by their 8-byte headers: moov and udta are entered by stepping over only their
     * header, and every other atom is skipped by its size. The walk stops at the EIS atom, at the
     * end of the file, or once past the udta end.
     */
    public void MP4Parser2GetUnfoldMode(String mp4FileName) {
        byte[] atom = new byte[8]; // atom header: size and type
        byte[] btl = new byte[4]; // 4-byte work buffer
        RandomAccessFile mRand = null;   // mp4 video file
        try {
            /*
             * Each atom starts with a 4-byte big-endian size followed by a 4-byte type.
             * moov and udta are containers, so their children are parsed directly.
             */
            long atom_addr = 0;
            long moov_atom_end_addr = 0;
            long moov_atom_size = 0;

            File mp4File = new File(mp4FileName);
            mRand = new RandomAccessFile(mp4File, "r");
            
            long fileLen = mRand.length();
            // Files of zero or one byte are not parsed, leaving the fields unchanged.
            if (fileLen-1<=0) {
            	return;
            }
            while (atom_addr < fileLen) {
                Log.i("AofRegenFile", String.format("######## atom_addr:0x%x", atom_addr));
                mRand.seek(atom_addr);
                mRand.read(atom);

                // first four bytes is atom byte size
                System.arraycopy(atom, 0, btl, 0, 4);
                // Big-endian size, e.g. bytes 00 00 00 20 give 32, so the next atom starts 32
                // bytes later.
                long atom_size = byte2long(btl, 0, false);
                // second four bytes is atom type
                System.arraycopy(atom, 4, btl, 0, 4);
                String atom_type = byte2string(btl);
                Log.i("AofRegenFile", "#### atom size:" + atom_size + " atom name:" + atom_type);
                
                // contains() matches the type anywhere in the 4 decoded characters; containers
                // advance only 8 bytes so their first child is read next.
                if (atom_type.contains("moov") || atom_type.contains("udta")) {
                	atom_addr = atom_addr + 8;
                	if (atom_type.contains("udta")) {
                		// The end is counted from the already advanced address. For a udta at
                		// 0x1000 with size 0x40, atom_addr becomes 0x1008 and the end becomes
                		// 0x1048.
                		moov_atom_end_addr = atom_addr + atom_size;
                	}
                } else {
                	// The first 4 payload bytes after the 8-byte header are read as a big-endian
                	// int for the unfold mode.
                	if (atom_type.contains("ufdm")) {
                		mRand.seek(atom_addr+8);
                		mRand.read(atom);
                		System.arraycopy(atom, 0, btl, 0, 4);
                		mUnfoldMode = byte2int(btl, 0, false);
                		Log.i("AofRegenFile", "#### parse end mUnfoldMode:"+mUnfoldMode);
                	} else if (atom_type.contains("mvhd")) {
                		mRand.seek(atom_addr+8 + 4);
                		mRand.read(atom);
                		System.arraycopy(atom, 0, btl, 0, 4);
                		long timeValue = byte2long(btl, 0, false);
                		Calendar endRecordCalendar = Calendar.getInstance();
                		// Month 12 of 1903 rolls over to January 1904, the MP4 time base
                		endRecordCalendar.set(1903, 12, 1, 0, 0);
                		// Calendar.set with year-to-minute fields keeps the current seconds and
                		// milliseconds, so the base is 1904-01-01 00:00 plus those. The result is
                		// formatted in the default time zone, e.g. a timeValue of 0 gives
                		// "1904:01:01 00:00:ss".
                		mVideoCreateTime = GetDateTimeMillisSecond2String(endRecordCalendar.getTimeInMillis() + (timeValue*1000), "yyyy:MM:dd HH:mm:ss");
                	} else if(atom_type.contains("EIS ")) {

                		// The EIS payload holds two big-endian 16-bit values, depression then
                		// margin. Finding it ends the walk, so atoms after it are not read.
                		byte[] atom_value = new byte[2];
                		mRand.seek(atom_addr+8);
                		mRand.read(atom);
                		System.arraycopy(atom, 0, atom_value, 0, 2);
                		mEIS_Depression = two_byte2int(atom_value, false);
                		System.arraycopy(atom, 2, atom_value, 0, 2);
                		mEIS_Margin = two_byte2int(atom_value, false);
                		Log.i("AofRegenFile", "#### parse end mEIS_Depression:"+mEIS_Depression + "mEIS_Margin:"+mEIS_Margin);
                		break;
                	}
                	
                	atom_addr += atom_size;
                }
                // The end check applies only after a udta has been seen; before that
                // moov_atom_end_addr is 0 and the walk continues.
                if (atom_addr >= moov_atom_end_addr && moov_atom_end_addr != 0) {
                	break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            if (mRand != null) {
                try {
                    mRand.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    
    /**
     * Stream version of the MP4 parse. It reads up to 50 MB into memory, finds the first "udta",
     * copies that atom's type and payload, and searches the copy for ufdm, mvhd and EIS. For
     * larger files without a udta in the first block it tries the last block once.
     */
    public void MP4Parser2GetUnfoldMode_Q(String mp4FileName) {
        byte[] udtaPattern = "udta".getBytes();
        byte[] ufdmPattern = "ufdm".getBytes();
        byte[] mvhdPattern = "mvhd".getBytes();
        byte[] eisPattern = "EIS ".getBytes();
        
        // Starts as a zero-filled array, so the pattern searches below find nothing until a udta
        // atom has been copied in.
        byte[] predictedUdtaPosition = new byte[50*1024*1024];
        int BUFFER_SIZE = 50*1024*1024; 
        boolean isOverBufferSize = false;
        boolean isUdtaFound = false;
        boolean isBackDataUsed = false;
        boolean isReadFailed = false;
        InputStream inputStream;
        // When no MediaStore row matches this is null. The BufferedInputStream wrapping it then
        // throws IOException on available(), which lands in the catch and marks the read as
        // failed.
        inputStream = filePathConvertToInputStream_video(mp4FileName);
        
        try {
        	 mBufferedInputStream = new BufferedInputStream(inputStream);
            
            if (mBufferedInputStream.available() <= 0) {
                return;
            }
            // available() is taken as the total length of the opened video stream.
            long spaceLeft = mBufferedInputStream.available();
            int buffer_len = (int)spaceLeft;

            // Files under 50 MB are read in one buffer of their exact size; larger files read the
            // first 50 MB and may retry with the last 50 MB.
            if(buffer_len < BUFFER_SIZE){
            	BUFFER_SIZE = buffer_len;
            	isOverBufferSize = false;
            }else{
            	isOverBufferSize = true;
            }
            
            byte[] obj = new byte[BUFFER_SIZE];
            mBufferedInputStream.mark(BUFFER_SIZE); // For Mark/Reset methods. Valid length (BUFFER_SIZE) must be bigger/equal to that of file to be used.
            while (true) {
                // read file buffer
                mBufferedInputStream.read(obj);
                int resultFound = indexOfSubList(obj, udtaPattern);
                // Requiring index 4 or more keeps the preceding 4-byte size field inside the
                // buffer.
                if (resultFound >= 4) {
                	int btl_udta_addr = resultFound - 4;
                	long udta_atom_size = byte2long(obj, btl_udta_addr, false);
                	Log.i(TAG, "Q ####udta size:" + udta_atom_size);
                	// The copy starts at the type tag and has size - 4 bytes, e.g. a 48-byte udta
                	// yields 44 bytes: 4 type bytes plus 40 payload bytes. The check keeps it
                	// within the bytes read.
                	if (udta_atom_size >= 4 && udta_atom_size - 4 <= obj.length - resultFound) {
                		predictedUdtaPosition = new byte[(int)udta_atom_size-4];
                		System.arraycopy(obj, resultFound, predictedUdtaPosition, 0, predictedUdtaPosition.length);
                		isUdtaFound = true;
                	}
                }
                resultFound = indexOfSubList(predictedUdtaPosition, ufdmPattern);
                // The int sits right after the "ufdm" tag, so 8 bytes from the tag must be inside
                // the copy.
                if (resultFound != -1 && resultFound + 8 <= predictedUdtaPosition.length) {
                	int btl_ufdm_addr = resultFound + 4;
                	byte[] ufdmBuffer = getByteData(4, predictedUdtaPosition, btl_ufdm_addr);
                	mUnfoldMode = byte2int(ufdmBuffer, 0, false);
                    Log.d(TAG, "Q #### parse end mUnfoldMode:" + mUnfoldMode);
                }
                
                resultFound = indexOfSubList(predictedUdtaPosition, mvhdPattern);
                // Reads 4 bytes starting 8 after the "mvhd" tag, skipping the tag and 4
                // version/flags bytes, and treats them as seconds since 1904.
                if (resultFound != -1 && resultFound + 12 <= predictedUdtaPosition.length) {
                    int btl_mvhd_addr = resultFound + 8;
                	byte[] mvhdBuffer = getByteData(4, predictedUdtaPosition, btl_mvhd_addr);
                	long mvhd_atom_size = byte2long(mvhdBuffer, 0, false);
                	
                    Calendar c = Calendar.getInstance();
                    // Month 12 of 1903 rolls over to January 1904, the MP4 time base
                    c.set(1903, 12, 1, 0, 0);
                    mVideoCreateTime = GetDateTimeMillisSecond2String(c.getTimeInMillis() + (mvhd_atom_size*1000), "yyyy:MM:dd HH:mm:ss");
                    Log.d("AofRegenFile", "Q #### parse end mVideoCreateTime:" + mVideoCreateTime);
                }
                
                resultFound = indexOfSubList(predictedUdtaPosition, eisPattern);
                // Same layout as the random-access parser: two big-endian 16-bit values after the
                // tag. Finding EIS ends the loop.
                if (resultFound != -1 && resultFound + 8 <= predictedUdtaPosition.length) {
                	int btl_eis_addr = resultFound + 4;
                	byte[] atom_value = new byte[2];
                    byte[] eisBuffer = getByteData(4, predictedUdtaPosition, btl_eis_addr);
                    System.arraycopy(eisBuffer, 0, atom_value, 0, 2);
                    mEIS_Depression = two_byte2int(atom_value, false);
                    System.arraycopy(eisBuffer, 2, atom_value, 0, 2);
                    mEIS_Margin = two_byte2int(atom_value, false);
                    Log.d("AofRegenFile", "Q #### parse end mEIS_Depression:" + mEIS_Depression + "mEIS_Margin:" + mEIS_Margin);
                    break;
                }
                
                // The tail retry happens at most once. The next pass searches the tail buffer; on
                // every other path the loop ends after this pass.
                if (isOverBufferSize && !isUdtaFound && !isBackDataUsed){
                	// reset() returns to the mark at the start, which stays valid because at most
                	// BUFFER_SIZE bytes were read. For a 120 MB file the skip is 70 MB, so bytes
                	// 70-120 MB are read next.
                	mBufferedInputStream.reset();
                	mBufferedInputStream.skip(spaceLeft - BUFFER_SIZE); // jump to the last buffer-sized block of the file
                	Log.i(TAG, "@@@@ big file no data has to parse back data!");
                	isBackDataUsed = true;
                }else
                	break;
            }
        } catch (IOException e) {
            isReadFailed = true;
        } finally {
        	if(mBufferedInputStream !=null){
        		try {
        			mBufferedInputStream.close();
        		} catch (IOException e) {
        			 Log.i(TAG,"mBufferedInputStream Exception");
        		}
        	}
        }
        // detachFd returns the raw descriptor and leaves the ParcelFileDescriptor without one
        // after a failed read.
        if (isReadFailed && mFileDescriptor != null) {
        	mFileDescriptor.detachFd();
        }
    }
    /**
     * Looks up the video by file name only and uses the first matching MediaStore row. The
     * descriptor is kept in mFileDescriptor, and null is returned when nothing matches or opening
     * fails.
     */
    public InputStream filePathConvertToInputStream_video(String filePath) {
    	InputStream inputStream = null;
        File file = new File(filePath);
        String fileName = file.getName();
        Cursor cursor = ScopedStorageUtility.quickLoadVideoFiles(mContext, fileName);
        if(cursor != null && cursor.moveToFirst()){
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
            ContentResolver resolver  = mContext.getContentResolver();
            try {
                mFileDescriptor = resolver.openFileDescriptor(uri,"rw");
                inputStream = new FileInputStream(mFileDescriptor.getFileDescriptor());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return inputStream;
    }
    
    /**
     * Plain search returning the first index where sList occurs in bList, e.g. "udta" at bytes
     * 4..7 gives 4. It returns -1 for null input or no match (including a pattern longer than the
     * data) and 0 for an empty pattern.
     */
    private int indexOfSubList(byte[] bList, byte[] sList) {
		boolean isExist;
		if (bList == null || sList == null) {
			return -1;
		}
		if (sList.length == 0) {
			return 0;
		}
		int iMax = bList.length - sList.length + 1;
		for (int iBList = 0; iBList < iMax; iBList++) {
			isExist = true;
			for (int iSList = 0; iSList < sList.length; iSList++) {
				if (bList[iBList + iSList] != sList[iSList]) {
					isExist = false;
					break;
				}
			}
			if (isExist) {
				return iBList;
			}
		}
		return -1;
	}
    /**
     * Copies size bytes from addr; callers must check bounds, as the ufdm, mvhd and EIS branches
     * do, or this throws ArrayIndexOutOfBoundsException.
     */
    public byte[] getByteData(int size, byte[] byteValue, int addr) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = byteValue[addr + i];
        }
        return data;
    }
    /**
     * Returns the width for 0 and the height for 1; any other selector or missing metadata gives
     * 0. setDataSource is outside the try, so its exceptions reach the caller.
     */
    public int MP4Parser2GetWidthAndHeight(String mp4FileName, int WidthOrHeight) {
        int width_height = 0;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(mp4FileName);

        String wh;
        try {
            if (WidthOrHeight == 0){
                wh = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (wh != null){
                    width_height = Integer.valueOf(wh);
                }
            }else if (WidthOrHeight == 1){
                wh = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (wh != null){
                    width_height = Integer.valueOf(wh);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return width_height;
    }

    /**
     * Returns only the seconds part of the duration. For 3725000 ms: time 3725, minute 62, hour 1,
     * second = 3725 - (3600 + 2*60) = 5.
     */
    public int MP4Parser2GetDuration(String mp4FileName) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(mp4FileName);

        String timeValue;
        long time = 0;
        try {
            timeValue = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (timeValue != null){
                time = Long.parseLong(timeValue);
            }else{
                return 0;
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
            return 0;
        }
        time = time/1000;
        long minute = time/60;
        long hour = time/3600;
        long second = time - (hour*3600+(minute-hour*60)*60);

        return (int)second;
    }

    /**
     * The start argument is ignored; bytes 0..3 are always read. literal true means little-endian,
     * e.g. {00,00,01,02} is 258 big-endian, and a set top bit gives a negative int.
     */
    public int byte2int(byte[] buf, int start, boolean literal) {
        int number = 0;
        if(literal) {
            number += (buf[3] & 0xFF) << 24;
            number += (buf[2] & 0xFF) << 16;
            number += (buf[1] & 0xFF) << 8;
            number += (buf[0] & 0xFF);
        }else{
            number += (buf[0] & 0xFF) << 24;
            number += (buf[1] & 0xFF) << 16;
            number += (buf[2] & 0xFF) << 8;
            number += (buf[3] & 0xFF);
        }
        return number;
    }

    /**
     * Unsigned 16-bit value, e.g. {0x01,0x2C} read big-endian (literal false) gives 300.
     */
    public int two_byte2int(byte[] buf, boolean literal) {
        int number = 0;

        if(literal) {
            number += (buf[1] & 0xFF) << 8;
            number += (buf[0] & 0xFF);
        }else{
            number += (buf[0] & 0xFF) << 8;
            number += (buf[1] & 0xFF);
        }
        return number;
    }

    /**
     * Unlike byte2int this honours start, and the long cast on the top byte keeps results in
     * 0..4294967295, e.g. FF FF FF FF gives 4294967295.
     */
    public long byte2long(byte[] buf, int start, boolean literal) {
        long number = 0;
        byte[] buffer = new byte[4];

        buffer[0] = (byte)(buf[start + 0] & 0xFF);
        buffer[1] = (byte)(buf[start + 1] & 0xFF);
        buffer[2] = (byte)(buf[start + 2] & 0xFF);
        buffer[3] = (byte)(buf[start + 3] & 0xFF);

        if(literal) {
            number += (long)(buffer[3] & 0xFF) << 24;
            number += (buffer[2] & 0xFF) << 16;
            number += (buffer[1] & 0xFF) << 8;
            number += (buffer[0] & 0xFF);
        }else{
            number += (long)(buffer[0] & 0xFF) << 24;
            number += (buffer[1] & 0xFF) << 16;
            number += (buffer[2] & 0xFF) << 8;
            number += (buffer[3] & 0xFF);
        }
        return number;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the IllegalStateException path is
     * not expected to run.
     */
    public String byte2string(byte[] b) {
        try{
            String s = new String(b, "UTF-8");
            return s;
        }catch(UnsupportedEncodingException e){
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Unsigned 16-bit read at start, used for IFD entry counts and tag IDs.
     */
    private int Get2ByteValue(byte[] buf, int start, boolean is_little_endian) {
        byte[] buffer = new byte[2];

        buffer[0] = (byte)(buf[start + 0] & 0xFF);
        buffer[1] = (byte)(buf[start + 1] & 0xFF);
        int number = 0;
        if(is_little_endian){
            number += (buffer[1] & 0xFF) << 8;
            number += (buffer[0] & 0xFF);
        }else{
            number += (buffer[0] & 0xFF) << 8;
            number += (buffer[1] & 0xFF);
        }
        return number;
    }
    /**
     * Reads a 4-byte IFD value/offset field at start as a signed int in the given byte order.
     */
    private int GetValueAtOffsetField(byte[] buf, int start, boolean is_little_endian) {
        byte[] buffer = new byte[4];
        buffer[0] = (byte)((buf[start + 0] & 0xFF));
        buffer[1] = (byte)((buf[start + 1] & 0xFF));
        buffer[2] = (byte)((buf[start + 2] & 0xFF));
        buffer[3] = (byte)((buf[start + 3] & 0xFF));

        int number = 0;
        if(is_little_endian) {
            number += (buffer[3] & 0xFF) << 24;
            number += (buffer[2] & 0xFF) << 16;
            number += (buffer[1] & 0xFF) << 8;
            number += (buffer[0] & 0xFF);
        } else {
            number += (buffer[0] & 0xFF) << 24;
            number += (buffer[1] & 0xFF) << 16;
            number += (buffer[2] & 0xFF) << 8;
            number += (buffer[3] & 0xFF);
        }
        return number;
    }
    /**
     * Splits value into bytes least significant first, then stores them in file order, e.g. 2
     * big-endian becomes 00 00 00 02 and little-endian 02 00 00 00.
     */
    private void SetValueAtOffsetField(byte[] buf, int start, int value, boolean is_little_endian) {
        byte[] buffer = new byte[4];
        buffer[0] = (byte)(value & 0xFF);
        buffer[1] = (byte)((value & 0xFF00) >> 8);
        buffer[2] = (byte)((value & 0xFF0000) >> 16);
        buffer[3] = (byte)((value & 0xFF000000) >> 24);
        if (is_little_endian) {
        	buf[start]= buffer[0];
            buf[start+1] = buffer[1];
            buf[start+2] = buffer[2];
            buf[start+3] = buffer[3];
        }else{
        	buf[start] = buffer[3];
            buf[start+1] = buffer[2];
            buf[start+2] = buffer[1];
            buf[start+3] = buffer[0];
        }
    }
	/**
	 * Writes one JPEG at dest_path from the source at raw_path. A .thm has its long side at 200 px
	 * and a .scn at 1024 px, both derived from the source aspect ratio. It returns silently when
	 * the source is missing or no bitmap results.
	 */
	public void GenerateThmScnFileFromLocalRaw(String raw_path, String dest_path)
	{
		File file = new File(raw_path);
		if(!file.exists())
			return; // local raw file not available
		
		// Create dir if it does not exist
        String dest_path_dirPath = dest_path.substring(0, dest_path.lastIndexOf("/"));
        File file_dir = new File(dest_path_dirPath);
        if(!file_dir.exists()) {
            file_dir.mkdirs();
        }

        Bitmap jpgBmp = null;
        float scalex = 0, scaley = 0; // output width and height
        int quality = 60; // JPEG quality of the output file
        
		// The ".jpg" test matches anywhere in the lowercased path; everything else is handled as
		// video.
		if(IsJpgFile(raw_path)){
			int jpgWidth = 0;
			int jpgHeight = 0;
			float aspect = 0;
            try {
            	// Any failure here, such as a missing dimension making parseInt throw, leaves
            	// aspect at 0.
            	ExifInterface exif = ScopedStorageUtility.getExifInterface(raw_path, mContext, "");
                String width  = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                jpgWidth = Integer.parseInt(width);
                jpgHeight = Integer.parseInt(height);
                if (jpgWidth > 0) {
                    // The integer quotient is replaced on the next line; the float division keeps
                    // the fraction, e.g. 1080/1920 gives 0.5625.
                    aspect =  (float)(jpgHeight/jpgWidth); // Image H/W ratio
                    aspect =  (float)jpgHeight / (float)jpgWidth; // Image H/W ratio
                }
            }
            catch (Exception e){
                Log.d(TAG, "GenerateThmScnFileFromLocalRaw photo exception");
                e.printStackTrace();
            }

            // Landscape (aspect < 1) fixes the width: 200 x 112.5 for a .thm of a 1920x1080 photo.
            // Portrait fixes the height: 1024/1.5 = 682.67 x 1024 for a .scn. With aspect 0 the
            // height becomes 0.
            int pixel = 0;
            if (IsThmFile(dest_path)) {
            	pixel = 200;
                if (aspect < 1.0){
                	scalex = pixel;
                    scaley = (float)pixel * aspect;
                }else{
                	scalex = (float)pixel / aspect;
                    scaley = pixel;
                }
            }else{
            	pixel = 1024;
                if (aspect < 1.0){
                	scalex = pixel;
                	scaley = (float)pixel * aspect;
                }else{
                	scalex = (float)pixel / aspect;
                	scaley = pixel;
                }
            }
            // Truncates to whole pixels, e.g. 112.5 becomes 112; these are also the values later
            // written into the output EXIF.
            scalex = (int)scalex;
            scaley = (int)scaley;
            boolean b_flag = false;
            int inSampleSize = 1;
			// The loop repeats only when createBitmap throws OutOfMemoryError; any other outcome
			// ends it on the first pass.
			do {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    jpgBmp = ScopedStorageUtility.createBitmap(raw_path, mContext, (int)scalex, (int)scaley, false, "");
                    Log.d(TAG, "GenerateThmScnFileFromLocalRaw photo bmp = "+jpgBmp);
                    b_flag = false;
                } catch (OutOfMemoryError E){
                    inSampleSize = inSampleSize * 2;
                    b_flag = true;
                }
            }while(b_flag);
			//Get Unfold mode
		    AofExifParser m_AofExifParser = new AofExifParser();
		    
		    if(ScopedStorageUtility.getAndroidVersion()){
		    	m_AofExifParser.ExifParseAll(mContext, raw_path);
		    }
		    else{
		    	 m_AofExifParser.ExifParseAll(raw_path);
		    }
		    // Photo unfold mode and rotation come from the source's EXIF; videos get them from the
		    // MP4 parser and the retriever instead.
		    mUnfoldMode = m_AofExifParser.GetUnfoldMode();
		    mOrientation = m_AofExifParser.GetBitmapRotation(mContext);
		    Log.d("AofRegenFile", "Mode: "+mUnfoldMode+", Orientation = "+ mOrientation);
		}
		else{
			// Runs first for every video destination, so mUnfoldMode, mVideoCreateTime, the EIS
			// values and mFileType are filled before the bitmap is made.
			MP4Parser2GetAllData(raw_path);
			// A .thm is scaled from the .scn written earlier in this run, avoiding a second frame
			// grab from the video.
			if(IsThmFile(dest_path) && bufferScnFilePath != null) {
	        	int videoWidth = 0;
				int videoHeight = 0; 
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap videoBmp = BitmapFactory.decodeFile(bufferScnFilePath, options);
	            videoWidth  = videoBmp.getWidth();
	            videoHeight = videoBmp.getHeight();
	            
	            float aspect = 0f;
	            if (videoWidth > 0) {
	                aspect = (float)(videoHeight / videoWidth); // Image H/W ratio
	                aspect = (float)videoHeight / (float)videoWidth; // Image H/W ratio
	            }
	            
	            // A 1024x576 .scn gives aspect 0.5625 and a 200x112 thumbnail.
	            if (aspect < 1.0) {
	                scalex = 200;
	                scaley = (int)(200 * aspect);
	            }else{
	                scalex = (int)((float)200 / aspect);
	                scaley = 200;
	            }
	            if(AoScopedStorage.getAndroidVersion()){
	            	 jpgBmp = ScopedStorageUtility.createBitmap(raw_path, mContext, (int)scalex, (int)scaley, true, "");
	        	}else{
	        		jpgBmp = ScopedStorageUtility.createBitmap(bufferScnFilePath, mContext, (int)scalex, (int)scaley, true, "");
	        	}
			}else{			
				// Retriever branch, used for the .scn and for a .thm without a known .scn. When
				// the version check is true the MediaStore row is opened read-only, and a
				// /proc/<pid>/fd path to a duplicated descriptor lets the retriever open it by
				// path.
				FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
				try {
					int videoWidth = 0;
					int videoHeight = 0; 
					
					if(AoScopedStorage.getAndroidVersion()){
						Cursor cursor = ScopedStorageUtility.quickLoadAssignVideoFile(mContext, file.getName(), "");
				        if(cursor != null && cursor.moveToFirst()){
				        	Log.i(TAG, "quickLoadVideoFiles, cursor size = "+cursor.getCount());
				        	Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
							ContentResolver resolver  = mContext.getContentResolver();
							 try {
								ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri,"r");
								try {
									retriever.setDataSource("/proc/"+ android.os.Process.myPid()+"/fd/"+pfd.dup().getFd());
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
				        }
					}else{
						retriever.setDataSource(raw_path);
					}
					
					String width = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					String height = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					// Integer.valueOf on missing metadata throws NumberFormatException, which the
					// catch below prints, leaving jpgBmp null.
					videoWidth = Integer.valueOf(width);
					videoHeight = Integer.valueOf(height);
					Log.d(TAG, "GenerateThmScnFileFromLocalRaw: get width & height");
					mOrientation = Integer.parseInt(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
					Log.d(TAG, "Video Orientation : "+mOrientation);	
					// The duration is read in milliseconds and stored as whole seconds, e.g. 65432
					// becomes 65.
					mVideoTime = (int)(Long.parseLong(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);	
					Log.d(TAG, "AoRenFile mVideoTime VIDEO: "+mVideoTime);
		            float aspect = 0f;
		            if (videoWidth > 0) {
		                aspect = (float)(videoHeight / videoWidth); // Image H/W ratio
		                aspect = (float)videoHeight / (float)videoWidth; // Image H/W ratio
		            }
		            // Same scaling as for photos. A .scn from video uses JPEG quality 90; every
		            // other output keeps 60.
		            if (IsThmFile(dest_path)) {
		                if (aspect < 1.0){
		                    scalex = 200;
		                    scaley = (int)(200 * aspect);
		                }else{
		                    scalex = (int)((float)200 / aspect);
		                    scaley = 200;
		                }
		            }else{
		                if (aspect < 1.0){
		                    scalex = 1024;
		                    scaley = (int)(1024 * aspect);
		                }else{
		                    scalex = (int)((float)1024 / aspect);
		                    scaley = 1024;
		                }
		                quality = 90;
		            }
		    		// Scales the grabbed frame to the computed size; any exception here leaves
		    		// jpgBmp null and nothing is written.
		    		jpgBmp = Bitmap.createScaledBitmap(retriever.getFrameAtTime(-1), (int)scalex, (int)scaley, true); 
				} catch (Exception ex) {
		            ex.printStackTrace();
				} finally {
				    try {
				        // Released in finally so the native retriever is freed on both success and
				        // failure.
				        retriever.release();
				    } catch (RuntimeException ex) {
				        // Ignore failures while cleaning up.
				    }
				}
			}
		}

        if (jpgBmp == null){
            Log.w("AofRegenFile", "...Failed to create resized bmp. dest file="+dest_path);
            return;
        }
		
		try {
			File destFile = new File(dest_path);
			FileOutputStream fos = new FileOutputStream(destFile);
			jpgBmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
			// Records the truncated target width and height in the new file's EXIF, e.g. 200 and
			// 112.
			if (destFile.exists()) {
				ExifInterface exif = new ExifInterface(destFile.getAbsolutePath());
			    exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf((int)scaley));
		        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf((int)scalex));
		        exif.saveAttributes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Substring tests on the lowercased path, so ".mp4" or ".mov" anywhere in it counts, not only
	 * as the final extension.
	 */
	public boolean IsVideoFile(String path) {
		String path_lower = path.toLowerCase(Locale.ENGLISH);
		if (path_lower.contains(".mov") || path_lower.contains(".mp4")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Case-insensitive ".jpg" substring test; ".jpeg" does not match.
	 */
	public boolean IsJpgFile(String path) {
		String path_lower = path.toLowerCase(Locale.ENGLISH);
		if (path_lower.contains(".jpg")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Case-insensitive ".thm" substring test, used to pick 200 px sizing and lower quality.
	 */
	public boolean IsThmFile(String path) {
		String path_lower = path.toLowerCase(Locale.ENGLISH);
		if (path_lower.contains(".thm")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Case-insensitive ".scn" substring test.
	 */
	public boolean IsScnFile(String path) {
		String path_lower = path.toLowerCase(Locale.ENGLISH);
		if (path_lower.contains(".scn")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Case-insensitive ".mov" substring test.
	 */
	public boolean IsMovFile(String path) {
		String path_lower = path.toLowerCase(Locale.ENGLISH);
		if (path_lower.contains(".mov")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Case-insensitive ".mp4" substring test.
	 */
	public boolean IsMp4File(String path) {
		String path_lower = path.toLowerCase(Locale.ENGLISH);
		if (path_lower.contains(".mp4")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes JPEG quality 90 only when the name contains .thm or .scn; for other names the created
	 * file stays empty. Close failures, including a null stream after a failed open, are
	 * swallowed.
	 */
	public void SaveBitmap2File(String dest_file, Bitmap jpgBmp) {
		FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest_file);
            if(IsThmFile(dest_file))
            	jpgBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if(IsScnFile(dest_file))
            	jpgBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
               try{
                   out.close();
               } catch(Throwable ignore) {}
        }
	}
	
	/**
	 * Splits on '/' only, e.g. "/a/b/c.jpg" gives "c.jpg"; with no slash idx + 1 is 0 and the
	 * whole string is returned.
	 */
	public String GetFileName_inFullPath(String fullPath) {
		String fileName = null;
		
		int endPos = fullPath.length();
		int sPos = 0;
		int idx = fullPath.lastIndexOf("/");
		sPos = idx + 1;
		fileName = fullPath.substring(sPos, endPos);
		
		return fileName;
	}
	
	/**
	 * Replaces from the last dot on, e.g. "c.jpg" with ".thm" gives "c.thm"; a name without a dot
	 * makes substring throw.
	 */
	public String ReplaceExtName(String filename, String newExtName) {
		String pureName = null;
		String newFileName = null;
		
		int idx = filename.lastIndexOf(".");
		pureName = filename.substring(0, idx);
		newFileName = pureName + newExtName;

		return newFileName;
	}
	
	/**
	 * Keeps the trailing separator, e.g. "/a/b/c.jpg" gives "/a/b/". '\\' is tried only when there
	 * is no '/', and "//" marks a bare file name for AddPrefix2Filename.
	 */
	public String GetDir_inFullPath(String filePath) {
		String dirPath;
		int endPos = 0;
		int sPos = 0;
		
		// Try '/'
		sPos = 0;
		endPos = filePath.lastIndexOf("/");
		if (endPos < 0) {
			// Try windows '\'
			endPos = filePath.lastIndexOf("\\");
			if (endPos < 0) {
				dirPath = "//"; // No directory path is given
				return dirPath;
			}
		}
		endPos++;
		dirPath = filePath.substring(sPos, endPos);
		return dirPath;
	}
	
	/**
	 * Builds OutputImgFileName as an EXIF header followed by the whole input image. Mode 3 takes
	 * the header from video_exif_file up to a 0xFFE6 marker, and mode 4 uses the bundled template
	 * patched with the current fields. Any other mode writes an empty header, so the output is a
	 * plain copy.
	 */
	public void MergeExif2ImgFileTogether(int fg_RowOrManual, String video_exif_file, String InputImgFileName, String OutputImgFileName) {
        // 204800 equals 200 * 1024, the span the marker scan covers.
        byte[] exif_buffer = new byte[204800];
        byte[] app_type = new byte[2];
        byte[] raw_buffer = new byte[204800];
        int exif_len = 0; // number of exif bytes written before the raw data
        InputStream inputStream = null;

        OutputStream os = null;
        if (fg_RowOrManual == 3){
            File file = new File(video_exif_file);
            if (file.length() <= 0){ return;}
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                inputStream.read(exif_buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }

            boolean is_little_endian = true;
            int tiff_app2_addr = 12;
            app_type[0] = exif_buffer[12+0];
            app_type[1] = exif_buffer[12+1];

            // Byte order mark, "II" or "MM"
            if ((app_type[0] == 0x4D) && (app_type[0] == 0x4D))
                is_little_endian = false;
            else if ((app_type[0] == 0x49) && (app_type[0] == 0x49))
                is_little_endian = true;

            if(is_little_endian == false)
                tiff_app2_addr = 12;
            // Reads big-endian pairs from offset 12. exif_len = i - 1 stops one byte before the
            // marker, e.g. a marker at 5000 writes indices 0..4998; without a marker exif_len
            // stays 0.
            for (int i = tiff_app2_addr; i < 200*1024; i++)
            {
                int current_index = (exif_buffer[i+0]&0xFF)<<8;
                current_index += (exif_buffer[i+1]&0xFF);
                if (current_index == 0xFFE6) {
                    app_type[0] = exif_buffer[i+2];
                    app_type[1] = exif_buffer[i+3];

                    exif_len = i - 1;
                    break;
                }
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(fg_RowOrManual == 4) {
                inputStream = mContext.getResources().openRawResource(R.raw.video_exif_template);
            try {
                exif_len = inputStream.read(exif_buffer, 0, 200*1024);
                // Patches with whatever the shared fields hold now, so the parsers must have run
                // on the source video before this call.
                SetData2VideoExif(exif_buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // write to output stream
        try {
            os = new FileOutputStream(OutputImgFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Open the raw image data
        File file_raw = new File(InputImgFileName);
        InputStream inputStream_raw = null;
        try {
            inputStream_raw = new BufferedInputStream(new FileInputStream(file_raw));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        int nBufferedLen = 0;

        try {
            // write video exif to output
            os.write(exif_buffer, 0, exif_len);

            nBufferedLen = 0;
            do {
                nBufferedLen = inputStream_raw.read(raw_buffer);
                if ( nBufferedLen!=(-1) ) {
                    // write remain video data in next segment
                    os.write(raw_buffer, 0, nBufferedLen);
                } else {
                    break;
                }
            } while(true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Close intput stream
        if (inputStream_raw != null) {
            try {
                inputStream_raw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Close intput stream
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Close output stream
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes only the header part of video_exif_file, up to a 0xFFDB marker, into
     * OutputImgFileName. The input image is opened and closed but not copied, and modes other than
     * 3 and 4 produce an empty output file.
     */
    public void GetVideoExif2GenerateTemplate(int fg_RowOrManual, String video_exif_file, String InputImgFileName, String OutputImgFileName) {
        byte[] exif_buffer = new byte[204800];
        byte[] app_type = new byte[2];
        int exif_len = 0; // number of exif bytes written to the template
        InputStream inputStream = null;

        OutputStream os = null;
        if ((fg_RowOrManual == 3) || (fg_RowOrManual == 4)){
            File file = new File(video_exif_file);
            if (file.length() <= 0){ return;}
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                inputStream.read(exif_buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }

            boolean is_little_endian = true;
            int tiff_app2_addr = 12;
            app_type[0] = exif_buffer[12+0];
            app_type[1] = exif_buffer[12+1];

            // Byte order mark, "II" or "MM"
            if ((app_type[0] == 0x4D) && (app_type[0] == 0x4D))
                is_little_endian = false;
            else if ((app_type[0] == 0x49) && (app_type[0] == 0x49))
                is_little_endian = true;

            if(is_little_endian == false)
                tiff_app2_addr = 12;
            for (int i = tiff_app2_addr; i < 200*1024; i++)
            {
                int current_index = (exif_buffer[i+0]&0xFF)<<8;
                current_index += (exif_buffer[i+1]&0xFF);
                // 0xFFDB is the JPEG define-quantization-table marker, so the header kept is
                // everything before the first image table.
                if (current_index == 0xFFDB) {
                    app_type[0] = exif_buffer[i+2];
                    app_type[1] = exif_buffer[i+3];

                    exif_len = i - 1;
                    break;
                }
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } 

        // write to output stream
        try {
            os = new FileOutputStream(OutputImgFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        File file_raw = new File(InputImgFileName);
        InputStream inputStream_raw = null;
        try {
            inputStream_raw = new BufferedInputStream(new FileInputStream(file_raw));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // write video exif to output
            os.write(exif_buffer, 0, exif_len);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Close intput stream
        try {
            inputStream_raw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Close output stream
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Patches the bundled template in place, assuming the TIFF header at offset 12 and IFD0 at 20.
     * It overwrites DateTime with mVideoCreateTime, then follows the Exif IFD pointer to the maker
     * note and rewrites display mode, file type and duration.
     */
    private void SetData2VideoExif(byte[] exifBuffer)
    {
    	final int OFFSET_TO_OFFSET_FIELD = 8;
	    final int MAGIC_NUM_BIG_ENDIAN = 0x4D4D; // "MM"
	    int currentIdx = 12;
	    byte[] b2 = new byte[2];

	    boolean isLittleEndian = true;
	    for(int i = 0;i<=1;i++)
	    	b2[i] = exifBuffer[currentIdx+i]; //=== Get "II" or "MM" string===
	    currentIdx += 2;
	    // For "MM" both bytes are 0x4D, so adding them in either order gives 0x4D4D; "II" gives
	    // 0x4949 and stays little-endian.
	    int magicNum = (b2[1]<<8) + (b2[0]);
	    if (magicNum == MAGIC_NUM_BIG_ENDIAN){
	    	isLittleEndian = false;
	    }
	    else {
	    	isLittleEndian = true;
	    }

	    // <IFD0>
	    currentIdx = 20; // Offset to IFD0
	    mAofTiffHeaderAddr = currentIdx;

	    // Each IFD entry is 12 bytes: 2 tag, 2 type, 4 count, 4 value/offset, so the value field
	    // is 8 bytes into the entry.
	    int Tag_Quality = Get2ByteValue(exifBuffer, currentIdx, isLittleEndian);
	     Log.i(TAG, String.format("addr:0x%x IFD0 tag quantity:0x%x", currentIdx, Tag_Quality));
	     int thisIsExifIFD = 0;
	     currentIdx += 2;
	     for (int i = 0; i < Tag_Quality; i++) {
	     int TAG_ID = Get2ByteValue(exifBuffer, currentIdx, isLittleEndian);
	     if (TAG_ID == TAG_EXIF_IFD) {
	     currentIdx += OFFSET_TO_OFFSET_FIELD;
	     thisIsExifIFD = GetValueAtOffsetField(exifBuffer,
	     currentIdx, isLittleEndian);
	     } 
	     else if (TAG_ID == TAG_DATETIME) {
			if (mVideoCreateTime != null){
				// The DateTime value offset is relative to the TIFF header, so 12 is added to turn
				// it into a buffer index.
				int length = GetValueAtOffsetField(exifBuffer, currentIdx + 8, isLittleEndian) + 12;
				byte[] AsciiCompressedByteArr = null;
				try {
					AsciiCompressedByteArr = mVideoCreateTime.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Copies exactly 19 characters, the length of "yyyy:MM:dd HH:mm:ss" with a 4-digit
				// year, then a NUL terminator, replacing the template's date in place.
				exifBuffer[length] = AsciiCompressedByteArr[0];
				exifBuffer[length + 1] = AsciiCompressedByteArr[1];
				exifBuffer[length + 2] = AsciiCompressedByteArr[2];
				exifBuffer[length + 3] = AsciiCompressedByteArr[3];
				exifBuffer[length + 4] = AsciiCompressedByteArr[4];
				exifBuffer[length + 5] = AsciiCompressedByteArr[5];
				exifBuffer[length + 6] = AsciiCompressedByteArr[6];
				exifBuffer[length + 7] = AsciiCompressedByteArr[7];
				exifBuffer[length + 8] = AsciiCompressedByteArr[8];
				exifBuffer[length + 9] = AsciiCompressedByteArr[9];
				exifBuffer[length + 10] = AsciiCompressedByteArr[10];
				exifBuffer[length + 11] = AsciiCompressedByteArr[11];
				exifBuffer[length + 12] = AsciiCompressedByteArr[12];
				exifBuffer[length + 13] = AsciiCompressedByteArr[13];
				exifBuffer[length + 14] = AsciiCompressedByteArr[14];
				exifBuffer[length + 15] = AsciiCompressedByteArr[15];
				exifBuffer[length + 16] = AsciiCompressedByteArr[16];
				exifBuffer[length + 17] = AsciiCompressedByteArr[17];
				exifBuffer[length + 18] = AsciiCompressedByteArr[18];
				exifBuffer[length + 19] = 0;
			}
	     }
	     currentIdx += 12;
	     }
	     // <Exif IFD>, offsets are relative to the TIFF header at 12
	     currentIdx = 0 + thisIsExifIFD + 12;
	     Tag_Quality = Get2ByteValue(exifBuffer, currentIdx, isLittleEndian);
	 	Log.i(TAG, String.format("addr:0x%x IFD0 tag quantity:0x%x", currentIdx, Tag_Quality));
		currentIdx += 2;
		for (int i = 0; i < Tag_Quality; i++) {
			int TAG_ID = Get2ByteValue(exifBuffer, currentIdx, isLittleEndian);
			Log.i(TAG, String.format("addr:0x%x tagID:0x%x", currentIdx, TAG_ID));

			// The same variable is reused to hold the maker-note offset taken from that entry's
			// value field.
			if (TAG_ID == TAG_MAKER_NOTE) {
				currentIdx += OFFSET_TO_OFFSET_FIELD;
				thisIsExifIFD = GetValueAtOffsetField(exifBuffer,
								currentIdx, isLittleEndian);
			}
			currentIdx += 12;
		}

		int makernote_offset = 0 + thisIsExifIFD + 12;
		mAofTiffHeaderAddr = makernote_offset;
		// The maker-note entry count sits 8 bytes after the maker-note start, and the entries
		// begin 4 bytes after the count.
		currentIdx = makernote_offset + 8;
		Tag_Quality = Get2ByteValue(exifBuffer, currentIdx, isLittleEndian);
		Log.i(TAG, String.format("addr:0x%x MakerNote quantity:0x%x", currentIdx, Tag_Quality));

		currentIdx += 4;		
		for (int i = 0; i < Tag_Quality; i++) {
			int TAG_ID = Get2ByteValue(exifBuffer, currentIdx, isLittleEndian);
			Log.i(TAG, String.format("addr:0x%x TAG_ID: 0x%x\n", currentIdx, TAG_ID));

			// Replace video data at AOF TIFF tag
			switch (TAG_ID) {
			// Values are written into each entry's 4-byte value field in the template's byte
			// order. G-sensor entries are left as the template has them, and the EIS values are
			// not written here.
			case TAG_DISPLAY_MODE: {
				int afterTagOffsetArea = currentIdx + OFFSET_TO_OFFSET_FIELD;
				SetValueAtOffsetField(exifBuffer, afterTagOffsetArea,mUnfoldMode, isLittleEndian);
			}
				break;

			case TAG_G_SENSOR:

				break;

			case TAG_FILE_TYPE: {
				int afterTagOffsetArea = currentIdx + OFFSET_TO_OFFSET_FIELD;
				SetValueAtOffsetField(exifBuffer, afterTagOffsetArea,mFileType, isLittleEndian);
			}
				break;

			case TAG_VIDEO_DURAION: {
				int afterTagOffsetArea = currentIdx + OFFSET_TO_OFFSET_FIELD;
				SetValueAtOffsetField(exifBuffer, afterTagOffsetArea,mVideoTime, isLittleEndian);
			}
				break;

			default:
				break;
			}
			currentIdx += 12;
		}
    }
    /**
     * Compresses at quality 90 for video sources, 30 for photo thumbnails and 60 otherwise. It
     * then drops every byte before the first 0xFFDB marker, e.g. a marker at index 20 gives length
     * minus 20 bytes starting at that marker.
     */
    public byte[] ConvertBitmap2ByteArr(Bitmap bitmap, String file_path, String dest_path) {
	 	byte[] myByteArray = null;
	 	int compressPercent = 60;
		if (IsVideoFile(file_path)) {
			compressPercent = 90;
		} else if (IsThmFile(dest_path)){
			compressPercent = 30;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.JPEG, compressPercent, stream);
	    byte[] myByteArrayTmp = stream.toByteArray();    	
	    int i, DupAt = 0;
	    for (i = 0; i < myByteArrayTmp.length; i++) {
	        int idx = ((myByteArrayTmp[i] & 0xff) << 8) + (myByteArrayTmp[i+1] & 0xff);
	        if (idx == 0xFFDB) {
	        	DupAt = i;
	            break;
	        }
	    }
	    myByteArray = new byte[myByteArrayTmp.length-DupAt];
	    System.arraycopy(myByteArrayTmp, DupAt, myByteArray, 0, myByteArray.length);
	    return myByteArray;
	}
    
	/**
	 * Returns the leading header bytes of a photo, or for any other path the bundled template
	 * patched with the current fields. An empty photo file returns null.
	 */
	public byte[] GetExifData(String filePath) {
        byte[] raw_buffer = new byte[200*1024];
        InputStream inputStream = null;
        if (IsJpgFile(filePath)) {
            File file = new File(filePath);
            if (file.length() <= 0) {
                return null;
            }
            if(ScopedStorageUtility.getAndroidVersion()) 
            {
            	byte[] exifData_Q = getExifData_Q(filePath);
            	return exifData_Q;
			} else 	
            {
            	return getExifData(file);
			}
        } else { // Video
            inputStream = mContext.getResources().openRawResource(R.raw.video_exif_template);
            int sac_count = 0;
            try {
                sac_count = inputStream.read(raw_buffer,0,200*1024);
                SetData2VideoExif(raw_buffer);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // Close input video_exif_template.jpg file
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            
            // Copies one byte more than was read; for a template shorter than 200 KB that extra
            // byte comes from the zero-filled rest of raw_buffer.
            byte[] video_exif = new byte[sac_count + 1];
            System.arraycopy(raw_buffer, 0, video_exif, 0, video_exif.length);

            return video_exif;
        }
    }

	/**
	 * Scans 200 KB blocks for the first 0xFFD9 or 0xFFE5 marker and returns bytes 0 through the
	 * returned address. An end marker at 5000/5001 yields 5002 bytes ending in FF D9. In an EXIF
	 * JPEG the first FFD9 is usually the end of the embedded thumbnail.
	 */
	public byte[] getExifData(File file) {
		RandomAccessFile mRand = null;
		
		try{
			// open file read-only
			mRand =new RandomAccessFile(file,"r");
			
			// get file length
			long length = mRand.length();
			
			// For a one-byte file file_len is 0, the loop body never runs and thumbnail_end_addr
			// stays 0, so a single byte is returned.
			int file_len = (int) (length -1);
			
			byte[] buffer = ReadFileData(mRand, 0, 200*1024);
			int thumbnail_end_addr =0;
			// scan the file block by block
			for (int idx = 0; idx < file_len; idx += 200*1024) {
				// get real jpg block EOI address
				thumbnail_end_addr = GetThumbnailEndAddr(buffer, idx, 200*1024);
				// GetThumbnailEndAddr already adds idx, so the value is an absolute file address;
				// the next block is read only when none was found.
				if (thumbnail_end_addr > 0)
					break;
				buffer = ReadFileData(mRand, idx + 200*1024, 200*1024);
			}

			// not truly jpg file
			if (	thumbnail_end_addr <	0 ) {
			
				//release mFile
				mRand.close();
				// The finally block closes mRand again, which has no effect on an already closed
				// RandomAccessFile.
				return null;
			}

			// read thumbnail
			byte[] video_exif ;
			video_exif = ReadFileData(mRand, 0,	thumbnail_end_addr + 1);
			

			//release mFile
			mRand.close();
			return video_exif;
		} catch (FileNotFoundException e) {
		
			e.printStackTrace();
		
		} catch (IOException e) {
			e.printStackTrace();
			
		} finally{

			if (mRand != null) {
				try {
					mRand.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			
		}

		return null;

	}
	/**
	 * Stream version of getExifData for photos found through MediaStore. It marks the start, scans
	 * 200 KB blocks for the end or APP5 marker, then resets and reads bytes 0 through that
	 * address.
	 */
	public byte[] getExifData_Q(String filePath) {
        byte[] raw_buffer = new byte[200*1024];
        InputStream inputStream = filePathConvertToInputStream(filePath);
        if (inputStream == null) {
            return null;
        }
        int spaceLeft = 0;
        
        try {
        	mBufferedInputStream = new BufferedInputStream(inputStream);
        	Log.d(TAG, "inputStream.available() = "+inputStream.available());
        	spaceLeft = mBufferedInputStream.available();
        	if (spaceLeft <= 0) {
        		Log.d(TAG, "inputStream null");
        		return null;
        	}
            // BufferedInputStream supports mark, so this check passes for the stream created
            // above.
            if(!mBufferedInputStream.markSupported()){
            	Log.d(TAG, "do not support mark!");
            	return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The 50 MB mark limit lets reset() return to byte 0 after scanning up to that many bytes.
        mBufferedInputStream.mark(50*1024*1024); // For Mark/Reset methods. Valid length (BUFFER_SIZE) must be bigger/equal to that of file to be used.
        byte[] buffer = readInputStream(raw_buffer, 0, 200*1024);
        int thumbnail_end_addr =0;
        // scan the stream block by block
        for (int idx = 0; idx < spaceLeft; idx += 200*1024) {
            // get real jpg block EOI address
            thumbnail_end_addr = GetThumbnailEndAddr(buffer, idx, 200*1024); // end of the exif data
            Log.d(TAG, "thumbnail_end_addr = "+thumbnail_end_addr);
            if (thumbnail_end_addr > 0)
                break;
            // Each block overwrites the same array, so earlier blocks are not kept; only the
            // address found is needed.
            buffer = readInputStream(buffer, 0, 200*1024);
        }

        // not truly jpg file
        if (thumbnail_end_addr < 0) {
        	if (mBufferedInputStream != null) {
                try {
                	mBufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        } else {
        	try {
            	mBufferedInputStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
          // thumbnail_end_addr is absolute, so reading that many bytes plus one from the reset
          // start covers the header through the marker.
          byte[] buf = new byte[thumbnail_end_addr+1];
          byte[] video_exif = readInputStream(buf, 0, thumbnail_end_addr+1);

            // Close input stream
            if (mBufferedInputStream != null) {
                try {
                	mBufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return video_exif;
        }
    }
	/**
	 * Reads into the given array from the shared stream and returns the same array; the byte count
	 * read is not reported, so a short read leaves old contents in the tail.
	 */
	public byte[] readInputStream(byte[] raw_buffer, int start_index, int length) {
        byte[] obj = raw_buffer;
        try {
        	mBufferedInputStream.read(obj, start_index, length);
        } catch (IOException e) {
            e.printStackTrace();
            return obj;
        }
        return obj;
    }

	/**
	 * Formats with the default locale and time zone, e.g. "yyyy:MM:dd HH:mm:ss" gives the
	 * 19-character EXIF date form.
	 */
	public String GetDateTimeMillisSecond2String(long timeInMillisSeconds, String format) {
        Date totalTime = new Date(timeInMillisSeconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(totalTime);
    }
	/**
	 * Returns the absolute address of the D9 byte of the first FF D9 pair, or of the FF byte of
	 * the first FF E5 pair, whichever comes first. It returns -1 if neither occurs; a pair split
	 * across two blocks is not seen.
	 */
	public int GetThumbnailEndAddr(byte[] buffer, int start_pos, int buffer_len) {
	    int i;
	    int thumbnail_end_addr = -1;
	    int app5_addr = -1;
	    for (i=0; i < buffer_len; i++) {
	        if (i+1 >= buffer_len)
	            return -1;
	        int current_index = ((buffer[i]&0xFF)<<8) + (buffer[i+1]&0xFF);
	        if (current_index == 0xFFD9) {
	            thumbnail_end_addr = i + start_pos + 1; // EOI address
	            break;
	        }
	        if (current_index == 0xFFE5){
	            app5_addr = i + start_pos;
	            break;
	        }
	    }

	    if(thumbnail_end_addr==-1){
	        return app5_addr;
	    }
	    return thumbnail_end_addr;
	}
	/**
	 * Seek or read errors are only printed; bytes past end of file stay zero in the returned
	 * buffer.
	 */
	public byte[] ReadFileData(RandomAccessFile mRand, int start_addr, int size) {
	    byte[] buffer = new byte[size];
	    try {
	        mRand.seek(start_addr);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    try {
	        mRand.read(buffer);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return buffer;
	}
	
	/**
	 * Finds the photo by file name only and opens the first matching row. Only paths containing
	 * ".jpg" get a content URI; the method returns null when no row matches or opening fails.
	 */
	public InputStream filePathConvertToInputStream(String filePath) {
		InputStream inputStream = null;
		File file = new File(filePath);
		
		String fileName = file.getName();
		Cursor cursor = ScopedStorageUtility.quickLoadPhotoFiles(mContext, fileName);
		if ( cursor!=null && cursor.moveToFirst() ) {
	        Uri uri = null;
	        String filePathLowercase = filePath.toLowerCase();
	        if ( filePathLowercase.contains(".jpg") ) {
	            uri = (Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
	        } 
	        try {
				ParcelFileDescriptor parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri,"rw");
				inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return inputStream;
	}
	/**
	 * Inserts a new MediaStore image entry named after the file and returns a stream that closes
	 * its descriptor when the stream is closed.
	 */
	public ParcelFileDescriptor.AutoCloseOutputStream filePathConvertToOutputStream(String filePath) {
		File file = new File(filePath);

		Uri uri = ScopedStorageUtility.insertImageIntoMediaStore(mContext, file.getName(), "");
		ContentResolver resolver  = mContext.getContentResolver();
		ParcelFileDescriptor parcelFileDescriptor = null;
		try {
			parcelFileDescriptor = resolver.openFileDescriptor(uri,"rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ParcelFileDescriptor.AutoCloseOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);
		
		return outputStream;
	}
}
