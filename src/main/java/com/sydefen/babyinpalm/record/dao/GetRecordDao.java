/*
 * Keeps a person's record list in the shared static dataList and fills it from the server or from
 * the local SQLite cache. getNewData fetches the latest page, and getOldData fetches older pages
 * as the user scrolls. Each server parse rebuilds dataList; saveDb then copies it into record_stu,
 * and getDataFromDb reads cached rows back. The record_history table stores gaps: the number of
 * older server items not yet cached after a given timestamp. getOldData uses that count to choose
 * between server and database, and the static lastTime carries the oldest fetched time from
 * parseOldJson back to it.
 */
package com.sydefen.babyinpalm.record.dao;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordDao {
	/**
	 * Shared result list that every parse and database read writes into, so callers read it right
	 * after a call returns. Each record sets hideTime when it falls on the same calendar day as
	 * the record before it.
	 */
	public static List<RecordData> dataList=new ArrayList<RecordData>();
	/**
	 * Set by parseOldJson to the time of the last item in the server array; getOldData passes it
	 * on as the next boundary.
	 */
	private static long lastTime=-1;
	public static boolean init=false;
	/**
	 * Item count from the last parseNewJson call, reset to 0 at its start.
	 */
	public static int newerNum=0;

	/**
	 * Requests the newest page (ref 0, count 10) before or at time for perId. It returns the
	 * server code and caches the parsed records when that code is 0.
	 */
	public static int getNewData(String url,long time, int type,String perName,String perId) throws  JSONException, IOException{
		Map<String,String> params=new HashMap<String,String>();
		// The sign is the MD5 of the url with its base prefix removed, followed by "?token=" and
		// the token. getOldData builds it the same way.
		params.put("sign", getMD5.MD5Format(url.replaceAll("http://203.0.113.1/yunschool","")+"?token="+BabyInPalmApplication.getToken()));
		params.put("token",BabyInPalmApplication.getToken());
		params.put("ref", "0");
		params.put("time", time+"");
		params.put("count", "10");
		params.put("person_id",perId);
		InputStream inputStream= OkHttp3Manager.getManager().postInputSream(url, params);
		BufferedReader in = new BufferedReader( new InputStreamReader(inputStream,"UTF-8"));
		StringBuffer resultBuffer = new StringBuffer();  
        String tempLine;  
        // Each line is preceded by "\r\n", which the JSON parser treats as whitespace.
        while ((tempLine = in.readLine()) != null) {  
            resultBuffer.append("\r\n");  
            resultBuffer.append(tempLine);  
        }  
		int code=parseNewJson(resultBuffer.toString(),type,perName,perId);
		//保存到本地数据库
		if(code==0){
			saveDb(type,perId);
		}
		return code;

	}


	/**
	 * Loads the page older than time. The init parameter is not read here. With no history row for
	 * time it reads up to 10 cached rows first and goes to the server only if fewer than 10 come
	 * back. With a history row of oldNum it fetches min(oldNum, 10) from the server. Example:
	 * oldNum 25 gives a fetch of 10 and a new gap of 15 recorded at lastTime.
	 */
	public static int getOldData(String url, long time, int type,boolean init,String perId,String perName) throws IOException{
		boolean dataFromServerSign=false;
		int countFromServer=0;
		int code=0;
		// A value above 0 means the server still has that many items older than time that were
		// never cached.
		int oldNum=checkOldCountFromHistoryByTime(time,type,perId);	//历史数据的条数
		//读取数据库里第一个随时间戳  判断数据条数是否大于或等于刷新条数
		if(oldNum==0){
			getDataFromDb(type, time,true,perId,perName);
			if(dataList.isEmpty()){
				dataFromServerSign=true;	//从服务器拉
				countFromServer=10;
			}else if(dataList.size()<10){
				dataFromServerSign=true;	//从服务器拉
				countFromServer=10;
			}else {
				dataFromServerSign=false;	//读取数据库
			}
		}else{
			//从服务器读取数据
			dataFromServerSign=true;
			if(oldNum>10){
				countFromServer=10;
			}else{
				countFromServer=oldNum;
			}
		}

		// parseOldJson clears dataList, so any cached rows read above are replaced by the server
		// page.
		if(dataFromServerSign){
			Map<String,String> params=new HashMap<String,String>();
			params.put("sign",getMD5.MD5Format(url.replaceAll("http://203.0.113.1/yunschool","")+"?token="+BabyInPalmApplication.getToken()));
			params.put("token",BabyInPalmApplication.getToken());
			params.put("ref","1");
			params.put("time",time+"");
			params.put("count",countFromServer+"");
			params.put("person_id",perId);
			String jsonStr = OkHttp3Manager.getManager().postString(url, params);
			code=parseOldJson(jsonStr,perName);
			if(code==0){
				saveDb(type,perId);
			}

			//判断是否要更新本地记录
			if(oldNum>countFromServer){
				updateHistory(type, oldNum-countFromServer,lastTime,time,perId);//lastTime为从服务器拉数据的最后一项
			}else{
				// The gap is fully covered. Example: oldNum 4 fetches 4, deletes the row, then
				// appends up to 10 cached rows older than lastTime without clearing dataList. When
				// oldNum was 0 and countFromServer is 10, neither branch runs.
				if(oldNum==countFromServer){
					deleteHistory(type, time);
				}
				if (countFromServer<10){
					getDataFromDb(type, lastTime,false,perId,perName);    //前面的已经从数据库读取出来 这里计算出差缺的条数  //上次读取的最后一项之前读取10条（如果数据库有的话）
				}
			}
		}
		return code;

	}


	/**
	 * Matches rows by type and time only, with no per_id condition.
	 */
	private static void deleteHistory(int type, long time) {
		SQLiteDatabase db_writer=BabyInPalmApplication.getDbHelper().getWritableDatabase();
		db_writer.execSQL("delete from record_history where type=? and time=?",new Object[]{type,time});
		db_writer.close();

	}

	/**
	 * Replaces the gap row at oldLastTime with one holding num at lastTime, in that order.
	 */
	private static void updateHistory(int type, int num,long lastTime,long oldLastTime,String perId) {
		SQLiteDatabase db_writer=BabyInPalmApplication.getDbHelper().getWritableDatabase();
		db_writer.execSQL("delete from record_history where type=? and time=?",new Object[]{type,oldLastTime});
		db_writer.execSQL("insert into record_history(type,num,time,per_id) values(?,?,?,?)",new Object[]{type,num,lastTime,perId});
		db_writer.close();
	}


	/**
	 * Returns 0 when no row matches, and getOldData reads that as "no gap".
	 */
	private static int checkOldCountFromHistoryByTime(long time, int type,String perId) {
		int num=0;
		SQLiteDatabase db_reader=BabyInPalmApplication.getDbHelper().getReadableDatabase();
		Cursor cursor=db_reader.rawQuery("select num from record_history where time=? and type=? and " +
				"per_id=?", new String[]{time+"",type+"",perId});
		if(cursor.moveToFirst()){
			num=cursor.getInt(0);
		}
		db_reader.close();
		return num;
	}


	/**
	 * Rebuilds dataList from a newest-first response. It returns the server code, or 0 if the text
	 * fails to parse before the code is read, the same value as success. When more than 10 items
	 * arrive, it writes a history row: for example, 14 items give num 4 at the 14th item's time.
	 */
	public static int parseNewJson(String result,int type,String name,String perId){
		init=false;
		newerNum=0;
		int code=0;
		try {
			JSONObject object=new JSONObject(result);
			code=object.getInt("code");
			if(code==0){
				//初始化
				dataList.clear();
				// This local variable holds the last item's time for the history row; the static
				// lastTime is not changed here.
				long lastTime=-1;
				JSONArray dataArray=object.getJSONArray("data");	//数据集合
				if(dataArray!=null){		//是对集合的判空
					// -1 never matches a real date, so the first record always shows its time.
					int lastDay=-1;
					int lastMonth=-1;
					int lastYear=-1;
					for(int i=0;i<dataArray.length();i++){
						JSONObject dataObj=dataArray.getJSONObject(i);
						if(dataObj!=null){
							long time=dataObj.getLong("time");
							//获取时间戳的年月日
							Calendar calendar=Calendar.getInstance();
							calendar.setTimeInMillis(time);
							int month=calendar.get(Calendar.MONTH)+1;
							int day=calendar.get(Calendar.DAY_OF_MONTH);
							int year=calendar.get(Calendar.YEAR);
							String id=dataObj.getString("id");
							int  statusNum=dataObj.getInt("status");
							String status="";
							// Status 2 and any unlisted code fall to the default label.
							switch(statusNum){
							case 0:
								status="入园";
								break;
							case 1:
								status="出园";
								break;
							case 3:
								status="回校上车";
								break;
							case 4:
								status="回校下车";
								break;
							case 5:
								status="离校上车";
								break;
							case 6:
								status="离校下车";
								break;
							default:
								status="未知";
								break;
							}
							String url=dataObj.getString("picUrl");
							String url_scale=dataObj.getString("picScaleUrl");
							String temperature="";
							if(dataObj.has("temperature")){
								temperature=dataObj.getString("temperature");
								// Some responses send the text "null", so the degree sign is added
								// only to real values.
								if(!temperature.isEmpty() && !temperature.equals("null")) {
									temperature=temperature+"℃";
								}
							}
							String way="";
							// Codes not listed leave way as the empty string.
							if(dataObj.has("type")){
								int waycod=dataObj.getInt("type");
								if(waycod==0 || waycod==1){
									way="校园刷卡";
								}else if(waycod==10 || waycod==11 || waycod==12){
									way="手动签到";
								}else if(waycod==20){
									way="校车刷卡";
								}
							}

							//如果年月日和上一个数据相同，则隐藏时间
							if(year==lastYear && month==lastMonth && day==lastDay) {
								RecordData recordData =new RecordData();
								recordData.setId(id);
								recordData.setName(name);
								recordData.setTime(timeFormat(calendar));
								recordData.setType(status);
								recordData.setUrl(url);
								recordData.setWay(way);
								recordData.setTemperature(temperature);
								recordData.setUrl_scale(url_scale);
								recordData.setOriginTime(time);
								recordData.setDay(day);
								recordData.setMonth(month);
								recordData.setYear(year);
								recordData.setHideTime(true);
								dataList.add(recordData);
							}else{
								lastDay=day;
								lastMonth=month;
								lastYear=year;
								RecordData recordData =new RecordData();
								recordData.setId(id);
								recordData.setName(name);
								recordData.setTime(timeFormat(calendar));
								recordData.setType(status);
								recordData.setUrl(url);
								recordData.setWay(way);
								recordData.setUrl_scale(url_scale);
								recordData.setTemperature(temperature);
								recordData.setOriginTime(time);
								recordData.setYear(year);
								recordData.setMonth(month);
								recordData.setDay(day);
								recordData.setHideTime(false);
								dataList.add(recordData);
							}
							//保存最后一个项目的时间
							if(i==dataArray.length()-1){
								lastTime=time;
							}
						
					}
					
				}
					newerNum=dataList.size();
					if(newerNum>10){
					SQLiteDatabase db_writer=BabyInPalmApplication.getDbHelper().getWritableDatabase();
					int num=newerNum-10;
					db_writer.execSQL("insert into record_history(type,num,time,per_id) values(?,?,?,?)",
                        new String[]{type+"",num+"",lastTime+"",perId});
					db_writer.close();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	//解析上部拉历史数据
	public static int parseOldJson(String result,String perName){
		int code=0;
		try {
			JSONObject object=new JSONObject(result);
			code=object.getInt("code");
			if(code==0){
				//初始化
				dataList.clear();
				JSONArray dataArray=object.getJSONArray("data");	//数据集合
				if(dataArray!=null){		//是对集合的判空
					int lastDay=-1;
					int lastMonth=-1;
					int lastYear=-1;
					for(int i=0;i<dataArray.length();i++){
						JSONObject dataObj=dataArray.getJSONObject(i);
						if(dataObj!=null){
							long time=dataObj.getLong("time");
							//获取时间戳的年月日
							Calendar calendar=Calendar.getInstance();
							calendar.setTimeInMillis(time);
							int month=calendar.get(Calendar.MONTH)+1;
							int day=calendar.get(Calendar.DAY_OF_MONTH);
							int year=calendar.get(Calendar.YEAR);
							String id=dataObj.getString("id");
							int  statusNum=dataObj.getInt("status");
							String status="";
							switch(statusNum){
							case 0:
								status="入园";
								break;
							case 1:
								status="出园";
								break;
							case 3:
								status="回校上车";
								break;
							case 4:
								status="回校下车";
								break;
							case 5:
								status="离校上车";
								break;
							case 6:
								status="离校下车";
								break;
							default:
								status="未知";
								break;
							}
							String url=dataObj.getString("picUrl");
							String url_scale=dataObj.getString("picScaleUrl");
							String temperature="";
							if(dataObj.has("temperature")){
								temperature=dataObj.getString("temperature");
								if(!temperature.isEmpty() && !temperature.equals("null")) {
									temperature=temperature+"℃";
								}
							}

							String way="";
							if(dataObj.has("type")){
								int waycod=dataObj.getInt("type");
								if(waycod==0 || waycod==1){
									way="校园刷卡";
								}else if(waycod==10 || waycod==11 || waycod==12){
									way="手动签到";
								}else if(waycod==20){
									way="校车刷卡";
								}
							}

							//保存最后一个项目的时间
							if(i==dataArray.length()-1){
								lastTime=time;
							}
							//如果年月日和上一个数据相同，则隐藏时间
							if(year==lastYear && month==lastMonth && day==lastDay) {
								RecordData recordData =new RecordData();
								recordData.setId(id);
								recordData.setName(perName);
								recordData.setTime(timeFormat(calendar));
								recordData.setType(status);
								recordData.setUrl(url);
								recordData.setUrl_scale(url_scale);
								recordData.setTemperature(temperature);
								recordData.setOriginTime(time);
								recordData.setWay(way);
								recordData.setMonth(month);
								recordData.setDay(day);
								recordData.setYear(year);
								recordData.setHideTime(true);
								dataList.add(recordData);
							}else{
								lastDay=day;
								lastMonth=month;
								lastYear=year;
								RecordData recordData =new RecordData();
								recordData.setId(id);
								recordData.setName(perName);
								recordData.setTime(timeFormat(calendar));
								recordData.setType(status);
								recordData.setUrl(url);
								recordData.setWay(way);
								recordData.setTemperature(temperature);
								recordData.setUrl_scale(url_scale);
								recordData.setOriginTime(time);
								recordData.setMonth(month);
								recordData.setDay(day);
								recordData.setYear(year);
								recordData.setHideTime(false);
								dataList.add(recordData);
							}
							
					}
					
				}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Inserts each dataList record into record_stu unless its id is already present, so records
	 * that are already cached are skipped. Only type 0 is stored; other types write nothing.
	 */
	private static void saveDb(int type,String stu_id){
		SQLiteDatabase db_reader=BabyInPalmApplication.getDbHelper().getReadableDatabase();
		SQLiteDatabase db_writer=BabyInPalmApplication.getDbHelper().getWritableDatabase();
		switch(type){
		case 0:
			for(int i=0;i<dataList.size();i++){
				RecordData recordData=dataList.get(i);
				Cursor cursor=db_reader.query("record_stu", new String[]{"id"}, "id=?", new String[]{recordData.getId()}, null, null, null);
				if(!cursor.moveToFirst()){
					String sql="insert into record_stu(id,status,time,stu_id,url,url_scale,way,temperature) values(?,?,?,?,?,?,?,?)";
					db_writer.execSQL(sql, new Object[]{recordData.getId(),recordData.getType(),recordData.getOriginTime(),stu_id,
							recordData.getUrl(),recordData.getUrl_scale(),recordData.getWay(),recordData.getTemperature()});
				}
			}
			break;
		}
		db_reader.close();
		db_writer.close();

	}
	
	/**
	 * Reads up to 10 cached rows for perId strictly older than time, newest first. With clear
	 * false, the rows are appended, and day grouping continues from the last record already in
	 * dataList. A cached row on the same day as the server page's last item therefore stays
	 * hidden. Only type 0 reads anything.
	 */
	public static void getDataFromDb(int type,long time,boolean clear,String perId,String perName){

		int lastDay=-1;
		int lastMonth=-1;
		int lastYear=-1;
		if(clear){
			dataList.clear();
		}else if(!dataList.isEmpty()){
			RecordData recordData=dataList.get(dataList.size()-1);
			lastDay=recordData.getDay();
			lastMonth=recordData.getMonth();
			lastYear=recordData.getYear();
		}
		SQLiteDatabase db_reader=BabyInPalmApplication.getDbHelper().getReadableDatabase();
		switch(type){
		case 0:
			Cursor cursor=db_reader.rawQuery("select  id,status,time,url,url_scale,way,temperature from" +
					" record_stu where time<? and stu_id=? order by time desc limit 0,10", new String[]{time+"",perId});
			while(cursor.moveToNext()){
				String id=cursor.getString(0);
				String status=cursor.getString(1);
				long timeT=cursor.getLong(2);
				String url=cursor.getString(3);
				String url_scale=cursor.getString(4);
				String way=cursor.getString(5);
				String temperature=cursor.getString(6);

				Calendar calendar=Calendar.getInstance();
				calendar.setTimeInMillis(timeT);
				int month=calendar.get(Calendar.MONTH)+1;
				int day=calendar.get(Calendar.DAY_OF_MONTH);
				int year=calendar.get(Calendar.YEAR);
				//判断是否隐藏时间
				if(year==lastYear && month==lastMonth && day==lastDay) {
					RecordData recordData =new RecordData();
					recordData.setId(id);
					recordData.setType(status);
					recordData.setName(perName);
					recordData.setUrl(url);
					recordData.setWay(way);
					recordData.setTemperature(temperature);
					recordData.setUrl_scale(url_scale);
					recordData.setTime(timeFormat(calendar));
					recordData.setOriginTime(timeT);
					recordData.setYear(year);
					recordData.setMonth(month);
					recordData.setDay(day);
					recordData.setHideTime(true);
					dataList.add(recordData);
				}else{
					lastDay=day;
					lastMonth=month;
					lastYear=year;
					RecordData recordData =new RecordData();
					recordData.setId(id);
					recordData.setType(status);
					recordData.setName(perName);
					recordData.setUrl(url);
					recordData.setUrl_scale(url_scale);
					recordData.setTemperature(temperature);
					recordData.setWay(way);
					recordData.setTime(timeFormat(calendar));
					recordData.setOriginTime(timeT);
					recordData.setYear(year);
					recordData.setMonth(month);
					recordData.setDay(day);
					recordData.setHideTime(false);
					dataList.add(recordData);
				}
			}
			break;
		}
		db_reader.close();
	}
	
	/**
	 * Zero-pads to HH:mm:ss in 24-hour form, for example 9:05:07 becomes "09:05:07".
	 */
	private static String timeFormat(Calendar calendar){
		StringBuffer buffer=new StringBuffer();
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		if(hour<10){
			buffer.append(0);
		}
		buffer.append(hour);
		buffer.append(":");
		int minute=calendar.get(Calendar.MINUTE);
		if(minute<10){
			buffer.append(0);
		}buffer.append(minute);
		buffer.append(":");
		int second=calendar.get(Calendar.SECOND);
		if(second<10){
			buffer.append(0);
		}buffer.append(second);
		return buffer.toString();
	}
	
	/**
	 * The current local time as yyyy-MM-dd HH:mm.
	 */
	public static String FormateTime(){
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(new Date());
	}

}
