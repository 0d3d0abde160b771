/*
 * Unit checks of the parts the playback jobs use. AofSAXXMLParser reads a camera file listing
 * whose tags come in either case, and returns null when a number field is not numeric.
 * DBSQLiteHelper stores FileTable rows keyed by loc_mac_filename, lists them newest first and
 * throws IllegalArgumentException for a field name carrying SQL. DateHolder keys group a TreeMap
 * by day, newest first. The checks also cover AofPlaybackActivity's path and name helpers and the
 * order of HFSDownload's priority queues.
 */
package com.fenveno.playback;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import com.fenveno.playbackview.AofMediaFiles;
import com.fenveno.playbackview.DateHolder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the playback jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

	private static List<AofMediaFiles> parse(String xml) {
		return AofSAXXMLParser.parse(new ByteArrayInputStream(xml.getBytes()), (byte) 0);
	}

	@Test
	public void listingParseReadsEveryFileAndFailsWholeOnBadNumber() {
		// 0x4A2D6B45: 2017-01-13 13:26:10
		List<AofMediaFiles> files = parse("<LIST><filecount>2</filecount><FILE><NAME>A.JPG</NAME><FPATH>/dcim/100/A.JPG</FPATH>"
				+ "<SIZE>1234</SIZE><TIMECODE>1244490565</TIMECODE><DCFINDEX>7</DCFINDEX></FILE>"
				+ "<file><name>B.MP4</name><fpath>/dcim/100/B.MP4</fpath><size>9</size><timecode>1244490565</timecode><dcfindex>8</dcfindex></file></LIST>");
		// The upper-case FILE entry and the lower-case file entry are both read, so the tag case
		// does not matter.
		assertEquals(2, files.size());
		AofMediaFiles a = files.get(0);
		assertEquals("A.JPG", a.getFileName());
		assertEquals("/dcim/100/A.JPG", a.getFilePath());
		assertEquals(1234, a.getFileSize());
		assertEquals(7, a.getMediaId());
		Calendar c = Calendar.getInstance();
		// getTimeCode is in milliseconds, and the checks below read it in the default time zone
		// through Calendar.getInstance().
		c.setTimeInMillis(a.getTimeCode());
		assertEquals(2017, c.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
		assertEquals(13, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(26, c.get(Calendar.MINUTE));
		assertEquals(10, c.get(Calendar.SECOND));
		// One non-numeric size makes the whole parse return null instead of skipping that entry.
		assertNull(parse("<list><file><name>A</name><size>big</size></file></list>"));
	}

	/**
	 * Builds loc_mac_filename as "loc_mac_raw", so rows with the same type, mac and raw path share
	 * a key; local_path is raw plus ".scn".
	 */
	private static FileTable row(int loc, String mac, String raw, long time) {
		FileTable t = new FileTable();
		t.loc_type = loc;
		t.mac = mac;
		t.raw_local_path = raw;
		t.local_path = raw + ".scn";
		t.file_name = raw;
		t.time_code = time;
		t.loc_mac_filename = loc + "_" + mac + "_" + raw;
		return t;
	}

	@Test
	public void databaseQueriesByTypeMacAndFieldNewestFirst() {
		DBSQLiteHelper db = new DBSQLiteHelper(RuntimeEnvironment.getApplication(), "");
		db.CreateFileTableIfNotExists();
		db.AddFileTable(row(106, "aa", "/p/old.jpg", 1000));
		db.AddFileTable(row(106, "aa", "/p/new.jpg", 5000));
		db.AddFileTable(row(106, "bb", "/p/other.jpg", 3000));
		db.AddFileTable(row(105, "aa", "/p/phone.jpg", 4000));
		// Same type, mac and path as the first row but with time 2000, so the stored row takes the
		// new time instead of a fourth row being added for type 106.
		FileTable again = row(106, "aa", "/p/old.jpg", 2000);
		db.AddFileTable(again); // same key: replaced, not added

		// Type 106 with mac "aa" gives new.jpg (5000) before the replaced old.jpg (2000), newest
		// first; the "bb" row and the type-105 row are excluded.
		ArrayList<FileTable> cam = db.GetFileTableList(106, "aa");
		assertEquals(2, cam.size());
		assertEquals("/p/new.jpg", cam.get(0).raw_local_path);
		assertEquals(2000, cam.get(1).time_code);
		// A null mac lists every type-106 row whatever its mac: aa ×2 plus bb = 3.
		assertEquals(3, db.GetFileTableList(106, null).size());
		assertEquals("/p/phone.jpg", db.GetFileTable(105, "local_path", "/p/phone.jpg.scn").raw_local_path);
		// The field lookup also filters by type, so the phone row, stored as type 105, is not
		// found under 106.
		assertNull(db.GetFileTable(106, "local_path", "/p/phone.jpg.scn"));
		// Each delete returns 1 (the bb row, then the phone row), which leaves 2 of the 4 stored
		// rows.
		assertEquals(2, db.DeleteFileTableByField("mac", "bb") + db.DeleteFileTableByField("raw_local_path", "/p/phone.jpg"));
		assertEquals(2, db.GetAll().size());
		try {
			// The unsafe field name must throw before any query runs; fail() is reached only if
			// nothing is thrown.
			db.GetFileTableByField("mac; DROP TABLE FileTable", "x");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		db.CloseDB();
	}

	@Test
	public void dateGroupsAreDaysNewestFirst() {
		Calendar c = Calendar.getInstance();
		c.set(2020, Calendar.MARCH, 5, 23, 59, 0);
		long lateDay5 = c.getTimeInMillis();
		c.set(2020, Calendar.MARCH, 5, 0, 1, 0);
		long earlyDay5 = c.getTimeInMillis();
		c.set(2021, Calendar.JANUARY, 2, 12, 0, 0);
		long nextYear = c.getTimeInMillis();
		TreeMap<DateHolder, String> map = new TreeMap<>();
		map.put(new DateHolder(earlyDay5), "a");
		map.put(new DateHolder(nextYear), "b");
		map.put(new DateHolder(lateDay5), "c");
		// 00:01 and 23:59 on 5 March compare equal as days, so they share one key, and the map
		// holds 2 keys, not 3.
		assertEquals(2, map.size());
		// The 2021 day is the first key, so DateHolder sorts newer days first.
		assertEquals(2021, map.firstKey().getYear());
		assertEquals(5, map.lastKey().getDate());
		// The later put on the same day replaced the value "a" with "c".
		assertEquals("c", map.lastEntry().getValue());
	}

	@Test
	public void fileNameAndExtensionHelpers() {
		assertEquals("img_1.jpg", AofPlaybackActivity.GetFileName_inFullPath("/a/b/img_1.jpg"));
		assertEquals("img_1.jpg", AofPlaybackActivity.GetFileName_inFullPath("img_1.jpg"));
		assertEquals("/a/b/", AofPlaybackActivity.GetDir_inFullPath("/a/b/img_1.jpg"));
		// A bare name with no slash gives "//" rather than an empty string.
		assertEquals("//", AofPlaybackActivity.GetDir_inFullPath("img_1.jpg"));
		// Only the last extension is replaced: "img.1.jpg" becomes "img.1.thm".
		assertEquals("img.1.thm", AofPlaybackActivity.ReplaceExtName("img.1.jpg", ".thm"));
		// The prefix goes in front of the name after the last slash, so the dot in "/a.b" is left
		// alone; true gives "aofvideo".
		assertEquals("/a.b/aofvideoc.thm", AofPlaybackActivity.AddPrefix2Filename("/a.b/c.thm", true));
		// Applying the false prefix twice still yields a single "aofjpg", so the prefix is not
		// doubled.
		assertEquals("/x/aofjpgc.thm", AofPlaybackActivity.AddPrefix2Filename(AofPlaybackActivity.AddPrefix2Filename("/x/c.thm", false), false));
		assertTrue(AofPlaybackActivity.IsVideoFile("/x/CLIP.MOV"));
		// The extension decides, not the name: "mov.jpg" is not a video.
		assertFalse(AofPlaybackActivity.IsVideoFile("/x/mov.jpg"));
		// Extensions match without regard to case: "A.THM" and "a.scn" both pass.
		assertTrue(AofPlaybackActivity.IsThmFile("A.THM") && AofPlaybackActivity.IsScnFile("a.scn"));
	}

	@Test
	public void downloadQueueTakesNewestHighPriorityFirstOthersInOrder() {
		HFSDownload hfs = new HFSDownload(RuntimeEnvironment.getApplication(), null);
		HttpFileInfo[] f = new HttpFileInfo[5];
		for (int i = 0; i < f.length; i++) f[i] = new HttpFileInfo();
		hfs.AddPriorityQueue(1, f[0]);
		hfs.AddPriorityQueue(1, f[1]);
		hfs.AddPriorityQueue(2, f[2]);
		hfs.AddPriorityQueue(2, f[3]);
		hfs.AddPriorityQueue(9, f[4]);
		// Priority 1 goes to PriHighQ, which returns the newest first: f[1] before f[0].
		assertSame(f[1], hfs.PriHighQ.poll());
		assertSame(f[0], hfs.PriHighQ.poll());
		// Priority 2 goes to PriMidQ, which keeps insertion order: f[2] before f[3].
		assertSame(f[2], hfs.PriMidQ.poll());
		assertSame(f[3], hfs.PriMidQ.poll());
		// Priority 9 leaves PriLowQ empty.
		assertNull(hfs.PriLowQ.poll());
	}
}
