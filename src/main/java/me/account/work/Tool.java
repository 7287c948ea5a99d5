/*
 * Collects static helpers for the current date and time, relative time labels, key-value and JSON
 * parsing, hashing, and saving and loading a name and a password through DFILE. Each time method
 * builds a Time for "GMT+8", sets it to now and adds 8 to the hour; past midnight the hour wraps
 * and the day moves forward, rolling into the next month and year through getDays. getTimeS writes
 * the yyyyMMddHHmmss form that setTimes reads, and getTimeDet writes the yyyy-MM-dd HH:mm:ss form
 * that setTime reads.
 */
package me.account.work;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Tool{
	/**
	 * Return imei device ID.
	 **/
	public String getIMEI(Context ctx){
		TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);   
		return tm.getDeviceId();
	}
	/**  
	 * get Year
	 * @return Year
	 */
	public static int getYear(){
		Time time =new Time("GMT+8");
		time.setToNow();
		return time.year;
	}
	/**  
	 * get Month
	 * @return Month
	 */
	public static int getMonth(){
		Time time =new Time("GMT+8");
		time.setToNow();
		// Time counts months from 0, so 1 is added to give 1 to 12.
		return time.month+1;
	}
	/**  
	 * @return Hour
	 */
	public static String Hour(){
		Time time =new Time("GMT+8");
		time.setToNow();
		String tt="";
		// The 8-hour shift wraps past midnight, so 18 becomes 26 and then 2; only the hour is
		// returned, so no date changes here.
		int hour=time.hour+8;
		if(hour>=24){
			hour=hour-24;
		}
		// Pads to two digits, so 7 gives "07".
		if (hour<10){
			tt = "0"+hour;
		}else{
			tt = ""+hour;
		}
		return tt;
	}

	/**  
	 * @return Minute
	 */
	public static String Minute(){
		Time time =new Time("GMT+8");
		time.setToNow();
		String tt="";
		int minute=time.minute;
		if (minute<10){
			tt = "0"+minute;
		}else{
			tt = ""+minute;
		}
		return tt;
	}
	/**  
	 * @return sec
	 */
	public static String Sec(){
		Time time =new Time("GMT+8");
		time.setToNow();
		String tt="";
		int sec=time.second;
		if (sec<10){
			tt = "0"+sec;
		}else{
			tt = ""+sec;
		}
		return tt;
	}
	/**  
	 * @return Date as yyyy-MM-dd
	 */
	public static String getTime() {
		Time time =new Time("GMT+8");
		time.setToNow();
		String tt="";
		String tm="";

		int year=time.year;
		int month=time.month+1;
		int day=time.monthDay;
		int hour=time.hour+8;
		// Crossing midnight moves to the next day: hour 20 on 31 December becomes hour 4, day 32
		// exceeds getDays, and month 13 wraps to January of the next year.
		if(hour>=24){
			hour=hour-24;
			day=day+1;
			if(day>getDays(year,month)){day=1;month++;if(month>12){month=1;year++;}}
		}
		tt=""+month;
		tm=""+day;
		if (month<10){
			tt="0"+month;
		}
		if (day<10){
			tm="0"+day;
		}
		// For 5 March 2024 this gives "2024-03-05".
		return year+"-"+tt+"-"+tm;
	}

	/**  
	 * @return Date and time as yyyy-MM-dd HH:mm:ss
	 */
	public static String getTimeDet() {
		Time time =new Time("GMT+8");
		time.setToNow();
		String tt="";
		String tm="";
		String mins="";
		String hours="";
		String secs="";

		int year=time.year ;
		int month=time.month+1;
		int day = time.monthDay;
		int minute=time.minute;
		int hour=time.hour+8;
		int	sec= time.second;
		
		if(hour>=24){
			hour=hour-24;
			day=day+1;
			if(day>getDays(year,month)){day=1;month++;if(month>12){month=1;year++;}}
		}
		tt=""+month;
		tm=""+day;
		mins=""+minute;
		hours=""+hour;
		secs=""+sec;
		
		if (month<10){
			tt="0"+month;
		}
		if (day<10){
			tm="0"+day;
		}
		if (minute<10){
			mins="0"+minute;
		}
		if (hour<10){
			hours="0"+hour;
		}
		if (sec<10){
			secs="0"+sec;
		}
		// Every field is padded to two digits, so a four-digit year always gives 19 characters,
		// such as "2024-03-05 09:07:02".
		return year+"-"+tt+"-"+tm+" "+hours+":"+mins+":"+secs;
	}
	/**
	 * @param last number of days before today, may reach back into earlier months and years
	 * @return Date
	 */
	public static String getDay(int last) {
		Time time =new Time("GMT+8");
		time.setToNow();
		String tt="";
		String tm="";
		int year=time.year ;
		int month=time.month+1;
		int day = time.monthDay;
		int hour=time.hour+8;
		if(hour>=24){
			hour=hour-24;
			day=day+1;
			if(day>getDays(year,month)){day=1;month++;if(month>12){month=1;year++;}}
		}
		day=day-last;
		// Borrows whole months until the day is positive: on 3 March 2024 with last 5 the day is
		// -2, the month steps back to February, getDays gives 29, and the result is "2024-02-27".
		while(day<=0){
			month--;
			if(month==0){month=12;year--;}
			int days=getDays(year,month);
			day+=days;
		}
		tt=""+month;
		tm=""+day;	
		
		if (month<10){
			tt="0"+month;
		}
		if (day<10){
			tm="0"+day;
		}
		return year+"-"+tt+"-"+tm;
	}

	/**
	 * @param last number of days subtracted from today's day of month
	 * @return Date
	 */
	public static String getLastDay(int last) {
		Time time =new Time("GMT+8");
		time.setToNow();
		String tt="";
		String tm="";
		
		int year=time.year ;
		int month=time.month+1;
		int day = time.monthDay;
		int hour=time.hour+8;
		if(hour>=24){
			hour=hour-24;
			day=day+1;
			if(day>getDays(year,month)){day=1;month++;if(month>12){month=1;year++;}}
		}
		// The month and year never change here, so the result is a real date only when last is
		// smaller than the day of the month.
		day=day-last;
		tt=""+month;
		tm=""+day;	
		if (month<10){
			tt="0"+month;
		}
		if (day<10){
			tm="0"+day;
		}
		return year+"-"+tt+"-"+tm;
	}
	/**
	 * @return number of days in the given month
	 */
	public static int getDays(int year, int month) {
		// Starts at 30, which stays for months 4, 6, 9 and 11 and for any value outside 1 to 12.
		int day=30 ;
		switch (month){
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day= 31;
				break;
			case 2:
				// Any year divisible by 4 is taken as a leap year here.
				if(year%4==0){
					day=29;
					break;
				}else{
					day=28;
					break;}
			default:
				break;}
		return day;
	}

	/**
	 * Formats a yyyyMMddHHmmss time relative to today.
	 */
	public static String setTimes(String tm){
		Time time =new Time("GMT+8");
		time.setToNow();

		int year=time.year ;
		int month=time.month+1;
		int day = time.monthDay;

		int hour=time.hour+8;
		String tms="";
		if(hour>=24){
			hour=hour-24;
			day=day+1;
			if(day>getDays(year,month)){day=1;month++;if(month>12){month=1;year++;}}
		}
		// tm needs at least 12 characters, read by position as yyyy MM dd HH mm; seconds play no
		// part in the label.
		String yror=tm.substring(0, 4);
		String mons=tm.substring(4, 6);
		String days=tm.substring(6, 8);
		String hours=tm.substring(8, 10);
		String mins=tm.substring(10, 12);
		tms=yror+"-"+mons+"-"+days+" "+hours+":"+mins;

		int mon=Integer.parseInt(mons);
		int dy=Integer.parseInt(days);

		// Relative labels apply only when the month equals the current month, and the year is not
		// compared. The same day gives "HH:mm", one day back prefixes the word for yesterday, two
		// days back the word for the day before yesterday, and older days keep "MM-dd HH:mm". For
		// example "20240305143000" on 6 March gives "昨天 14:30".
		if(mon==month){
			if(day<dy){
				tms=tm.substring(10, tm.length());
			}else{
				switch (day-dy){
					case 0:
						tms=hours+":"+mins;
						break;
					case 1:
						tms="昨天 "+hours+":"+mins;
						break;
					case 2:
						tms="前天 "+hours+":"+mins;
						break;
					default:
						tms=mons+"-"+days+" "+hours+":"+mins;
						break;
				}
			}
		}
		// Removing "year-" strips the current year from the full form, so "2024-01-20 08:15"
		// becomes "01-20 08:15" during 2024.
		return tms.replace(year+"-", "");
	}

	/**
	 * Formats a yyyy-MM-dd HH:mm:ss time relative to today.
	 */
	public static String setTime(String tm){
		Time time =new Time("GMT+8");
		time.setToNow();

		int year=time.year ;
		int month=time.month+1;
		int day = time.monthDay;

		int hour=time.hour+8;
		String tms="";
		if(hour>=24){
			hour=hour-24;
			day=day+1;
			if(day>getDays(year,month)){day=1;month++;if(month>12){month=1;year++;}}
		}
		// Starts from the input unchanged, so a date outside the current month keeps its seconds.
		tms=tm;
		// Month and day are found between the two dashes and the first space after them, so tm
		// needs the yyyy-MM-dd HH:mm:ss shape.
		int firstDash=tm.indexOf("-");
		int secondDash=tm.indexOf("-", firstDash+1);
		String mons=tm.substring(firstDash+1, secondDash);
		int space=tm.indexOf(" ", secondDash+1);
		String days=tm.substring(secondDash+1, space);

		int mon=Integer.parseInt(mons);
		int dy=Integer.parseInt(days);

		if(mon==month){
			if(day<dy){
				tms=tm.substring(10, tm.length());
			}else{
				// For "2024-03-05 14:30:00", index 10 is the space and length-3 drops ":00", so
				// the same day gives " 14:30" with its leading space, and the default gives
				// "2024-03-05 14:30" before the year is stripped.
				switch (day-dy){
					case 0:
						tms=tm.substring(10, tm.length()-3);
						break;
					case 1:
						tms="昨天"+tm.substring(10, tm.length()-3);
						break;
					case 2:
						tms="前天"+tm.substring(10, tm.length()-3);
						break;
					default:
						tms=tm.substring(0, tm.length()-3);
						break;
				}
			}
		}
		return tms.replace(year+"-", "");
	}

	/**
	 * @return Date and time as yyyyMMddHHmmss
	 */
	public static String getTimeS() {
		Time time =new Time("GMT+8");
		time.setToNow();
		String tt="";
		String tm="";
		String mins="";
		String hours="";
		String secs="";

		int year=time.year ;
		int month=time.month+1;
		int day = time.monthDay;
		int minute=time.minute;
		int hour=time.hour+8;
		int	sec= time.second;

		if(hour>=24){
			hour=hour-24;
			day=day+1;
			if(day>getDays(year,month)){day=1;month++;if(month>12){month=1;year++;}}
		}
		tt=""+month;
		tm=""+day;
		mins=""+minute;
		hours=""+hour;
		secs=""+sec;

		if (month<10){
			tt="0"+month;
		}
		if (day<10){
			tm="0"+day;
		}
		if (minute<10){
			mins="0"+minute;
		}
		if (hour<10){
			hours="0"+hour;
		}
		if (sec<10){
			secs="0"+sec;
		}
		// The same padded fields as getTimeDet without separators, such as "20240305090702", which
		// is the shape setTimes parses.
		return year+tt+tm+hours+mins+secs;
	}

	public int dip2px(Context context, float dpValue){
		float scale=context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int)(dpValue*scale+0.5f);
	}

	/**
	 * Parses "key=value;key=value" pairs.
	 */
	public static ContentValues getConVe(String xml){
		ContentValues cnv=new ContentValues();
		// Null or empty input gives an empty ContentValues.
		if(xml!=null&&!xml.equals("")){
			String[] cv=xml.split(";");
			for(int i=0;i<cv.length;i++){
				// Splitting at the first "=" only keeps later ones in the value, and a pair with
				// no "=" maps to "": "a=1;b=x=y;c" gives a to 1, b to x=y and c to "".
				String[] mcv=cv[i].split("=", 2);
				cnv.put(mcv[0], mcv.length>1?mcv[1]:"");
			}
			return cnv;
		}
		return cnv;
	}

	public static String deal(String json){
		JSONTokener jtoke=new JSONTokener(json);
		String tt="";
		try{
			// Returns the phoneNum string from a JSON object, or "" when parsing or the lookup
			// throws JSONException.
			tt=((JSONObject)jtoke.nextValue()).getString("phoneNum");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tt;
	}

	/**
	 * Writes through DFILE under the fixed name phone.ac, which getName reads back; savePass and
	 * getPass do the same with pass.ac.
	 */
	public static void saveName(String name){
		DFILE df=new DFILE();
		df.write("phone.ac", name);
	}

	public static void savePass(String pass){
		DFILE df=new DFILE();
		df.write("pass.ac", pass);
	}

	public static String getName(){
		return new DFILE().load("phone.ac");
	}

	public static String getPass(){
		return new DFILE().load("pass.ac");
	}

	public static String md5s(String string){
		byte[] hash;
		try{
			// Hashes the GBK bytes of the string, so non-ASCII text only matches hashes made from
			// the same encoding.
			hash=MessageDigest.getInstance("MD5").digest(string.getBytes("GBK"));
		}catch(NoSuchAlgorithmException e){
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex=new StringBuilder(hash.length*2);
		for(byte b:hash){
			// Each byte becomes two lowercase hex digits, with a zero added below 16, so the
			// result is always 32 characters.
			if((b&0xff)<16){
				hex.append("0");
			}
			hex.append(Integer.toHexString(b&0xff));
		}
		return hex.toString();
	}

	public static String md5(String inputStr) throws NoSuchAlgorithmException{
		String md5Str=inputStr;
		// A null input is returned as null, and other input is hashed in the platform default
		// charset.
		if(inputStr!=null){
			MessageDigest md=MessageDigest.getInstance("MD5");
			md.update(inputStr.getBytes());
			// BigInteger drops leading zero digits and only one zero is restored to make the
			// length even, so a digest that starts with zero bytes gives fewer than 32 characters.
			md5Str=new BigInteger(1, md.digest()).toString(16);
			if(md5Str.length()%2!=0){
				md5Str="0"+md5Str;
			}
		}
		return md5Str;
	}
}
