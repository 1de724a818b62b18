/*
 * Formats, parses and compares java.util.Date values, building a fresh Calendar in the default
 * time zone and locale for each call. Most methods treat a null date as the current moment; the
 * intize methods return 0 for null instead. Name tables map Calendar.MONTH values and Monday-first
 * weekday offsets to English text. The intize methods pack date and time fields into decimal
 * digits so that plain number comparison follows calendar order, which isDateBeforeDate and
 * isSameDate rely on. Parsing accepts only the exact YYYY-MM-DD shape and returns a fallback for
 * anything else.
 */
package com.syvito.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateHelper
{		
  // english stuff
  public final static String[] month_en = new String[]{
	  "January","February","March","April",
	  "May","June","July","August",
	  "September","October","November","December"
	};

  /**
   * Indexed directly by Calendar.MONTH, which is 0 for January; formatMonth3 and
   * formatDateAustralia read it this way.
   */
  public final static String[] month3_en = new String[]{
    "Jan","Feb","Mar","Apr",
    "May","Jun","Jul","Aug",
    "Sep","Oct","Nov","Dec"
  };
  
  /**
   * Index is (DAY_OF_WEEK - MONDAY + 7) % 7.
   */
  public final static String[] weekday3_en = new String[]{ // Monday first
    "Mon","Tue","Wed",
    "Thu","Fri",
    "Sat","Sun"
  };
  
  /**
   * Uses the same Monday-first indexing as weekday3_en, so index 0 is Monday and index 6 is
   * Sunday.
   */
  public final static String[] weekday_en = new String[]{ // Monday first
    "Monday","Tuesday","Wednesday",
    "Thursday","Friday",
    "Saturday","Sunday"
  };

	// -- FUNCTION: isoFormatDate

	/** formats a date into an ISO formatted string */
	static public String isoFormatDate(Date _date)
	{
		// get the date instance
		Calendar calendar = Calendar.getInstance();
	
		// if the date != null, set the calendar
		if(null != _date)
			calendar.setTime(_date);

		// return the value
		return DateHelper.formatDateField(calendar, Calendar.YEAR, 4) + "-" + DateHelper.formatDateField(calendar, Calendar.MONTH, 2, 1) + "-" + DateHelper.formatDateField(calendar, Calendar.DAY_OF_MONTH, 2);

	}
	
	// --- FUNCTION: isoFormatDatetime ---
	/** produces the date in ISO format */
	static public String isoFormatDatetime(Date _datetime){
	  Calendar calendar = Calendar.getInstance();
	  if(null != _datetime)
	    calendar.setTime(_datetime);
	  // All fields are zero padded and the hour runs 00 to 23; the time part is joined with
	  // dashes, giving the shape YYYY-MM-DDTHH-MM-SS.
	  return DateHelper.formatDateField(calendar, Calendar.YEAR, 4) + "-" + DateHelper.formatDateField(calendar, Calendar.MONTH, 2, 1) + "-" + DateHelper.formatDateField(calendar, Calendar.DAY_OF_MONTH, 2) +
	      "T" + DateHelper.formatDateField(calendar, Calendar.HOUR_OF_DAY, 2) + "-" + DateHelper.formatDateField(calendar, Calendar.MINUTE, 2) + "-" + DateHelper.formatDateField(calendar, Calendar.SECOND, 2); 
	}
	
	public static int isoWeekDay(Date _date)
	{
	  Calendar calendar = Calendar.getInstance();
	  if(null != _date)
      calendar.setTime(_date);
    // setFirstDayOfWeek does not change DAY_OF_WEEK values, so the result keeps Calendar's own
    // numbering, SUNDAY = 1 through SATURDAY = 7.
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    return(calendar.get(Calendar.DAY_OF_WEEK));  
	}
	
	public static String formatMonth(Date _date){
	  Calendar calendar = Calendar.getInstance();
    if(null != _date)
      calendar.setTime(_date);
    // Calendar.MONTH is already 0-based, so it serves directly as an index into month_en.
    return(month_en[calendar.get(Calendar.MONTH)]);	  
	}
	
  public static String formatMonth3(Date _date){
    Calendar calendar = Calendar.getInstance();
    if(null != _date)
      calendar.setTime(_date);
    return(month3_en[calendar.get(Calendar.MONTH)]);   
  }
  
  public static String formatWeekday3(Date _date){
    Calendar calendar = Calendar.getInstance();
    if(null != _date)
      calendar.setTime(_date);
    calendar.setFirstDayOfWeek(Calendar.MONDAY);  // ISO !
    // With SUNDAY = 1 and MONDAY = 2, Sunday gives (1 - 2 + 7) % 7 = 6, "Sun", and Monday gives 0,
    // "Mon"; the +7 keeps Sunday from going negative.
    return(weekday3_en[((calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY) + 7) % 7]); 
  }
 
public static String formatWeekday(Date _date){
    Calendar calendar = Calendar.getInstance();
    if(null != _date)
      calendar.setTime(_date);
    calendar.setFirstDayOfWeek(Calendar.MONDAY);  // ISO !
    return(weekday_en[((calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY) + 7) % 7]); 
  }
  
  
  // convert
  public static String formatDateAustralia(Date _date){
    Calendar calendar = Calendar.getInstance();
    if(null != _date)
      calendar.setTime(_date);
    // formatMonth3 is passed the original _date, so a null date means now in both parts; the day
    // is not padded, giving output such as "Mar 5, YYYY".
    return(formatMonth3(_date)+" "+calendar.get(Calendar.DAY_OF_MONTH)+", "+calendar.get(Calendar.YEAR));
  }
  
  public static String formatTimeAustralia(Date _date){
    Calendar calendar = Calendar.getInstance();
    if(null != _date)
      calendar.setTime(_date);
    // Minutes are zero-padded but the hour is not. HOUR runs 0–11; hour 0 (noon, midnight) prints as 12.
    String minutes = ""+calendar.get(Calendar.MINUTE);
    // For 13:05, HOUR is 1 and AM_PM is 1, giving "1:05 pm"; for 00:30, HOUR is 0, printed as 12,
    // giving "12:30 am".
    return(""+
        (calendar.get(Calendar.HOUR)==0 ? 12 : calendar.get(Calendar.HOUR))+":"+
        StringHelper.lpad(minutes,"0",2)+
        (calendar.get(Calendar.AM_PM)==0? " am" : " pm")
        );
  }
  
  // --- FUNCTION: compareDate ---
  /** compares date */
  public static int compareDate(Date _a, Date _b){
	  // The strings are zero padded with the most significant field first, so for four-digit years
	  // string order matches day order; time of day is ignored and a null argument stands for
	  // today.
	  return isoFormatDate(_a).compareTo(isoFormatDate(_b));
  }
  
  // --- FUNCTION: formatDateField ---
  /** formats a date field */
  static public String formatDateField(Calendar _calendar, int _field, int _len)
  {
      // An offset of 0 prints the field exactly as Calendar stores it.
      return formatDateField(_calendar, _field, _len, 0);
  }
  
  // --- FUNCTION: formatDateField ---
  /** formats a date field */
  static public String formatDateField(Calendar _calendar, int _field, int _len, int _offset)
  {
      // The offset exists for Calendar.MONTH, which is 0-based.
      return StringHelper.lpad(""+(_calendar.get(_field)+_offset), "0", _len); 
  }

	// ----------------------------------------------------------------------------------------------------
  // --- CATEGORY: date - helpers
  // ----------------------------------------------------------------------------------------------------

  // --- FUNCTION: parseIsoDate ---
  /** Parses an ISO date in format YYYY-MM-DD and returns null on failure. */
  public static Date parseIsoDate(String _year_month_day){
    return parseIsoDate(_year_month_day,null);
  }
  public static Date parseIsoDate(String _year_month_day, Date _otherwise){
    // Only the exact shape YYYY-MM-DD gets past these checks: length 10 with dashes at indexes 4
    // and 7.
    if(StringHelper.isEmpty(_year_month_day))
      return _otherwise;
    if(_year_month_day.length()!=10)
      return _otherwise;
    if(_year_month_day.charAt(4)!='-')
      return _otherwise;
    if(_year_month_day.charAt(7)!='-')
      return _otherwise;
    // Leading zeros are stripped from each part before parsing, so "05" is parsed as "5".
    String stripped_year = StringHelper.lstrip(_year_month_day.substring(0,4), "0");
    String stripped_month = StringHelper.lstrip(_year_month_day.substring(5,7), "0");
    String stripped_day = StringHelper.lstrip(_year_month_day.substring(8,10), "0");
    int year = NumberHelper.parseInt(stripped_year);
    int month = NumberHelper.parseInt(stripped_month);
    int day = NumberHelper.parseInt(stripped_day);
    // Only values of zero or less are rejected. Too-large values reach the default lenient
    // Calendar and roll over, so month 13 becomes January of the next year.
    if(year<=0)
      return _otherwise;
    if(month<=0)
      return _otherwise;
    if(day<=0)
      return _otherwise;
    // else
    Calendar calendar = Calendar.getInstance();
    // The calendar starts at the current moment, so the result keeps the current time of day; only
    // year, month and day are replaced.
    calendar.set(Calendar.YEAR,year);
    // Converts the 1-based month in the text to Calendar's 0-based month.
    calendar.set(Calendar.MONTH,month-1);
    calendar.set(Calendar.DAY_OF_MONTH,day);
    return(calendar.getTime());
  }

  // --- FUNCTION: isFarFuture ---
  /** Are we > 2 weeks ahead? */
  public static boolean isFarFuture(String _d){
    boolean b_result = false; 
    Date d_event = DateHelper.parseIsoDate(_d);
    if(d_event!=null){
      // Now, is this date more than 14 days away?
      long l_event = d_event.getTime();
      long l_now = new Date().getTime();
      // 14*24*60*60*1000 = 1,209,600,000 ms, which still fits in an int. The parsed date carries
      // the current time of day, so an event 15 days ahead counts as far future and one 14 days
      // ahead does not. Unparseable input gives false.
      if((l_event-l_now)>(14*24*60*60*1000)){
        b_result = true;
      }
    }
    return(b_result);       
  }
  
  public static Date addDays(Date _d, int _n)
  {
	  Calendar calendar = Calendar.getInstance();
	  if(null != _d)
		  calendar.setTime(_d);  
	  // Adding to DAY_OF_YEAR carries over month and year boundaries, and a negative _n moves
	  // backwards.
	  calendar.add(Calendar.DAY_OF_YEAR, _n);  
	 return(calendar.getTime());	  
  }
  
  public static int getYear(Date _d)
  {
	  Calendar calendar = Calendar.getInstance();
	  if(null != _d)
		  calendar.setTime(_d);
	  return(calendar.get(Calendar.YEAR));
  }
  
  public static int getMonth(Date _d)
  {
	  Calendar calendar = Calendar.getInstance();
	  if(null != _d)
		  calendar.setTime(_d);
	  // Returns the 0-based Calendar month, where 0 is January.
	  return(calendar.get(Calendar.MONTH));
  }
  
  public static int getDayOfMonth(Date _d)
  {
	  Calendar calendar = Calendar.getInstance();
	  if(null != _d)
		  calendar.setTime(_d);
	  return(calendar.get(Calendar.DAY_OF_MONTH));
  }
  
  public static int getHour(Date _d)
  {
	  Calendar calendar = Calendar.getInstance();
	  if(null != _d)
		  calendar.setTime(_d);
	  // Returns the 24-hour clock hour, 0 to 23.
	  return(calendar.get(Calendar.HOUR_OF_DAY));
  }
  
  public static Date makeDate(int _year, int _month, int _dayOfMonth)
  {
	  // _month is 0-based, as getMonth returns it; the time is midnight in the default zone.
	  return(new GregorianCalendar(_year,_month,_dayOfMonth).getTime());
  }
  
  public static boolean isSameDate(Date _a, Date _b)
  {
	  // A null on either side means now, so isSameDate(null, null) is true.
	  if(_a == null) _a = new Date();
	  if(_b == null) _b = new Date();
	  return(intizeYMD(_a) == intizeYMD(_b));
  }
  
  public static boolean isToday(Date _a){
    return(isSameDate(_a,null));
  }

  public static boolean isDateBeforeDate(Date _a, Date _b)
  {
	  if(_a == null) _a = new Date();
	  if(_b == null) _b = new Date();	  
	  return(intizeYMD(_a) - intizeYMD(_b) < 0);
  }
  
  
  public static long intizeYMD(Date _d)
  {
	  if(null == _d)
		  return(0);
	  Calendar cal = Calendar.getInstance();
	  cal.setTime(_d);
	  // Packs day + 100*month + 10000*year with a 0-based month, so day 5, MONTH 2 becomes
	  // YYYY0205. Each field is below 100, which keeps number order equal to date order.
	  int z = 1;
	  int t = 0;
	  // pack the date into a single number
	  t += z*cal.get(Calendar.DAY_OF_MONTH); z*=100;
	  t += z*cal.get(Calendar.MONTH); z*=100;
	  t += z*cal.get(Calendar.YEAR); z*=100;
	 return(t);
  }
  
  public static long intizeHM(Date _d)
  {
	  if(null == _d)
		  return(0);
	  Calendar cal = Calendar.getInstance();
	  cal.setTime(_d);
	  // Packs minute + 100*hour, so 14:07 becomes 1407.
	  int z = 1;
	  int t = 0;
	  // pack the time of day into a single number
	  t += z*cal.get(Calendar.MINUTE); z*=100;
	  t += z*cal.get(Calendar.HOUR_OF_DAY); z*=100;
	 
	 return(t);
  }
  
  public static long intizeYMDHM(Date _d)
  {
	  if(null == _d)
		  return(0);
	  Calendar cal = Calendar.getInstance();
	  cal.setTime(_d);
	  // Uses long because the year is multiplied by 10^8, which overflows an int. For example
	  // minute 7, hour 14, day 5, MONTH 2 becomes year*10^8 + 2051407.
	  long z = 1;
	  long t = 0;
	  // pack the date and time into a single number
	  t += z*cal.get(Calendar.MINUTE); z*=100;
	  t += z*cal.get(Calendar.HOUR_OF_DAY); z*=100;
	  t += z*cal.get(Calendar.DAY_OF_MONTH); z*=100;
	  t += z*cal.get(Calendar.MONTH); z*=100;
	  t += z*cal.get(Calendar.YEAR); z*=100;
	 
	 return(t);
  }

}
