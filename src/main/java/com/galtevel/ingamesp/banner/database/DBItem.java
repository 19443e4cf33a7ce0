/*
 * Holds the database file name, schema version, table name and column names used for stored
 * promotion items.
 */
package com.galtevel.ingamesp.banner.database;

public interface DBItem {
	
	static final String DATABASE_NAME = "galtevel_db.db";
	/**
	 * initDatabaseVersion returns 1, so DATABASE_VERSION is 1.
	 */
	public static final int DATABASE_VERSION = initDatabaseVersion();
	
	static int initDatabaseVersion(){
		return 1;
	}
	
	public static final String TABLE_NAME = "galtevel_item";

	public static final String PID = "PromotionID";
	public static final String RT = "RotateTime";
	public static final String ED = "EndDate"; 
	public static final String IN = "ImageName";
	public static final String IU = "ImageURL";
	public static final String PU = "ClickURL";
	public static final String S = "Sequence";
	public static final String DNS = "DoNotShow";
	
	/**
	 * Lists every column name constant in declaration order, from PID to DNS.
	 */
	public static final String[] Column = {PID, RT, ED, IN, IU, PU, S, DNS};
}
