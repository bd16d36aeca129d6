/*
 * Pulls a person's timestamped records from a server with signed POST requests, flattens the JSON
 * into the shared static dataList, and caches the rows in the local SQLite table record_stu. Each
 * list entry keeps its clock time, date parts and a hideTime flag that is true when it falls on
 * the same calendar day as the entry before it. The record_history table tracks gaps, meaning how
 * many older records the server still holds past a given timestamp. getOldData reads it to decide
 * between paging from the server and reading the local cache. All methods are static and share
 * dataList and lastTime, so each call replaces the list the previous call produced.
 */
package com.sydefen.babyinpalm.record.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.record.entity.RecordData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordUtil {
	/**
	 * Output of the most recent parse or database load; callers read it after a get call returns,
	 * and each new fetch clears it first.
	 */
	public static List<RecordData> dataList = new ArrayList<RecordData>();
	/**
	 * Timestamp of the last entry parsed by parseOldJson, which is the only method that assigns
	 * it; getOldData then uses it as the next paging cursor.
	 */
	private static long lastTime = -1L;
	/**
	 * Set by parseNewJson when the server reports more than 10 new records, so not all of them
	 * arrived in this batch.
	 */
	public static boolean init = false;
	/**
	 * The server's "count" from the latest parseNewJson call, reset to 0 at the start of every
	 * call.
	 */
	public static int newerNum = 0;

	/**
	 * Note that perName comes before perId here, the reverse of getOldData's parameter order.
	 */
	public static int getNewData(String URL, long time, int type,
			String perName, String perId) throws JSONException, IOException {
		Map<String, String> params = new HashMap<String, String>();
		// The signature is the MD5 of the URL path, with the fixed host prefix stripped, plus
		// "?token=" and the current token.
		params.put(
				"sign",
				getMD5.MD5Format(URL.replaceAll("http://203.0.113.10/yunschool", "")
						+ "?token=" + BabyInPalmApplication.getToken()));
		params.put("token", BabyInPalmApplication.getToken());
		// ref 0 with count 0 requests records newer than time; getOldData sends ref 1 with an
		// explicit count instead.
		params.put("ref", "0");
		params.put("time", time + "");
		params.put("count", "0");
		params.put("person_id", perId);
		InputStream is = OkHttp3Manager.getManager().postInputSream(URL, params);
		BufferedReader in = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		StringBuffer resultBuffer = new StringBuffer();

		String line = "";
		while ((line = in.readLine()) != null) {
			// Each line gets a leading CRLF, which the JSON parser skips as whitespace, so the
			// original line breaks do not matter.
			resultBuffer.append("\r\n");
			resultBuffer.append(line);
		}
		int result = parseNewJson(resultBuffer.toString(), type, perName, perId);
		// Only a response with code 0 is cached; any other code leaves the database untouched.
		if (result == 0) {
			GetRecordUtil.saveDb(type, perId);
		}

		return result;
	}

	/**
	 * Loads up to 10 records older than time, using the cache unless record_history says the
	 * server holds records past this point.
	 */
	public static int getOldData(String URL, long time, int type,
			boolean isInit, String perId, String perName) throws IOException {
		int result = 0;
		boolean fromServer = false;
		int countFromServer = 0;
		// A non-zero count means a gap was recorded exactly at this timestamp for this type and
		// person.
		int oldNum = checkOldCountFromHistoryByTime(time, type, perId);
		if (oldNum == 0) {
			// With no gap, the cache is tried first; fewer than 10 cached rows still triggers a
			// server fetch of 10.
			getDataFromDb(type, time, true, perId, perName);
			if (dataList.isEmpty()) {
				fromServer = true;
				countFromServer = 10;
			} else {
				if (dataList.size() < 10) {
					fromServer = true;
					countFromServer = 10;
				}
			}
		} else {
			fromServer = true;
			// The fetch is capped at 10 per page, so a gap of 25 is read as 10 now and 15 later.
			if (oldNum > 10) {
				countFromServer = 10;
			} else {
				countFromServer = oldNum;
			}
		}
		if (fromServer) {
			Map<String, String> params = new HashMap<String, String>();
			params.put(
					"sign",
					getMD5.MD5Format(URL.replaceAll("http://203.0.113.10/yunschool", "")
							+ "?token="
							+ BabyInPalmApplication.getToken()));
			params.put("token", BabyInPalmApplication.getToken());
			params.put("ref", "1");
			params.put("time", time + "");
			params.put("count", countFromServer + "");
			params.put("person_id", perId);
			String jsonStr = OkHttp3Manager.getManager().postString(URL, params);
			result = parseOldJson(jsonStr, perName);
			if (result == 0) {
				GetRecordUtil.saveDb(type, perId);
			}
			// For a gap of 25 and a fetch of 10, the gap row moves from time to lastTime with 15
			// remaining.
			if (oldNum > countFromServer) {
				updateHistory(type, oldNum - countFromServer, lastTime, time,
						perId);
			} else {
				// A gap read in full, for example 4 of 4, is removed, and because 4 is below 10
				// the page is topped up from the cache.
				if (oldNum == countFromServer) {
					deleteHistory(type, time);
				}
				if (countFromServer < 10) {
					// With clear set to false the cached rows are appended after the server rows,
					// continuing from lastTime.
					getDataFromDb(type, lastTime, false, perId, perName);
				}
			}
		}

		return result;
	}

	

	/**
	 * The delete matches type and time only, not per_id.
	 */
	private static void deleteHistory(int type, long time) {
		SQLiteDatabase db_writer = BabyInPalmApplication.getDbHelper()
				.getWritableDatabase();
		db_writer.execSQL("delete from record_history where type=? and time=?",
				new Object[] { type, time });
		db_writer.close();
	}

	/**
	 * Replaces the gap row keyed by oldLastTime with one keyed by lastTime that carries the
	 * reduced count num.
	 */
	private static void updateHistory(int type, int num, long lastTime,
			long oldLastTime, String perId) {
		SQLiteDatabase db_writer = BabyInPalmApplication.getDbHelper()
				.getWritableDatabase();
		db_writer.execSQL("delete from record_history where type=? and time=?",
				new Object[] { type, oldLastTime });
		db_writer
				.execSQL(
						"insert into record_history(type,num,time,per_id) values(?,?,?,?)",
						new Object[] { type, num, lastTime, perId });
		db_writer.close();
	}

	/**
	 * Returns 0 when no history row matches, and getOldData treats that result as no gap.
	 */
	private static int checkOldCountFromHistoryByTime(long time, int type,
			String perId) {
		int num = 0;
		SQLiteDatabase db_reader = BabyInPalmApplication.getDbHelper()
				.getReadableDatabase();
		Cursor cursor = db_reader
				.rawQuery(
						"select num from record_history where time=? and type=? and per_id=?",
						new String[] { time + "", type + "", perId });
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			num = cursor.getInt(0);
		}
		db_reader.close();
		return num;
	}

	/**
	 * parse json to new data
	 */
	public static int parseNewJson(String json, int type, String name,
			String perId) {
		int resultCode;
		// These are reset before parsing, so a failed or non-zero response leaves init false and
		// newerNum 0.
		GetRecordUtil.init = false;
		GetRecordUtil.newerNum = 0;
		try {
			JSONObject jo = new JSONObject(json);
			resultCode = jo.getInt("code");
			if (resultCode == 0) {
				// This local shadows the static lastTime, so this method does not change the
				// paging cursor.
				long lastTime = -1;
				GetRecordUtil.dataList.clear();
				GetRecordUtil.newerNum = jo.getInt("count");
				// The server sends at most a page of 10 here, so a count above 10 means that many
				// minus 10 are still unfetched.
				if (GetRecordUtil.newerNum > 10) {
					GetRecordUtil.init = true;
				}
				JSONArray jaData = jo.getJSONArray("data");
				if (jaData != null) {
					int lastDay = -1;
					int lastMonth = -1;
					int lastYear = -1;
					for (int i = 0, length = jaData.length(); i < length; i++) {
						JSONObject recordData = jaData.getJSONObject(i);
						if (recordData != null) {
							long toFormatTime = recordData.getLong("time");
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(toFormatTime);
							int month = cal.get(Calendar.MONTH) + 1;
							int day = cal.get(Calendar.DAY_OF_MONTH);
							int year = cal.get(Calendar.YEAR);
							String id = recordData.getString("id");
							String status = recordData.getString("status");
							String url = recordData.getString("url");
							String url_scale = recordData.getString("url_scale");
							// The first entry and each change of calendar day show their time;
							// later entries on the same day are marked hideTime.
							if (!(year == lastYear && month == lastMonth && day == lastDay)) {
								lastDay = day;
								lastMonth = month;
								lastYear = year;
								RecordData data = new RecordData();
								data.setId(id);
								data.setName(name);
								data.setTime(timeFormat(cal));
								data.setType(status);
								data.setUrl(url);
								data.setUrl_scale(url_scale);
								data.setOriginTime(toFormatTime);
								data.setDay(day);
								data.setMonth(month);
								data.setYear(year);
								data.setHideTime(false);
								GetRecordUtil.dataList.add(data);
							} else {
								RecordData data = new RecordData();
								data.setId(id);
								data.setName(name);
								data.setTime(timeFormat(cal));
								data.setType(status);
								data.setUrl(url);
								data.setUrl_scale(url_scale);
								data.setOriginTime(toFormatTime);
								data.setYear(year);
								data.setMonth(month);
								data.setDay(day);
								data.setHideTime(true);
								GetRecordUtil.dataList.add(data);
							}
							// The last array element is taken as the oldest fetched record, and it
							// becomes the key of the gap row.
							if (i == length - 1) {
								lastTime = toFormatTime;
							}
						}
					}
					// For a count of 23 this stores a gap of 13 keyed by the oldest fetched
					// timestamp.
					if (GetRecordUtil.newerNum > 10) {
						SQLiteDatabase db_writer = BabyInPalmApplication
								.getDbHelper().getWritableDatabase();
						db_writer
								.execSQL(
										"insert into record_history(type,num,time,per_id) values(?,?,?,?)",
										new String[] {
												type + "",
												(GetRecordUtil.newerNum - 10)
														+ "", lastTime + "",
												perId });
						db_writer.close();
					}
				}
			}
		} catch (JSONException e) {
			resultCode = 0;
			e.printStackTrace();
		}
		return resultCode;
	}

	public static int parseOldJson(String json, String perName) {
		int resultCode;
		try {
			JSONObject jo = new JSONObject(json);
			resultCode = jo.getInt("code");
			if (resultCode == 0) {
				GetRecordUtil.dataList.clear();
				JSONArray jaData = jo.getJSONArray("data");
				if (jaData != null) {
					int lastDay = -1;
					int lastMonth = -1;
					int lastYear = -1;
					for (int i = 0, length = jaData.length(); i < length; i++) {
						JSONObject recordData = jaData.getJSONObject(i);
						if (recordData != null) {
							long toFormatTime = recordData.getLong("time");
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(toFormatTime);
							int month = cal.get(Calendar.MONTH) + 1;
							int day = cal.get(Calendar.DAY_OF_MONTH);
							int year = cal.get(Calendar.YEAR);
							String id = recordData.getString("id");
							String status = "";
							// Numeric status 0 maps to the first fixed label and any other value
							// to the second, unlike parseNewJson, which stores the status string
							// as given.
							if (recordData.getInt("status") == 0) {
								status = "入园";
							} else {
								status = "出园";
							}
							// Older records use the picUrl and picScaleUrl keys rather than url
							// and url_scale.
							String url = recordData.getString("picUrl");
							String url_scale = recordData
									.getString("picScaleUrl");

							if (i == length - 1) {
								lastTime = toFormatTime;
							}
							if (!(year == lastYear && month == lastMonth && day == lastDay)) {
								lastDay = day;
								lastMonth = month;
								lastYear = year;
								RecordData data = new RecordData();
								data.setId(id);
								data.setName(perName);
								data.setTime(timeFormat(cal));
								data.setType(status);
								data.setUrl(url);
								data.setUrl_scale(url_scale);
								data.setOriginTime(toFormatTime);
								data.setMonth(month);
								data.setDay(day);
								data.setYear(year);
								data.setHideTime(false);
								GetRecordUtil.dataList.add(data);
							} else {
								RecordData data = new RecordData();
								data.setId(id);
								data.setName(perName);
								data.setTime(timeFormat(cal));
								data.setType(status);
								data.setUrl(url);
								data.setUrl_scale(url_scale);
								data.setOriginTime(toFormatTime);
								data.setMonth(month);
								data.setDay(day);
								data.setYear(year);
								data.setHideTime(true);
								GetRecordUtil.dataList.add(data);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			resultCode = 0;
			e.printStackTrace();
		}
		return resultCode;
	}
	/**
	 * Only type 0 is stored, and other types fall through without writing anything.
	 */
	private static void saveDb(int type, String stu_id) {
		SQLiteDatabase db_reader = BabyInPalmApplication.getDbHelper()
				.getReadableDatabase();
		SQLiteDatabase db_writer = BabyInPalmApplication.getDbHelper()
				.getWritableDatabase();
		switch (type) {
		case 0:
			for (int i = 0, length = GetRecordUtil.dataList.size(); i < length; i++) {
				RecordData recordData = GetRecordUtil.dataList.get(i);
				// Rows are matched by id, so records already cached are skipped and refetching the
				// same page adds no duplicates.
				Cursor cursor = db_reader.query("record_stu",
						new String[] { "id" }, "id=?",
						new String[] { recordData.getId() }, null, null, null);
				if (!cursor.moveToFirst()) {
					String postString = "insert into record_stu(id,status,time,stu_id,url,url_scale) values(?,?,?,?,?,?)";
					// The status label and the raw millisecond time are stored, so getDataFromDb
					// can rebuild the same fields later.
					db_writer.execSQL(postString,
							new Object[] { recordData.getId(),
									recordData.getType(),
									recordData.getOriginTime(), stu_id,
									recordData.getUrl(), recordData.getUrl_scale() });
				}
			}

			break;

		default:
			break;
		}
		db_reader.close();
		db_writer.close();
	}

	/**
	 * With clear false, day grouping continues from the current tail of dataList, so an appended
	 * row from the same day as the tail is marked hideTime.
	 */
	public static void getDataFromDb(int type, long time, boolean clear,
			String perId, String perName) {
		int lastMonth = -1;
		int lastDay = -1;
		int lastYear = -1;
		if (clear) {
			GetRecordUtil.dataList.clear();
		} else if (!GetRecordUtil.dataList.isEmpty()) {
			RecordData lastData = GetRecordUtil.dataList.get(GetRecordUtil.dataList.size() - 1);
			lastDay = lastData.getDay();
			lastMonth = lastData.getMonth();
			lastYear = lastData.getYear();
		}
		SQLiteDatabase db_reader = BabyInPalmApplication.getDbHelper()
				.getReadableDatabase();
		switch (type) {
		case 0:
			Cursor cursor = db_reader
					.rawQuery(
							"select  id,status,time,url,url_scale from record_stu where time<? and stu_id=? order by time desc limit 0,10",
							new String[] { time + "", perId });
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String status = cursor.getString(1);
				long timeT = cursor.getLong(2);
				String url = cursor.getString(3);
				String url_scale = cursor.getString(4);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(timeT);
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int year = cal.get(Calendar.YEAR);
				if (year == lastYear && month == lastMonth && day == lastDay) {
					RecordData data = new RecordData();
					data.setId(id);
					data.setType(status);
					data.setName(perName);
					data.setUrl(url);
					data.setUrl_scale(url_scale);
					data.setTime(timeFormat(cal));
					data.setOriginTime(timeT);
					data.setYear(year);
					data.setMonth(month);
					data.setDay(day);
					data.setHideTime(true);
					GetRecordUtil.dataList.add(data);
				} else {
					lastDay = day;
					lastMonth = month;
					lastYear = year;
					RecordData data = new RecordData();
					data.setId(id);
					data.setType(status);
					data.setName(perName);
					data.setUrl(url);
					data.setUrl_scale(url_scale);
					data.setTime(timeFormat(cal));
					data.setOriginTime(timeT);
					data.setYear(year);
					data.setMonth(month);
					data.setDay(day);
					data.setHideTime(false);
					GetRecordUtil.dataList.add(data);
				}
			}

			break;
		}
		db_reader.close();
	}

	/**
	 * Formats the calendar's own time zone fields as zero-padded 24-hour HH:mm:ss, for example
	 * 9:05:07 becomes "09:05:07".
	 */
	private static String timeFormat(Calendar calendar) {
		StringBuffer sb = new StringBuffer();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < 10) {
			sb.append(0);
		}
		sb.append(hour);
		sb.append(":");
		int minutes = calendar.get(Calendar.MINUTE);
		if (minutes < 10) {
			sb.append(0);
		}
		sb.append(minutes);
		sb.append(":");
		int seconds = calendar.get(Calendar.SECOND);
		if (seconds < 10) {
			sb.append(0);
		}
		sb.append(seconds);
		return sb.toString();
	}
}
