/*
 * Holds one media file's metadata as public fields and lets Android pass it between components as
 * a Parcelable. writeToParcel and the Parcel constructor handle the same fields in the same order
 * and with the same types, which lets CREATOR rebuild an equal object. Adding or reordering a
 * field therefore means changing both methods together.
 */
package com.fenveno.playback;

import android.os.Parcel;
import android.os.Parcelable;

public class FileTable implements Parcelable{
	/**
	 * Carried through parcels and printed nowhere, but never set by the field-taking constructor,
	 * so it stays 0 unless assigned directly.
	 */
	public int id;
	public String loc_mac_filename;
	public int loc_type;
	public int file_type;
	public String file_name;
	public String local_path;
	public String server_path;
	public String raw_local_path;
	public String raw_server_path;
	public String date_time;
	public long time_code;
	public long size;
	public int is_video;
	public int video_time;
	public int dcf_index;
	public int file_exist;
	public int unfold_mode;
	public int orientation;
	public String product_name;
	public String ssid;
	public String mac;
	public int video_type;
	public int file_action;
	
	public FileTable() {}
	/**
	 * The int size argument is widened into the long size field.
	 */
	public FileTable(String loc_mac_filename, int loc_type, int file_type,
			String file_name, String local_path, String server_path, String raw_local_path,
			String raw_server_path, String date_time, long time_code, int size, int is_video,
			int video_time, int dcf_index, int file_exist, int unfold_mode, int orientation,
			String product_name, String ssid, String mac, int video_type, int file_action) {
		this.loc_type				= loc_type;
		this.loc_mac_filename 		= loc_mac_filename;
		this.file_type 				= file_type;
		this.file_name				= file_name;
		this.local_path				= local_path;
		this.server_path			= server_path;
		this.raw_local_path 		= raw_local_path;
		this.raw_server_path 		= raw_server_path;
		this.date_time				= date_time;
		this.time_code				= time_code;
		this.size					= size;
		this.is_video				= is_video;
		this.video_time  			= video_time;
		this.dcf_index				= dcf_index;
		this.file_exist				= file_exist;
		this.unfold_mode			= unfold_mode;
		this.orientation 			= orientation;
		this.product_name			= product_name;
		this.ssid					= ssid;
		this.mac					= mac;
		this.video_type				= video_type;
		this.file_action			= file_action;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes, starting with id; any mismatch in order or
	 * type shifts every later field.
	 */
	protected FileTable(Parcel in) {
		id 					= in.readInt();
		loc_mac_filename	= in.readString();
		loc_type 			= in.readInt();
		file_type 			= in.readInt();
		file_name			= in.readString();
		local_path			= in.readString();
		server_path			= in.readString();
		raw_local_path		= in.readString();
		raw_server_path		= in.readString();
		date_time			= in.readString();
		time_code			= in.readLong();
		size	 			= in.readLong();
		is_video			= in.readInt();
		video_time			= in.readInt();
		dcf_index			= in.readInt();
		file_exist			= in.readInt();
		unfold_mode			= in.readInt();
		orientation			= in.readInt();
		product_name		= in.readString();
		ssid				= in.readString();
		mac					= in.readString();
		video_type					= in.readInt();
		file_action					= in.readInt();
	}
	
	@Override
	public String toString() {
		// Lists every field except id, each preceded by a single space.
		String buffer = "" + " loc_mac_filename=" + loc_mac_filename + " loc_type=" + loc_type +
				" file_type=" + file_type + " file_name=" + file_name + " local_path=" + local_path +
				" server_path=" + server_path + " raw_local_path=" + raw_local_path + " raw_server_path=" +
				raw_server_path + " date_time=" + date_time + " time_code=" + time_code + " size=" + size +
				" is_video=" + is_video + " video_time=" + video_time + " dcf_index=" + dcf_index +
				" file_exist=" + file_exist + " unfold_mode=" + unfold_mode +" orientation=" +orientation+
				" product_name=" + product_name +" ssid=" + ssid+" mac=" + mac +" video_type=" + video_type +
				" file_action=" + file_action;
		return buffer;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(loc_mac_filename);
		dest.writeInt(loc_type);
		dest.writeInt(file_type);
		dest.writeString(file_name);
		dest.writeString(local_path);
		dest.writeString(server_path);
		dest.writeString(raw_local_path);
		dest.writeString(raw_server_path);
		dest.writeString(date_time);
		// time_code and size are the only longs; every other number is written as an int, and the
		// reads must match.
		dest.writeLong(time_code);
		dest.writeLong(size);
		dest.writeInt(is_video);
		dest.writeInt(video_time);
		dest.writeInt(dcf_index);
		dest.writeInt(file_exist);
		dest.writeInt(unfold_mode);
		dest.writeInt(orientation);
		dest.writeString(product_name);
		dest.writeString(ssid);
		dest.writeString(mac);
		dest.writeInt(video_type);
		dest.writeInt(file_action);
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}
	
	/**
	 * Android finds this public static final field by the name CREATOR when rebuilding objects, so
	 * it must keep that name.
	 */
	public static final Parcelable.Creator<FileTable> CREATOR = new Parcelable.Creator<FileTable>() {
		
		@Override
		public FileTable createFromParcel(Parcel source) {
			return new FileTable(source);
		}
		
		@Override
		public FileTable[] newArray(int size) {
			// Returns an array of nulls for Parcel to fill.
			return new FileTable[size];
		}
	};
	
}
