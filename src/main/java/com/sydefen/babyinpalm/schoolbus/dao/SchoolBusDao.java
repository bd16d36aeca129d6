/*
 * Loads school-bus data from the server and keeps the parsed results in static fields that screens
 * read directly. Each request is a POST through OkHttp3Manager, carrying the token and a sign: the
 * MD5 of the request path plus "?token=" and the token. getBusInfo refills busInfos.
 * getBusPosition collects position points and splits them around a clock time of the current day
 * into morningPositions and afternoonPositions. A call with ref 0 must come first, because it
 * creates those lists and the date format that getSplit needs.
 */
package com.sydefen.babyinpalm.schoolbus.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.schoolbus.entity.BusInfo;
import com.sydefen.babyinpalm.schoolbus.entity.BusPosition;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolBusDao {

    private static final String TAG = "SchoolBusDao";

    /**
     * Null until the first getBusInfo call. After that the same instance is cleared and refilled,
     * and BusListAdapter reads it directly.
     */
    public static List<BusInfo> busInfos;
	/**
	 * Points whose uptime is at or before today's split time. Created on the first getBusPosition
	 * call with ref 0.
	 */
	public static List<BusPosition> morningPositions;
    public static List<BusPosition> afternoonPositions;
	public static SimpleDateFormat sdf;
	/**
	 * Set from the latest position response: true when its data array was non-empty. It is left
	 * unchanged when the code is not 0.
	 */
	public static boolean hasdata = false;


	public static int getBusInfo() throws IOException, JSONException {

		String mUrl = "http://203.0.113.1/yunschool/app/bus/get";

		Map<String, String> params = new HashMap<>();
		// The host prefix is cut from the URL before hashing. With token abc, the hashed text is
		// "/app/bus/get?token=abc".
		params.put("sign", getMD5.MD5Format(mUrl.replaceAll("http://203.0.113.1/yunschool","") + "?token=" + BabyInPalmApplication.getToken()));
		params.put("token", BabyInPalmApplication.getToken());
		String json = OkHttp3Manager.getManager().postString(mUrl, params);

		// busInfos is always cleared first, but it is refilled only when success is true and code
		// is 0.
		return getBusInfo(json);
	}

	public static int getBusPosition(String bus_id, String start_time, int ref, String splitTime) throws IOException, JSONException, ParseException {

		// ref 0 starts a new query: it creates the lists and sdf on first use, or else empties
		// both lists. Any other ref adds to the current lists, so a ref 0 call must have created
		// them already.
		if (ref == 0) {

			if (afternoonPositions == null) {

				morningPositions = new ArrayList<>();
				afternoonPositions = new ArrayList<>();
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			} else {
				morningPositions.clear();
				afternoonPositions.clear();
			}
		}
	    
		String mUrl = "http://203.0.113.1/yunschool/app/bus/getPosition";

		Map<String, String> params = new HashMap<>();
		params.put("sign", getMD5.MD5Format(mUrl.replaceAll("http://203.0.113.1/yunschool","") + "?token=" + BabyInPalmApplication.getToken()));
		params.put("token", BabyInPalmApplication.getToken());
		params.put("bus_id", bus_id);
		params.put("time", start_time);
		params.put("ref", ref+"");

		String json = OkHttp3Manager.getManager().postString(mUrl, params);

		return getBusPosition(json, splitTime);
	}

	private static int getBusPosition(String json, String splitTime) throws JSONException, ParseException {

	    JSONObject object = new JSONObject(json);
	    JSONArray array;
	    JSONObject jsonObject;
	    int code = object.getInt("code");

	    // Today's date at splitTime, in epoch milliseconds. For example, "12:00" gives today's
	    // noon in local time.
	    long split = getSplit(splitTime);

		boolean haschange = false;

		// Before new points are added, afternoon points with an uptime earlier than split move to
		// the morning list. This undoes the move made at the end of an earlier call, which may
		// have put every point into the afternoon list.
		for (BusPosition busPosition: afternoonPositions) {

			long time = Long.valueOf(busPosition.getUptime());

			if (time < split) {
				haschange = true;
				morningPositions.add(busPosition);
			}
		}

		if (haschange) {
			// Removes the moved points so that none remains in both lists.
			afternoonPositions.removeAll(morningPositions);
		}

	    if (0 == code) {
	    	
	    	array = object.getJSONArray("data");
			if (array.length() == 0) {

				hasdata = false;
			} else {
				hasdata = true;
			}
	    	for (int i = 0; i < array.length(); i++) {
	    		
	    		jsonObject = array.getJSONObject(i);
	    		String id = jsonObject.getString("id");
	    		String busId = jsonObject.getString("busId");
	    		long uptime = jsonObject.getLong("uptime");
	    		String coordinate = jsonObject.getString("coordinate");

	    		BusPosition onePosition = new BusPosition();
	    		onePosition.setBusId(busId);
	    		onePosition.setCoordinate(coordinate);
	    		onePosition.setId(id);
	    		onePosition.setUptime(uptime+"");

				// A point exactly at split goes to the morning list.
				if (uptime > split) {

					afternoonPositions.add(onePosition);
				} else {

					morningPositions.add(onePosition);
				}
	    	}
	    }

		// When every point falls at or before split, all are shown as afternoon points and the
		// morning list is emptied. For example, 3 morning and 0 afternoon points become 0 and 3.
		if (afternoonPositions.size() == 0 && morningPositions.size() != 0) {

			afternoonPositions.addAll(morningPositions);
			morningPositions.clear();
		}

	    return code;
	}

	private static long getSplit(String splitTime) throws ParseException {

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1. Month and day are not zero-padded, which
		// SimpleDateFormat's MM and dd fields still parse when reading.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);

		String sTime = year + "-" +month+"-"+day+" "+splitTime;
		// sdf exists only after a getBusPosition call with ref 0, so calling this earlier fails.
		return sdf.parse(sTime).getTime();
	}

	private static int getBusInfo(String json) throws JSONException {
		
		BusInfo busInfo;
		String id;
		String name;
		String teacher_name;
		String route;
		String phone;
		String license_plate;
		JSONObject object;
		JSONArray data;
        JSONObject busJson;

		// The same list instance is reused so that adapters already holding it see the new
		// entries.
		if (busInfos == null) {
			busInfos = new ArrayList<>();
		} else {
			busInfos.clear();
		}

		LogUtil.d(TAG, json);
		object = new JSONObject(json);
		
		boolean success = object.getBoolean("success");
		
		if (success) {
			
			int code = object.getInt("code");
			
			if (code == 0) {
				
		        data = object.getJSONArray("data");
				
				for (int i = 0; i < data.length(); i++) {
					
					busInfo = new BusInfo();
					
					busJson = data.getJSONObject(i);
					
					id = busJson.getString("id");
					busInfo.setId(id);
					name = busJson.getString("name");
					busInfo.setName(name);
					teacher_name = busJson.getString("teacher_name");
					busInfo.setTeacher_name(teacher_name);
					
					String bus_ms_time = busJson.getString("start_time");
					String bus_me_time = busJson.getString("end_time");
					String bus_as_time = busJson.getString("mstart_time");
					String bus_ae_time = busJson.getString("mend_time");
					
					// replaceFirst removes only the first ":00". So "07:30:00" becomes "07:30",
					// and "08:00:00" becomes "08:00".
					busInfo.setMs_time(bus_ms_time.replaceFirst(":00", ""));
					busInfo.setMe_time(bus_me_time.replaceFirst(":00", ""));
					busInfo.setAs_time(bus_as_time.replaceFirst(":00", ""));
					busInfo.setAe_time(bus_ae_time.replaceFirst(":00", ""));
					
					String route_visible = busJson.getString("route_visible");
					// The route text is kept only when route_visible is "1"; otherwise an empty
					// route is stored.
					if (route_visible.equals("1")) {
						
						route = busJson.getString("route");
						busInfo.setRoute(route);					
					} else {
						busInfo.setRoute("");
					}
					
					phone = busJson.getString("teacher_phone");
					busInfo.setPhone(phone);
					license_plate = busJson.getString("license_plate");
					busInfo.setNumber(license_plate);
					
					busInfos.add(busInfo);
				}
			}			
		}
		
		// Returns the code even when success is false. getInt throws a JSONException if "code" is
		// missing.
		return object.getInt("code");
	}
}
