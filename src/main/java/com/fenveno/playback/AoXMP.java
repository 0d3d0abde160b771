/*
 * Builds a copy of a JPEG with an XMP APP1 segment of panorama (GPano) properties inserted just
 * before the first 0xFFDB (define-quantization-table) marker. GenerateNewJPGFile drives the run:
 * it reads EXIF width and date-time from a source JPEG into mGPano, then splits a second image
 * into the bytes before that marker (bmp_preamble) and the rest (bmp_buf). It then asks GetXMPData
 * for the segment and writes preamble, segment and remainder to the output, through a plain file
 * or a MediaStore entry. mGPano must be filled before GetXMPData runs, and bmp_preamble/bmp_buf
 * are shared fields set by either splitting route. The rest of the class holds marker scanners,
 * header-merging and template-extracting routines, and byte-order conversion helpers.
 */
package com.fenveno.playback;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.fenveno.utility.ScopedStorageUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs as an AsyncTask whose three String parameters feed GenerateNewJPGFile; the Long result
 * carries no status. Because the split buffers and mGPano are instance fields, each instance
 * serves one conversion.
 */
public class AoXMP extends AsyncTask<String, String, Long> {

    private static String LOG_TAG = "AoXMP";
    private Context       mContext;

    /**
     * MergeExif2ImgFileTogether copies a header only when fileType equals this value; any other
     * value gives a plain copy of the source image.
     */
    public final static int FILE_TYPE_JPG               = 3;

    private final int Tag_Offset_Field_Pos              = 8;
    private final int TAG_EXIF_IFD                      = 0x8769;
    private final int TAG_MAKER_NOTE                    = 0x927c;

    private final int TAG_DISPLAY_MODE                  = 0x30c;
    private final int TAG_G_SENSOR                      = 0x30d;

    private final int TAG_FILE_TYPE                     = 0x0503;
    private final int TAG_VIDEO_DURAION                 = 0x0504;
    private final int TAG_EIS_DEPRESSION                = 0x0505;
    private final int TAG_EIS_MARGIN                    = 0x0506;

    private final int TAG_DATETIME = 0x0132;
    /**
     * GetThumbnailEndAddr looks for these two marker values as big-endian byte pairs and stops at
     * whichever comes first.
     */
    private final int TAG_APP5     = 0xffe5;
    private final int TAG_0xFFD9   = 0xffd9;

    /**
     * Package-private constructor that starts mGPano with its 2880x1440 defaults. The context is
     * kept for ExifInterface lookup and MediaStore access.
     */
    AoXMP(Context context){
        mGPano = new GPano();
        mContext = context;
    }

    @Override
    protected Long doInBackground(String... params) {
        // params must hold at least three entries: the source JPEG path, the image to rewrite and
        // the output path. Any failure inside is only printed, so the constant 1L says nothing
        // about success.
        GenerateNewJPGFile(params[0], params[1], params[2]);
        return 1L;
    }

    public void GenerateNewJPGFile(String jpgPath, String bmpPath, String outputName){

        // A missing source JPEG ends the run before any directory is created or file written.
        if( (new File(jpgPath)).exists() == false )
            return;

        // The parent directory is everything before the last '/', so outputName must contain one;
        // "/sdcard/VR/out.jpg" gives "/sdcard/VR". mkdir creates only that last level, so its
        // parent must already exist.
        String newPathStr = outputName.substring( 0, outputName.lastIndexOf("/") );
        File newPath = new File( newPathStr );
        if( !newPath.exists() )
            newPath.mkdir();

        // Must run before GetXMPData, because it replaces the default sizes, dates and interior
        // rectangle in mGPano with values taken from this JPEG.
        GetOriginalJPGExif(jpgPath);

        byte[] xmpData = null;
        // On this branch the InputStream overload sets bmp_preamble and bmp_buf itself instead of
        // returning a value. A file the app wrote itself (the VR-share render) is read directly.
        if( AoScopedStorage.getAndroidVersion() && !new File(bmpPath).exists() ) {
            InputStream inputStreamBmp = filePathConvertToInputStream(bmpPath);
            ConvertBitmapPreamble2ByteArr(inputStreamBmp);
        } else{
            // Each call reads the whole file on its own and splits at the first 0xFFDB pair.
            // Concatenating the two results gives back the original bytes.
            bmp_preamble = ConvertBitmapPreamble2ByteArr( bmpPath, outputName);
            bmp_buf = ConvertBitmap2ByteArr( bmpPath, outputName);
        }
        xmpData = GetXMPData();

        // On the InputStream route, a null or empty stream returns without touching the fields, so
        // a fresh instance still has nulls here and nothing is written.
        if( bmp_preamble != null && bmp_buf != null && xmpData != null){
            OutputStream os = null;

            // The MediaStore route is taken only when the version check passes and the directory
            // still does not exist after the mkdir attempt; otherwise a plain FileOutputStream is
            // opened.
            if( AoScopedStorage.getAndroidVersion() && !newPath.exists() ) {
                os = filePathConvertToOutputStream(outputName);
            }else{
                try {
                    os = new FileOutputStream(outputName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // The order places the XMP segment between the preamble and the first 0xFFDB marker.
            // With the marker at offset 620, the output is bytes 0..619, then the segment, then
            // bytes 620 onward.
            try {
                os.write( bmp_preamble, 0, bmp_preamble.length);
                os.write( xmpData, 0, xmpData.length);
                os.write( bmp_buf, 0, bmp_buf.length);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Close is reached even after a failed write, so the stream or MediaStore descriptor
            // is released either way.
            if( os != null ){
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the file's bytes from offset 0 through the first EOI marker (0xFFD9) or up to the
     * first APP5 marker (0xFFE5), whichever comes first. It reads in COMMON_SIZE windows and
     * returns null on a read failure or when neither marker is found. The JPEG test is only a
     * ".jpg" substring check on the path.
     */
    public byte[] GetExifData( String path){
        byte[] exifData = null;
        if( IsJpgFile(path) == false )
            return exifData;

        File srcFile = new File(path);
        long fileSize = srcFile.length();
        // An empty or missing file has length 0 and returns before any file is opened.
        if( fileSize <= 0)
            return null;

        RandomAccessFile raf = null;
        try {
            raf  = new RandomAccessFile(srcFile, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return exifData;
        }

        try {
            fileSize = raf.length() ;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        int maxLoadSize=COMMON_SIZE;
        int maxLoadFileIdx = (int) (fileSize - 1);
        int eofIdxOfCurThumbnail = 0;

        int idx;
        int retVal = -1;
        byte[] curBuf;

        curBuf = ReadFileData(raf, 0, maxLoadSize);
        // Each pass scans one window; GetThumbnailEndAddr adds idx so its answer is an absolute
        // file offset. If nothing is found, the next window starts where this one ended.
        for( idx=0; idx<maxLoadFileIdx; idx+=maxLoadSize){
            retVal = GetThumbnailEndAddr( curBuf, idx, maxLoadSize);
            eofIdxOfCurThumbnail = retVal;
            // A positive offset means a marker was found; -1 sends the loop to the next window
            // until the file end is passed.
            if( retVal > 0){
                break;
            }
            curBuf = ReadFileData(raf, idx+maxLoadSize, maxLoadSize);
        }

        if( eofIdxOfCurThumbnail < 0){//can't find EOI/APP5
            if( raf != null ){
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        // The returned offset is a last index, so +1 makes it a length. An EOI at offsets
        // 1000-1001 returns 1001, giving 1002 bytes that include both marker bytes. An APP5 at
        // 1000 returns 1000, giving 1001 bytes that end with that marker's 0xFF.
        eofIdxOfCurThumbnail+=1;
        byte[] buf = new byte[eofIdxOfCurThumbnail];
        // ReadFileData allocates its own array, so the buffer from the line above is replaced
        // rather than filled.
        buf = ReadFileData( raf, 0, eofIdxOfCurThumbnail);

        if( raf != null ){
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return buf;
    }

    /**
     * Split halves of the image being rewritten: the bytes before its first 0xFFDB pair, and the
     * bytes from that marker to the end. They are set by either splitting route and read by
     * GenerateNewJPGFile.
     */
    private byte[] bmp_preamble = null;
    private byte[] bmp_buf = null;

    /**
     * Loads the whole file into one array, because the length is cast to int, and returns
     * everything from the first 0xFFDB pair to the end. If no such pair exists, startIdx stays 0
     * and the whole file is returned.
     */
    public byte[] ConvertBitmap2ByteArr( String bmpPath, String tempName){
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile( bmpPath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buf = new byte[0];
        try {
            buf = new byte[(int) raf.length()];
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            raf.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int startIdx = 0;
        for(int idx=0; idx<buf.length; idx++){
            if( (((buf[idx] & 0xff) << 8) + (buf[idx+1] & 0xff)) == 0xffdb ){
                startIdx = idx;
                break;
            }
        }

        byte[] imgBuf = new byte[buf.length-startIdx];
        System.arraycopy( buf, startIdx, imgBuf, 0, imgBuf.length );

        return imgBuf;
    }

    /**
     * Counterpart of ConvertBitmap2ByteArr: same scan, but it returns the bytes before the marker.
     * A file with no 0xFFDB pair yields an empty array.
     */
    public byte[] ConvertBitmapPreamble2ByteArr( String bmpPath, String tempName){
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile( bmpPath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buf = new byte[0];
        try {
            buf = new byte[(int) raf.length()];
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            raf.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int startIdx = 0;
        for(int idx=0; idx<buf.length; idx++){
            if( (((buf[idx] & 0xff) << 8) + (buf[idx+1] & 0xff)) == 0xffdb ){
                startIdx = idx;
                break;
            }
        }

        byte[] imgBuf = new byte[startIdx];
        System.arraycopy( buf, 0, imgBuf, 0, imgBuf.length );

        return imgBuf;
    }


    private int mAofTiffHeaderAddr = 0;

    /**
     * Copies one XMP block out of an existing image into saveName. The block runs from an APP1
     * marker whose big-endian length field is 0x03B6 (950) through the first byte of the next
     * 0xFFDB marker.
     */
    public void SaveBmpXMPTemplate( String bmpPath, String saveName){
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile( bmpPath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buf = new byte[0];
        try {
            buf = new byte[(int) raf.length()];
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            raf.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int startIdx_XMP = -1;
        int endIdx_XMP = -1;

        for(int idx=0; idx<buf.length-1; idx++) {
            int tag = (buf[idx] & 0xff) << 8;
            tag += buf[idx + 1] & 0xff;
            // APP1 segment holding the XMP block
            if (tag == 0xffe1 && buf[idx + 2] == 0x03 && buf[idx + 3] == (byte) 0xb6) {
                startIdx_XMP = idx;
            }
            // Every 0xFFDB updates endIdx_XMP, but the scan stops only once an APP1 start is
            // known. An APP1 at offset 0 does not count, because the test is > 0.
            if( tag == 0xffdb ) {
                endIdx_XMP = idx;
                if( startIdx_XMP > 0 )
                    break;
            }
        }
        int startIdx = startIdx_XMP;
        int endIdx = endIdx_XMP;

        // The +1 makes the range inclusive. An APP1 at 20 and an 0xFFDB at 980 copy 961 bytes, the
        // last being the marker's 0xFF.
        byte[] imgBuf = new byte[endIdx - startIdx + 1];
        System.arraycopy( buf, startIdx, imgBuf, 0, imgBuf.length );

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(saveName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            bos.write(imgBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 204800 = 200 * 1024. It serves as the scan window in GetExifData, the read and copy buffer
     * in MergeExif2ImgFileTogether and the working capacity for building the XMP segment.
     */
    private static final int COMMON_SIZE = 204800; //200kb
    /**
     * Checks each pair buf[idx], buf[idx+1] for idx up to maxLoadSize-2. For EOI it returns the
     * absolute offset of the 0xD9 byte; for APP5 it returns the offset of the 0xFF byte. startIdx
     * turns window positions into file offsets. When no marker is found, the check at the top of
     * the loop returns -1 on the last index.
     */
    public int GetThumbnailEndAddr(byte[] buf, int startIdx, int maxLoadSize){
        int retEOI = -1;
        int retAPP = -1;
        int idx;
        for( idx=0; idx<maxLoadSize; idx++){
            if( idx+1 >= maxLoadSize )
                return -1;

            int tag = (buf[idx] & 0xff) << 8;
            tag += buf[idx+1] & 0xff;

            if( tag == TAG_0xFFD9 ){
                return (idx + startIdx + 1);
            }else if( tag == TAG_APP5 ){
                return (idx+startIdx);
            }
        }
        return  (retEOI!=-1)?retEOI:retAPP;
    }

    /**
     * Always returns a fresh array of maxLoadSize bytes, whatever remains in the file. Bytes past
     * the end of file stay zero, and the read count is ignored. Zero padding matches neither
     * marker the scanner looks for.
     */
    public byte[] ReadFileData( RandomAccessFile raf, int addr, int maxLoadSize) {
        byte[] buf = null;
        buf = new byte[maxLoadSize];
        try {
            raf.seek((long) addr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            raf.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf;
    }

    /**
     * A case-insensitive substring test with a fixed locale: "A.JPG" and "x.jpg.bak" pass, while
     * "x.jpeg" fails.
     */
    public boolean IsJpgFile(String path) {
        return path.toLowerCase(Locale.ENGLISH).contains(".jpg");
    }

    /**
     * For FILE_TYPE_JPG it reads the first COMMON_SIZE bytes of exifPath, finds the first 0xFFE6
     * pair at or after offset 12 and keeps everything before the byte preceding it. It then writes
     * that header followed by the whole of srcImgPath to tempName. A marker at offset 500 writes
     * header bytes 0..498. With no marker, or any other fileType, the length stays 0 and the
     * output is a plain copy.
     */
    public void MergeExif2ImgFileTogether( int fileType, String exifPath, String srcImgPath, String tempName) {
        byte[] buf, tag = new byte[2];
        int exifLength = 0;

        buf = new byte[COMMON_SIZE];

        if( fileType == FILE_TYPE_JPG) {
            File exifFile = new File(exifPath);
            long totalLength = exifFile.length();
            if( totalLength <= 0)
                return;
            BufferedInputStream localBufferedInputStream = null;
            try {
                localBufferedInputStream = new BufferedInputStream(new FileInputStream(exifFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                localBufferedInputStream.read(buf);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // byte order mark of the TIFF header: 'MM' (77) or 'II' (73)
            tag[0] = buf[12];
            tag[1] = buf[13];
            if( tag[0] != 77 || tag[0] != 77){
                if( tag[0] == 73)
                    ;
            }

            int addrSOI = 0;
            for (int idx = 12; idx < COMMON_SIZE; idx++) {
                int a = (buf[idx] & 0xff) << 8;
                int b = buf[idx + 1] & 0xff;
                int c = a + b;
                if (c == 0xffe6) {
                    // The kept length is idx - 1, so the byte just before the 0xFFE6 pair is
                    // dropped along with the marker itself.
                    addrSOI = idx - 1;
                    tag[0] = buf[idx + 2];
                    tag[1] = buf[idx + 3];
                    break;
                }
            }
            try {
                localBufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            exifLength = addrSOI;
        }

        OutputStream localOutputStream = null;
        try {
            localOutputStream = new FileOutputStream(tempName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        File inputFile = new File(srcImgPath);

        BufferedInputStream inputFileStream = null;
        try {
            inputFileStream = new BufferedInputStream(new FileInputStream(inputFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The header must be written before the copy loop, because that loop reuses buf and
            // overwrites the header bytes.
            localOutputStream.write(buf, 0, exifLength);
            while(true) {
                int dataSize = inputFileStream.read(buf);
                if( dataSize == -1 )
                    break;
                localOutputStream.write(buf,0, dataSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if( inputFileStream != null ) {
                inputFileStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if( localOutputStream != null ) {
                localOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads buf[0]..buf[3] whatever offset is passed. Little-endian {0x78,0x56,0x34,0x12} gives
     * 0x12345678; a top byte of 0x80 or more gives a negative int.
     */
    public int byte2int(byte[] buf, int offset, boolean isLittleEndian) {
        if (isLittleEndian)
            return ((buf[3] & 0xff) << 24) + ((buf[2] & 0xff) << 16) + ((buf[1] & 0xff) << 8) + (buf[0] & 0xff);
        return ((buf[0] & 0xff) << 24) + ((buf[1] & 0xff) << 16) + ((buf[2] & 0xff) << 8) + (buf[3] & 0xff);
    }

    /**
     * Combines the first two bytes as an unsigned 16-bit value. Little-endian {0x34,0x12} gives
     * 0x1234 (4660).
     */
    public int two_byte2int(byte[] buf, boolean isLittleEndian) {
        int high;
        byte low;
        if (isLittleEndian) {
            high = (buf[1] & 0xff) << 8;
            low = buf[0];
        } else {
            high = (buf[0] & 0xff) << 8;
            low = buf[1];
        }
        return high + (low & 0xff);
    }

    /**
     * Reads four bytes at offset as an unsigned 32-bit value. Casting to long before the 24-bit
     * shift makes {0xFF,0xFF,0xFF,0xFF} give 4294967295 instead of -1.
     */
    public long byte2long(byte[] buf, int offset, boolean isLittleEndian) {
        byte[] value = {(byte) (buf[offset] & 0xff), (byte) (buf[offset + 1] & 0xff),
                (byte) (buf[offset + 2] & 0xff), (byte) (buf[offset + 3] & 0xff)};
        long high;
        byte low;
        if (isLittleEndian) {
            high = ((long) (value[3] & 0xff) << 24) + ((value[2] & 0xff) << 16) + ((value[1] & 0xff) << 8);
            low = value[0];
        } else {
            high = ((long) (value[0] & 0xff) << 24) + ((value[1] & 0xff) << 16) + ((value[2] & 0xff) << 8);
            low = value[3];
        }
        return high + (low & 0xff);
    }

    public String byte2string(byte[] buf) {
        try {
            // UTF-8 must be supported by every Java platform, so the wrapped exception is not
            // expected in practice.
            return new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same as two_byte2int, but starts at offset instead of index 0.
     */
    private int Get2ByteValue(byte[] buf, int offset, boolean isLittleEndian) {
        byte[] value = {(byte) (buf[offset] & 0xff), (byte) (buf[offset + 1] & 0xff)};
        int high;
        byte low;
        if (isLittleEndian) {
            high = (value[1] & 0xff) << 8;
            low = value[0];
        } else {
            high = (value[0] & 0xff) << 8;
            low = value[1];
        }
        return high + (low & 0xff);
    }

    /**
     * Signed counterpart of byte2long. Values with the top bit set come back negative, so
     * big-endian {0x80,0,0,1} gives -2147483647.
     */
    private int GetValueAtOffsetField(byte[] buf, int offset, boolean isLittleEndian) {
        byte[] value = {(byte) (buf[offset] & 0xff), (byte) (buf[offset + 1] & 0xff),
                (byte) (buf[offset + 2] & 0xff), (byte) (buf[offset + 3] & 0xff)};
        int high;
        byte low;
        if (isLittleEndian) {
            high = ((value[3] & 0xff) << 24) + ((value[2] & 0xff) << 16) + ((value[1] & 0xff) << 8);
            low = value[0];
        } else {
            high = ((value[0] & 0xff) << 24) + ((value[1] & 0xff) << 16) + ((value[2] & 0xff) << 8);
            low = value[3];
        }
        return high + (low & 0xff);
    }

    /**
     * Inverse of GetValueAtOffsetField. bytes[] holds value least-significant first, so the
     * little-endian branch copies it straight and big-endian reverses it. The sign extension from
     * >> 24 is cut off by the byte cast, and 0x12345678 big-endian becomes 12 34 56 78.
     */
    private void SetValueAtOffsetField(byte[] buf, int offset, int value, boolean isLittleEndian) {
        byte[] bytes = {(byte) (value & 0xff), (byte) ((0xff00 & value) >> 8), (byte) ((0xff0000 & value) >> 16),
                (byte) ((value & 0xff000000) >> 24)};
        if (isLittleEndian) {
            buf[offset] = bytes[0];
            buf[offset + 1] = bytes[1];
            buf[offset + 2] = bytes[2];
            buf[offset + 3] = bytes[3];
        } else {
            buf[offset] = bytes[3];
            buf[offset + 1] = bytes[2];
            buf[offset + 2] = bytes[1];
            buf[offset + 3] = bytes[0];
        }
    }

    /**
     * Values that GetXMPData formats into the XMP packet, defaulting to a 2880x1440
     * equirectangular image. GetOriginalJPGExif overwrites the pixel sizes, both dates and the
     * interior rectangle size. GetXMPData never reads the fields declared without initialisers.
     */
    public class GPano{
        private boolean UsePanoramaViewer = true;
        private String ProjectionType = "equirectangular";
        private int CroppedAreaImageHeightPixels = 1440;
        private int CroppedAreaImageWidthPixels = 2880;
        private int FullPanoHeightPixels = 1440;
        private int FullPanoWidthPixels = 2880;
        private int CroppedAreaTopPixels =  0;
        private int CroppedAreaLeftPixels = 0;
        private String FirstPhotoDate ="2014-11-22T07:37:28.025Z";
        private String LastPhotoDate = "2014-11-22T07:38:21.177Z";
        private int SourcePhotosCount = 32;
        private double PoseHeadingDegrees = 146;
        private int LargestValidInteriorRectLeft = 0;
        private int LargestValidInteriorRectTop = 0;
        private int LargestValidInteriorRectWidth = 2880;
        private int LargestValidInteriorRectHeight = 1440;

        private double PosePitchDegrees                 ;
        private double PoseRollDegrees                  ;
        private double InitialHorizontalFOVDegrees      ;
        private double InitialViewHeadingDegrees        ;
        private int    InitialViewPitchDegrees          ;
        private int    InitialViewRollDegrees           ;
        private double InitialCameraDolly               ;
        private String CaptureSoftware                  ;
        private String StitchingSoftware                ;
        private boolean ExposureLockUsed                ;

        GPano() {}
    }

    private GPano mGPano = null;

    /**
     * Builds the same segment layout as GetXMPData, but with fixed 7168x3584 sizes and literal
     * values instead of mGPano.
     */
    public byte[] GetXMPData2_OK() {
        byte[] bxmp = new byte[COMMON_SIZE];
        ArrayList<String> xmpStrings = new ArrayList<>();

        // Layout: marker FF E1, a two-byte big-endian length filled in at the end, the
        // null-terminated namespace identifier, then the UTF-8 packet text.
        bxmp[0] = (byte)0xff;
        bxmp[1] = (byte)0xe1;
        bxmp[2] = 0; //xmp length
        bxmp[3] = 0; //xmp length
        int xmpLengthIdx = 2;
        int curParseIdx = 4;

        // The trailing space in the literal is a placeholder; replacing it with 0x00 gives the
        // terminator that separates the identifier from the packet.
        byte[] bxmpReadertStr = new String("http://ns.adobe.com/xap/1.0/ ").getBytes();
        bxmpReadertStr[bxmpReadertStr.length-1] = 0x00;
        System.arraycopy( bxmpReadertStr, 0, bxmp, curParseIdx, bxmpReadertStr.length );

        curParseIdx += bxmpReadertStr.length;
        xmpStrings.add("<?xpacket begin=\"...\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>");
        xmpStrings.add(" <x:xmpmeta xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"XMP Core 5.5.0\">");
        xmpStrings.add(" <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">");
        xmpStrings.add(" <rdf:Description rdf:about=\"\"");

        xmpStrings.add(" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\"");
        xmpStrings.add(" GPano:UsePanoramaViewer=\"True\"");
        xmpStrings.add(" GPano:ProjectionType=\"equirectangular\"");
        xmpStrings.add(" GPano:CroppedAreaImageHeightPixels=\"3584\"");
        xmpStrings.add(" GPano:CroppedAreaImageWidthPixels=\"7168\"");
        xmpStrings.add(" GPano:FullPanoHeightPixels=\"3584\"");
        xmpStrings.add(" GPano:FullPanoWidthPixels=\"7168\"");
        xmpStrings.add(" GPano:CroppedAreaTopPixels=\"0\"");
        xmpStrings.add(" GPano:CroppedAreaLeftPixels=\"0\"");
        xmpStrings.add(" GPano:FirstPhotoDate=\"2014-11-22T07:37:28.025Z\"");
        xmpStrings.add(" GPano:LastPhotoDate=\"2014-11-22T07:38:21.177Z\"");
        xmpStrings.add(" GPano:SourcePhotosCount=\"32\"");
        xmpStrings.add(" GPano:PoseHeadingDegrees=\"146.0\"");
        xmpStrings.add(" GPano:LargestValidInteriorRectLeft=\"0\"");
        xmpStrings.add(" GPano:LargestValidInteriorRectTop=\"0\"");
        xmpStrings.add(" GPano:LargestValidInteriorRectWidth=\"7168\"");
        xmpStrings.add(" GPano:LargestValidInteriorRectHeight=\"3584\"/>");
        xmpStrings.add(" </rdf:RDF> </x:xmpmeta>");
        xmpStrings.add("   <?xpacket end=\"w\"?>");


        byte[] tempBuf;
        for(String str : xmpStrings){
            tempBuf = new byte[0];
            try {
                tempBuf = str.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy( tempBuf, 0, bxmp, curParseIdx, tempBuf.length );
            curParseIdx += tempBuf.length;
        }

        // A JPEG segment length counts its own two length bytes but not the FF E1 marker, hence
        // curParseIdx - 2. An end index of 1000 stores 998 as 0x03, 0xE6. Only 16 bits are stored,
        // so the segment must stay under 65536 bytes.
        int xmplength = curParseIdx-2;
        bxmp[xmpLengthIdx] = (byte) ((xmplength & 0xff00) >> 8) ;
        bxmp[xmpLengthIdx+1] = (byte) (xmplength & 0x00ff) ;

        // Trims the COMMON_SIZE working array to the bytes actually written.
        byte[] buf = new byte[curParseIdx];
        System.arraycopy(bxmp, 0, buf, 0, buf.length);
        Log.i(LOG_TAG, "xmp size:"+ curParseIdx);
        return buf;
    }

    /**
     * Same segment layout as GetXMPData2_OK, with the dimensions, dates, photo count, heading and
     * interior rectangle taken from mGPano. This makes GetOriginalJPGExif a required earlier step.
     */
    public byte[] GetXMPData() {
        byte[] bxmp = new byte[COMMON_SIZE];
        ArrayList<String> xmpStrings = new ArrayList<>();

        bxmp[0] = (byte)0xff;
        bxmp[1] = (byte)0xe1;
        bxmp[2] = 0; //xmp length
        bxmp[3] = 0; //xmp length
        int xmpLengthIdx = 2;
        int curParseIdx = 4;

        byte[] bxmpReadertStr = new String("http://ns.adobe.com/xap/1.0/ ").getBytes();
        bxmpReadertStr[bxmpReadertStr.length-1] = 0x00;
        System.arraycopy( bxmpReadertStr, 0, bxmp, curParseIdx, bxmpReadertStr.length );

        curParseIdx += bxmpReadertStr.length;
        xmpStrings.add("<?xpacket begin=\"...\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>");
        xmpStrings.add(" <x:xmpmeta xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"XMP Core 5.5.0\">");
        xmpStrings.add(" <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">");
        xmpStrings.add(" <rdf:Description rdf:about=\"\"");

        xmpStrings.add(" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\"");
        xmpStrings.add(" GPano:UsePanoramaViewer=\"True\"");
        xmpStrings.add(" GPano:ProjectionType=\"equirectangular\"");
        xmpStrings.add(String.format(" GPano:CroppedAreaImageHeightPixels=\"%d\"",mGPano.CroppedAreaImageHeightPixels));
        xmpStrings.add(String.format(" GPano:CroppedAreaImageWidthPixels=\"%d\"",mGPano.CroppedAreaImageWidthPixels));
        xmpStrings.add(String.format(" GPano:FullPanoHeightPixels=\"%d\"",mGPano.FullPanoHeightPixels));
        xmpStrings.add(String.format(" GPano:FullPanoWidthPixels=\"%d\"",mGPano.FullPanoWidthPixels));
        xmpStrings.add(String.format(" GPano:CroppedAreaTopPixels=\"%d\"",mGPano.CroppedAreaTopPixels));
        xmpStrings.add(String.format(" GPano:CroppedAreaLeftPixels=\"%d\"",mGPano.CroppedAreaLeftPixels));
        xmpStrings.add(String.format(" GPano:FirstPhotoDate=\"%s\"",mGPano.FirstPhotoDate));
        xmpStrings.add(String.format(" GPano:LastPhotoDate=\"%s\"",mGPano.LastPhotoDate));
        xmpStrings.add(String.format(" GPano:SourcePhotosCount=\"%d\"",mGPano.SourcePhotosCount));
        // %f uses the default locale and six decimals: 146 prints as "146.000000", or with a comma
        // in a comma-decimal locale.
        xmpStrings.add(String.format(" GPano:PoseHeadingDegrees=\"%f\"",mGPano.PoseHeadingDegrees));
        xmpStrings.add(String.format(" GPano:LargestValidInteriorRectLeft=\"%d\"",mGPano.LargestValidInteriorRectLeft));
        xmpStrings.add(String.format(" GPano:LargestValidInteriorRectTop=\"%d\"",mGPano.LargestValidInteriorRectTop));
        xmpStrings.add(String.format(" GPano:LargestValidInteriorRectWidth=\"%d\"",mGPano.LargestValidInteriorRectWidth));
        xmpStrings.add(String.format(" GPano:LargestValidInteriorRectHeight=\"%d\"/>",mGPano.LargestValidInteriorRectHeight));
        xmpStrings.add(" </rdf:RDF> </x:xmpmeta>");
        xmpStrings.add("   <?xpacket end=\"w\"?>");


        byte[] tempBuf;
        for(String str : xmpStrings){
            tempBuf = new byte[0];
            try {
                tempBuf = str.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy( tempBuf, 0, bxmp, curParseIdx, tempBuf.length );
            curParseIdx += tempBuf.length;
        }

        int xmplength = curParseIdx-2;
        bxmp[xmpLengthIdx] = (byte) ((xmplength & 0xff00) >> 8) ;
        bxmp[xmpLengthIdx+1] = (byte) (xmplength & 0x00ff) ;

        byte[] buf = new byte[curParseIdx];
        System.arraycopy(bxmp, 0, buf, 0, buf.length);
        Log.i(LOG_TAG, "xmp size:"+ curParseIdx);
        return buf;
    }


    /**
     * Fills mGPano from the source image's EXIF and assumes a 2:1 panorama. The image must carry
     * IMAGE_WIDTH, since Integer.parseInt throws on a null or non-numeric value.
     */
    private void GetOriginalJPGExif(String path){
        String info = "Exif: " + path;
        ExifInterface exif = ScopedStorageUtility.getExifInterface( path, mContext, "");
        info += "\nIMAGE_LENGTH: " + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        info += "\nIMAGE_WIDTH: " + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        info += "\n DATETIME: " + exif.getAttribute(ExifInterface.TAG_DATETIME);
        info += "\n TAG_MAKE: " + exif.getAttribute(ExifInterface.TAG_MAKE);
        info += "\n TAG_MODEL: " + exif.getAttribute(ExifInterface.TAG_MODEL);
        info += "\n TAG_ORIENTATION: " + exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        info += "\n TAG_WHITE_BALANCE: " + exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        info += "\n TAG_FOCAL_LENGTH: " + exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
        info += "\n TAG_FLASH: " + exif.getAttribute(ExifInterface.TAG_FLASH);
        info += "\nGPS related:";
        info += "\n TAG_GPS_DATESTAMP: " + exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
        info += "\n TAG_GPS_TIMESTAMP: " + exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
        info += "\n TAG_GPS_LATITUDE: " + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        info += "\n TAG_GPS_LATITUDE_REF: " + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        info += "\n TAG_GPS_LONGITUDE: " + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        info += "\n TAG_GPS_LONGITUDE_REF: " + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        info += "\n TAG_GPS_PROCESSING_METHOD: " + exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);

        mGPano.CroppedAreaImageWidthPixels = Integer.parseInt( exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        // The height is derived rather than read: a width of 5760 gives 2880 for both the cropped
        // and full panorama heights.
        mGPano.CroppedAreaImageHeightPixels =  mGPano.CroppedAreaImageWidthPixels/2;
        mGPano.FullPanoWidthPixels = Integer.parseInt( exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        mGPano.FullPanoHeightPixels = mGPano.FullPanoWidthPixels/2;
        // Both dates receive the same EXIF DATETIME string verbatim, which may be null when the
        // tag is absent.
        mGPano.FirstPhotoDate = exif.getAttribute(ExifInterface.TAG_DATETIME);
        mGPano.LastPhotoDate = exif.getAttribute(ExifInterface.TAG_DATETIME);
        // The interior rectangle width is read from IMAGE_WIDTH, and its height is half of that.
        mGPano.LargestValidInteriorRectWidth = Integer.parseInt( exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        mGPano.LargestValidInteriorRectHeight = mGPano.LargestValidInteriorRectWidth/2;

    }

    /**
     * Looks up a MediaStore row by the file's bare name, with "/Temp" passed to
     * ScopedStorageUtility. It takes the _ID of the first row, builds a content Uri under the
     * external images collection and opens it read-write as a stream. It returns null when there
     * is no row, when the path lacks ".jpg" or when the open fails.
     */
    public InputStream filePathConvertToInputStream( String bmpPath){
        InputStream inputStream = null;
        File bmpFile = new File(bmpPath);

        Cursor cursor = ScopedStorageUtility.quickLoadAssignPhotoFile(mContext, bmpFile.getName(), "/Temp");
        Uri mImageCaptureUri = null;
        if( cursor != null && cursor.moveToFirst()){
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            if (bmpPath.toLowerCase().contains(".jpg")) {
                mImageCaptureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                ParcelFileDescriptor fileDescriptor = null;
                ContentResolver cr = mContext.getContentResolver();
                try {
                    fileDescriptor = cr.openFileDescriptor(mImageCaptureUri, "rw");
                    inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return inputStream;
    }

    /**
     * Creates a new MediaStore image entry named after the output file's bare name and returns a
     * stream over its read-write descriptor. The AutoCloseOutputStream closes the descriptor when
     * the stream is closed.
     */
    public ParcelFileDescriptor.AutoCloseOutputStream filePathConvertToOutputStream( String outputPath){
        File outputFile = new File(outputPath);
        Uri new_image_uri = ScopedStorageUtility.insertImageIntoMediaStore( mContext, outputFile.getName(), "");

        ParcelFileDescriptor fileDescriptor = null;
        ContentResolver cr = mContext.getContentResolver();
        try {
            fileDescriptor = cr.openFileDescriptor(new_image_uri, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ParcelFileDescriptor.AutoCloseOutputStream touch_os =
                new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);

        return touch_os;
    }

    /**
     * Reads the stream's available() byte count in one read call and fills both shared fields
     * directly. The content is split at the first 0xFFDB pair, just as the path-based pair of
     * methods do.
     */
    public void ConvertBitmapPreamble2ByteArr( InputStream is) {
        byte[] buf = null;

        try {
            // A null or empty stream returns early and leaves bmp_preamble and bmp_buf as they
            // were.
            if( is == null || is.available() <= 0){
                Log.d( LOG_TAG, "inputStream null");
                return;
            }

            int mLen = is.available();
            buf = new byte[mLen];
            is.read( buf, 0, mLen);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int startIdx = 0;
        for(int idx=0; idx<buf.length; idx++){
            if( (((buf[idx] & 0xff) << 8) + (buf[idx+1] & 0xff)) == 0xffdb ){
                startIdx = idx;
                break;
            }
        }

        // If no 0xFFDB pair is found, startIdx stays 0: the preamble is empty and bmp_buf holds
        // every byte read.
        bmp_preamble = new byte[startIdx];
        System.arraycopy( buf, 0, bmp_preamble, 0, startIdx );

        bmp_buf = new byte[buf.length-startIdx];
        System.arraycopy( buf, startIdx, bmp_buf, 0, bmp_buf.length );
    }
}
