/*
 * SQLite store for the user's chosen car styles, kept in one user_car table whose columns mirror
 * UserCarInfo fields. onCreate builds the table, and onUpgrade drops and rebuilds it, so raising
 * VERSION wipes every saved row. Each public method opens its own database handle and closes it
 * before returning, so calls need no set-up order and share no connection. Rows are matched by
 * style_id for lookup and deletion; _id is generated by SQLite and never read back.
 */
package com.dravibex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravibex.domain.UserCarInfo;

import java.util.ArrayList;
import java.util.List;

public class Database extends SQLiteOpenHelper {

	private static String DB_NAME = "database";
	private static int VERSION = 2;
	private static String TABLE = "user_car";
	private static String ID = "_id";
	private static String MODEL_NAME = "model_name";
	private static String STYLE_ID = "style_id";
	private static String STYLE_NAME = "style_name";
	private static String MARKET_PRICE = "market_price";
	private static String DUTY_FREE_PRICE = "duty_free_price";
	private static String BRAND_NAME = "brand_name";
	private static String BRAND_LOGO = "brand_logo";
	private static String CAR_ID = "car_id";
	private static String URL = "url";
	private String tag = DB_NAME;

	public Database(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Prices are stored as REAL and ids as INTEGER. The column names come from the same
		// constants that insert and queryAll use, so renaming one constant changes all three
		// places together.
		String sql = "CREATE TABLE " + TABLE + " (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MODEL_NAME
				+ " TEXT, " + STYLE_NAME + " TEXT, " + MARKET_PRICE + " REAL, "
				+ DUTY_FREE_PRICE + " REAL, " + BRAND_NAME + " TEXT, "
				+ BRAND_LOGO + " TEXT, " + CAR_ID + " INTEGER, " + URL
				+ " TEXT, " + STYLE_ID + " INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards the existing table and its rows rather than migrating them,
		// then recreates the empty schema.
		String sql = "DROP TABLE IF EXISTS " + TABLE;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Adds a new row without checking for an existing one, so inserting the same style twice
	 * stores two rows. queryById tells whether a style is already stored.
	 */
	public void insert(UserCarInfo userCarInfo) {
		SQLiteDatabase db = getWritableDatabase();
		Log.d(tag, userCarInfo.toString());
		ContentValues cv = new ContentValues();
		cv.put(MODEL_NAME, userCarInfo.getModelName());
		cv.put(STYLE_NAME, userCarInfo.getStyleName());
		cv.put(MARKET_PRICE, userCarInfo.getMarketPrice());
		cv.put(DUTY_FREE_PRICE, userCarInfo.getDutyfreePrice());
		cv.put(BRAND_NAME, userCarInfo.getBrand_name());
		cv.put(BRAND_LOGO, userCarInfo.getBrand_logo());
		cv.put(CAR_ID, userCarInfo.getCar_id());
		cv.put(URL, userCarInfo.getUrl());
		cv.put(STYLE_ID, userCarInfo.getStyleId());
		db.insert(TABLE, null, cv);
		db.close();
	}

	public List<UserCarInfo> queryAll() {
		List<UserCarInfo> carInfos = new ArrayList<UserCarInfo>();
		SQLiteDatabase db = getReadableDatabase();
		// Null columns and selection return every row with every column. Each row becomes a fresh
		// UserCarInfo, and an empty table yields an empty list rather than null.
		Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
		UserCarInfo userCarInfo;
		while (cursor.moveToNext()) {
			userCarInfo = new UserCarInfo();
			userCarInfo.setModelName(cursor.getString(cursor
					.getColumnIndex(MODEL_NAME)));
			userCarInfo.setStyleName(cursor.getString(cursor
					.getColumnIndex(STYLE_NAME)));
			userCarInfo.setMarketPrice(cursor.getFloat(cursor
					.getColumnIndex(MARKET_PRICE)));
			userCarInfo.setDutyfreePrice(cursor.getFloat(cursor
					.getColumnIndex(DUTY_FREE_PRICE)));
			userCarInfo.setBrand_name(cursor.getString(cursor
					.getColumnIndex(BRAND_NAME)));
			userCarInfo.setBrand_logo(cursor.getString(cursor
					.getColumnIndex(BRAND_LOGO)));
			userCarInfo.setCar_id(cursor.getInt(cursor.getColumnIndex(CAR_ID)));
			userCarInfo.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
			userCarInfo.setStyleId(cursor.getInt(cursor
					.getColumnIndex(STYLE_ID)));
			Log.d("database", userCarInfo.toString());
			carInfos.add(userCarInfo);
		}
		cursor.close();
		db.close();
		return carInfos;
	}

	/**
	 * Returns true when at least one row has this style_id. The value is bound as a ? argument
	 * rather than joined into the SQL text.
	 */
	public boolean queryById(String style_id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { STYLE_ID }, STYLE_ID
				+ "=" + "?", new String[] { style_id }, null, null, null);
		if (cursor.moveToNext()) {
			cursor.close();
			db.close();
			return true;
		} else {
			cursor.close();
			db.close();
			return false;
		}
	}

	/**
	 * Removes every row with the given style_id, which removes nothing when none match.
	 */
	public void delete(String style_id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE, STYLE_ID + "=" + "?", new String[] { style_id });
		db.close();
	}

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE, null, null);
		db.close();
	}
}
