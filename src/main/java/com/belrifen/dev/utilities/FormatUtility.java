package com.belrifen.dev.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.Log;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatUtility
{

	public static final String REG_EX_ALPHABET = "[a-zA-Z]+";

	public static final String REG_EX_NUMBERS = "[0-9]+";

	public static final String REG_EX_PHONE_NUMBER = "[+0-9]+";

	public static final String REG_EX_EMAIL_ADDRESS = "[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}";


	public static final String SEPARATOR = "@#@#@";


	public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");



	/**
	 * checks whether the given string is a valid string or not
	 * <p>
	 * checks that the string is not null and that its length is above 0<br>
	 * will not trim the string<br><br>
	 * 
	 * preferably use isValidTrim
	 * 
	 * @see FormatUtility#isValidTrim(String)
	 *            
	 * @param object a string to test
	 *  
	 * @return true if the above tests pass, false if one fails
	 */
	public static boolean isValid(String object)
	{
		if(object != null)
		{
			return object.length() > 0;
		} //end of if statement
		else
		{
			return false;
		} //end of else statement
	} //end of isValid


	/**
	 * checks if the string passed to the function is a valid string or not
	 * <p>
	 * checks that the string is not null and that its trimmed length is above 0<br>
	 * use this over isValid(String object)<br><br>
	 * 
	 * @see FormatUtility#isValid(String)
	 * 
	 * @param object a string to test
	 *  
	 * @return true if the above tests pass, false otherwise
	 */
	public static boolean isValidTrim(String object)
	{
		if(object != null)
		{
			return object.trim().length() > 0;
		} //end of if statement
		else
		{
			return false;
		} //end of else statement
	} //end of isValidTrim

	private static String convertToHex(byte[] data) 
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) 
		{
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do 
			{
				if ((0 <= halfbyte) && (halfbyte <= 9))
				{
					buf.append((char) ('0' + halfbyte));
				} //end of if statement
				else
				{
					buf.append((char) ('a' + (halfbyte - 10)));
				} //end of else statement
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		} //end of for statement

		return buf.toString();
	} //end of convertToHex

	public static String md5(String text) 
	{
		try 
		{
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes("UTF-8"));
			byte[] md5hash = md.digest();
			return convertToHex(md5hash);
		} //end of try statement
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		} //end of catch NoSuchAlgorithmException
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} //end of catch UnsupportedEncodingException		
		return null;
	} //end of md5

	public static int getRandomInteger()
	{
		Random r = new Random();
		return r.nextInt();
	} //end of getRandomInteger

	public static int getRandomInteger(int max)
	{
		Random r = new Random();
		return r.nextInt(max);
	} //end of getRandomInteger

	public static String getRandomUUID()
	{
		return UUID.randomUUID().toString();
	} //end of getRandomUUID

	public static String getEncodedUrl(String url)
	{
		try 
		{
			final URL parsedUrl = new URL(url);
			URI uri = new URI(parsedUrl.getProtocol(),
					parsedUrl.getUserInfo(), parsedUrl.getHost(),
					parsedUrl.getPort(), parsedUrl.getPath(),
					parsedUrl.getQuery(), parsedUrl.getRef());
			return uri.toString();
		} //end of try statement
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} //end of catch MalformedURLException e
		catch (URISyntaxException e) 
		{
			e.printStackTrace();
		} //end of catch URISyntaxException e

		return null;
	}
	public static String getEncodedUrlUTF8(String url,String encodeFormat)
	{
		try
		{
			return URLEncoder.encode(url,encodeFormat);
			
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return null;
	}



	/**
	 * return a Typeface that has a font from the assets folder<br>
	 * <br>
	 * <i>NOTE: use this method sparingly as to not cause out of memory errors</i><br>
	 * <br>
	 * @param context a valid context which to create the Typeface with
	 * @param asset a valid asset which to do the actual creation of the Typeface from, should contain trailing .ttf or .otf<br>
	 * <br>
	 * @return A Typeface from the path asset provided assuming context is not null
	 */
	public static Typeface getTypeface(Context context, String asset)
	{
		if(context == null)
		{
			return null;
		} //end of if statement

		if(context.getApplicationContext() == null)
		{
			return null;
		} //end of if statement

		return Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
	} //end of getTypeface

	/**
	 * creates a java string []
	 * <br><br>
	 * @param size an integer number of the desired size of this array
	 * 
	 * @return a java string array object
	 */
	public static String[] stringArray(int size)
	{
		return new String[size];
	} //end of stringArray

	public static String[] listToStringArray(ArrayList<String> object)
	{
		return object.toArray(new String[object.size()]);
	}

	public static Integer[] listToIntegerArray(ArrayList<Integer> object)
	{
		return object.toArray(new Integer[object.size()]);
	}

	public static Long[] listToLongArray(ArrayList<Long> object)
	{
		return object.toArray(new Long[object.size()]);
	} //end of listToLongArray

	public static Double[] listToDoubleArray(ArrayList<Double> object)
	{
		return object.toArray(new Double[object.size()]);
	} //end of listToDoubleArray

	public static ArrayList<String> invertList(List<String> list)
	{
		ArrayList<String> newArrayList = new ArrayList<String>();
		for(int i = 0; i < list.size(); i++) 
		{
			newArrayList.add(0, list.get(i));
		} //end of for statement
		return newArrayList;
	} //end of invertList

	/**
	 * return the key value pairs of a jsonobject object as a url encoded form string
	 * @return the form string, empty if the jsonobject is not valid
	 */
	public static String getKeyValuePairs(JSONObject jsonobject)
	{
		String form = "";
		if(JSONObjectWrapper.isValid(jsonobject) == false)
		{
			return form;
		} //end of if statement
		StringBuilder result = new StringBuilder();
		try 
		{
			Iterator<String> iterator = jsonobject.keys();
			while(iterator.hasNext()) 
			{
				final String RAW_KEY = iterator.next();
				final String PARAM_KEY = URLEncoder.encode(RAW_KEY, "UTF-8");

				Log.w(FormatUtility.class.getSimpleName(), "getKeyValuePairs parameterKey:"+PARAM_KEY+"***");

				if(jsonobject.get(RAW_KEY) instanceof JSONObject)
				{
					result.append(PARAM_KEY);
					result.append("=");
					result.append(URLEncoder.encode(getKeyValuePairs((JSONObject)jsonobject.get(RAW_KEY)), "UTF-8")).append(iterator.hasNext() ? "&" : "");
				}
				else
				{
					String parameterValue = URLEncoder.encode(String.valueOf(jsonobject.get(RAW_KEY)), "UTF-8");
					
					Log.w(FormatUtility.class.getSimpleName(), "getKeyValuePairs parameterKey:"+PARAM_KEY+"|parameterValue:"+parameterValue+"***");
					
					result.append(PARAM_KEY);
					result.append("=");
					
					result.append(parameterValue);	

					if(iterator.hasNext()) 
					{
						result.append("&");
					}
				}

			} //end of while statement

		} //end of try statement
		catch (UnsupportedEncodingException e) 
		{
			PrintException.print(FormatUtility.class.getSimpleName(), e);
		} //end of catch UnsupportedEncodingException e

		catch (JSONException e)
		{
			PrintException.print(FormatUtility.class.getSimpleName(), e);
		} //end of catch JSONException e
		Log.w(FormatUtility.class.getSimpleName(), "getKeyValuePairs form:"+result.toString()+"***");

		return result.toString();
	} //end of getKeyValuePairs


	public static JSONArrayWrapper concatenateJSONArrayWrappers(JSONArrayWrapper array1, JSONArrayWrapper array2)
	{
		JSONArrayWrapper concatenatedArray;
		try
		{
			concatenatedArray = new JSONArrayWrapper();
			if(array1 != null)
			{
				concatenatedArray = new JSONArrayWrapper(array1);
			}
			if(array2 != null)
			{

				for(int concatenatedArrayIterator = 0; concatenatedArrayIterator < array2.length(); concatenatedArrayIterator++)
				{
					concatenatedArray.put(array2.getJSONObject(concatenatedArrayIterator));
				}
			}

			return concatenatedArray;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}

	
	public static JSONArrayWrapper sortJSONArrayWrapper(JSONArrayWrapper array, final String key)
	{
		ArrayList<JSONObjectWrapper> items = new ArrayList<JSONObjectWrapper>();
		for(int i = 0; i < array.length(); i++)
		{
			items.add(array.getJSONObjectWrapper(i));
		}
		
		try 
		{
			Collections.sort(items, new Comparator<JSONObjectWrapper>()
			{
				public int compare(JSONObjectWrapper jsonOne, JSONObjectWrapper jsonTwo) 
				{
					String contentOne = jsonOne.get(key, "");
					String contentTwo = jsonTwo.get(key, "");

					return contentTwo.compareTo(contentOne);
				} //end of compare method
			});
			return new JSONArrayWrapper(items);
		}
		catch (ConcurrentModificationException e) 
		{
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		} //end of catch JSONException e
		catch (Exception e) 
		{
			e.printStackTrace();
		} //end of catch Exception e

		return null;
	} //end of sortJSONArrayWrapper
	
	
	public static JSONArrayWrapper sortJSONArrayWrapper(JSONArrayWrapper array, final String key, final String itemKey)
	{
		ArrayList<JSONObjectWrapper> items = new ArrayList<JSONObjectWrapper>();
		for(int i = 0; i < array.length(); i++)
		{
			items.add(array.getJSONObjectWrapper(i));
		}
		
		try 
		{
			Collections.sort(items, new Comparator<JSONObjectWrapper>()
			{
				public int compare(JSONObjectWrapper jsonOne, JSONObjectWrapper jsonTwo) 
				{
					JSONArrayWrapper contentArrayOne = jsonOne.get(key, new JSONArrayWrapper());
					JSONArrayWrapper contentArrayTwo = jsonTwo.get(key, new JSONArrayWrapper());
					
					String contentOne = "";
					String contentTwo = "";
					if(contentArrayOne != null && contentArrayOne.length() > 0 && contentArrayOne.getJSONObjectWrapper(0) != null)
					{
						contentOne = contentArrayOne.getJSONObjectWrapper(0).get(itemKey, "");
					} //end of if statement
					if(contentArrayTwo != null && contentArrayTwo.length() > 0 && contentArrayTwo.getJSONObjectWrapper(0) != null)
					{
						contentTwo = contentArrayTwo.getJSONObjectWrapper(0).get(itemKey, "");
					} //end of if statement
					return contentTwo.compareTo(contentOne);
				} //end of compare method
			});
			return new JSONArrayWrapper(items);
		}
		catch (ConcurrentModificationException e) 
		{
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		} //end of catch JSONException e
		catch (Exception e) 
		{
			e.printStackTrace();
		} //end of catch Exception e

		return null;
	} //end of sortJSONArrayWrapper
	
	public static ArrayList<String> jsonArrayWrapperToArrayListString(JSONArrayWrapper data, String key)
	{
		if(data != null)
		{
			ArrayList<String> arrayList = new ArrayList<String>();
			for(int i = 0; i < data.length(); i++)
			{
				try 
				{
					arrayList.add(data.getJSONObjectWrapper(i).getString(key));
				} //end of try statement
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			} //end of for statement
			return arrayList;
		} //end of if statement
		return null;
	} //end of jsonArrayWrapperToArrayListString
	
	public static ArrayList<Long> jsonArrayWrapperToArrayListLong(JSONArrayWrapper data, String key)
	{
		if(data != null)
		{
			ArrayList<Long> arrayList = new ArrayList<Long>();
			for(int i = 0; i < data.length(); i++)
			{
				try 
				{
					arrayList.add(data.getJSONObjectWrapper(i).getLong(key));
				} //end of try statement
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			} //end of for statement
			return arrayList;
		} //end of if statement
		return null;
	} //end of jsonArrayWrapperToArrayListLong
	



	/**
	 * compare two dates in milliseconds
	 * @param time1 first time
	 * @param time2 second time
	 * @return  -1 - less than, 1 - greater than, 0 - equal
	 */
	public static int compareDates(long time1, long time2) 
	{
		Calendar timeone = Calendar.getInstance();
		timeone.setTimeInMillis(time1);
		Calendar timetwo = Calendar.getInstance();
		timetwo.setTimeInMillis(time2);
		return timeone.compareTo(timetwo);
	} //end of compareDates

	/**
	 * Will get the string as camelcase<br>
	 * Examples:<br>
	 * 		-Does Not Exists<br>
	 * 		-Nevada<br>
	 * 		-Building 1 - 25<br>
	 * @param object a string object to change to casemode
	 * @return a string that is all lowercase and every first letter of a word capitalized
	 */
	@SuppressLint("DefaultLocale")
	public static String getFormattedNameCamelCase(String object)
	{
		if(object == null)
		{
			return null;
		} //end of if statement

		object = object.trim();

		if(object.contentEquals("") == false)
		{
			StringBuilder buffer = new StringBuilder();
			char [] characters = object.toCharArray();

			for(int currentIndex = 0; currentIndex < characters.length; currentIndex++)
			{
				if(currentIndex == 0 || characters[currentIndex - 1] == ' ')
				{
					buffer.append(String.valueOf(characters[currentIndex]).toUpperCase());
				} //end of if statement
				else if(currentIndex > 0 && ! String.valueOf(characters[currentIndex - 1]).matches(REG_EX_ALPHABET) && String.valueOf(characters[currentIndex]).matches(REG_EX_ALPHABET))
				{
					buffer.append(String.valueOf(characters[currentIndex]).toUpperCase());
				} //end of else if
				else
				{
					buffer.append(String.valueOf(characters[currentIndex]).toLowerCase());
				} //end of else statement
			} //end of for statement

			return buffer.toString();
		} //end of if statement
		else
		{
			return "";
		}
	} //end of getFormattedNameCamelCase

	public static int getFormattedDate(long date)
	{
		return Integer.valueOf(getFormattedDate(date, "yyyyMMdd"));
	} //end of getFormattedDate


	/**
	 * Get a date in millisecond form and transform it into a string
	 * @param date date in milisecond form
	 * @param dateFormat the format to use
	 * @return date in string form
	 */
	public static String getFormattedDate(long date, String dateFormat)
	{
		return getFormattedDate(date, null, null, dateFormat);
	} // end getFormattedDate

	/**
	 * Get a date in millisecond form and transform it into a string
	 * @param date date in milisecond form
	 * @param sourceTimeZone the timezone the date is in
	 * @param outputTimeZone desired timezone
	 * @param dateFormat desired date format
	 * @return formatted date from source to output timezone
	 */
	public static String getFormattedDate(long date, TimeZone sourceTimeZone, TimeZone outputTimeZone, String dateFormat)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		if(sourceTimeZone != null)
		{
			calendar.setTimeZone(sourceTimeZone);
		}
		return getFormattedDate(calendar, outputTimeZone, dateFormat);
	} // end of getFormattedDate by milliseconds

	/**
	 * Get a Date object and transform it into a string
	 * @param date any Date object
	 * @param sourceTimeZone the timezone the date is in
	 * @param outputTimeZone desired timezone
	 * @param dateFormat desired date format
	 * @return formatted date from source to output timezone
	 */
	public static String getFormattedDate(Date date, TimeZone sourceTimeZone, TimeZone outputTimeZone, String dateFormat)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if(sourceTimeZone != null)
		{
			calendar.setTimeZone(sourceTimeZone);
		}
		return getFormattedDate(calendar, outputTimeZone, dateFormat);
	} // end of getFormattedDate by Date object

	/**
	 * Get a Calendar object and format it into a string
	 * @param date calendar object in non-default timezone
	 * @param timeZone new timezone to output
	 * @param dateFormat format of date
	 * @return String formated date object
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormattedDate(Calendar date, TimeZone timeZone, String dateFormat)
	{
		if(date == null)
		{
			return null;
		}

		SimpleDateFormat simple = new SimpleDateFormat(dateFormat);
		if(timeZone != null)
		{
			simple.setTimeZone(timeZone);
		}
		return simple.format(date.getTime());
	} // end of getFormattedDate by Calendar object

	/**
	 * Get a Date object and format it into a string
	 * @param date date object in non-default timezone
	 * @param timeZone new timezone to output
	 * @param dateFormat format of date
	 * @return String formated date object
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormattedDate(Date date, TimeZone timeZone, String dateFormat)
	{
		if(date == null)
		{
			return null;
		}

		SimpleDateFormat simple = new SimpleDateFormat(dateFormat);
		if(timeZone != null)
		{
			simple.setTimeZone(timeZone);
		}
		return simple.format(date);
	} // end of getFormattedDate by Date object

	/**
	 * Parse a date string in the given format into a Date object
	 * @param context activity currently using this method
	 * @param timeZone timezone the date string is in
	 * @param dateString current date string to parse
	 * @param requestedFormat format of the date string
	 * @return Date object, Null on error
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getFormattedDate(Context context, TimeZone timeZone, String dateString, String requestedFormat)
	{
		try 
		{
			SimpleDateFormat sdf = new SimpleDateFormat(requestedFormat);
			if(timeZone != null)
			{
				sdf.setTimeZone(timeZone);
			}

			Date date = sdf.parse(dateString);
			return date;
		} //end of try statement
		catch (ParseException e) 
		{
			PrintException.print(context, e);
		} catch (NullPointerException e)
		{
			PrintException.print(context, e);	
		}
		return null;
	} //end of getFormattedDate

	private static String getFormattedDateDifference(long currentTime, long originalTime, long resolution)
	{
		return DateUtils.getRelativeTimeSpanString(originalTime, currentTime, resolution).toString();
	} //end of getFormattedDateDifference

	public static String getFormattedDateDifferenceWeeks(long currentTime, long originalTime)
	{
		return getFormattedDateDifference(currentTime, originalTime, DateUtils.WEEK_IN_MILLIS);
	} //end of getFormattedDateDifferenceWeeks

	public static String getFormattedDateDifferenceDays(long currentTime, long originalTime)
	{
		return getFormattedDateDifference(currentTime, originalTime, DateUtils.DAY_IN_MILLIS);
	} //end of getFormattedDateDifferenceDays

	public static String getFormattedDateDifferenceHours(long currentTime, long originalTime)
	{
		return getFormattedDateDifference(currentTime, originalTime, DateUtils.HOUR_IN_MILLIS);
	} //end of getFormattedDateDifferenceHours

	public static String getFormattedDateDifferenceMinutes(long currentTime, long originalTime)
	{
		return getFormattedDateDifference(currentTime, originalTime, DateUtils.MINUTE_IN_MILLIS);
	} //end of getFormattedDateDifferenceMinutes

	public static String getFormattedDateDifferenceSeconds(long currentTime, long originalTime)
	{
		return getFormattedDateDifference(currentTime, originalTime, DateUtils.SECOND_IN_MILLIS);
	} //end of getFormattedDateDifferenceSeconds

	public static String getFormattedFloat(float number, int decimal)
	{
		return String.format("%." + decimal + "f", number);
	} //end of getFormattedFloat

	public static String getFormattedNumber(int number, int digits)
	{
		String formatedNumber = String.valueOf(number);
		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < digits - formatedNumber.length(); i++)
		{
			builder.append("0");
		} //end of for statement

		return builder.append(formatedNumber).toString();
	} //end of getFormattedNumber

	public static String getFormattedNumber(int number)
	{
		return NumberFormat.getNumberInstance().format(number);
	} //end of getFormattedNumber

	public static String getFormattedNumber(float number, int minDecimal)
	{
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMinimumFractionDigits(minDecimal);
		numberFormat.setMaximumFractionDigits(minDecimal);
		return numberFormat.format(number);
	} //end of getFormattedNumber

	public static String getFormattedNumber(double number, int minDecimal)
	{
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMinimumFractionDigits(minDecimal);
		numberFormat.setMaximumFractionDigits(minDecimal);
		return numberFormat.format(number);
	} //end of getFormattedNumber

	public static String getFilenameFromUrl(String url, String defaultFilename)
	{
		if(url == null)
		{
			return  "";
		}

		String[] array = (url.split("/"));
		String filename = array[array.length - 1];

		// if you cannot get a filename off of the file this means you have
		// a parameter directly on your file url (?file=something)
		if(FormatUtility.isValid(filename) == false && array.length > 1)
		{
			filename = array[array.length - 2];
		} //end of if statement

		if(FormatUtility.isValid(filename) && filename.matches(".+\\.[A-Za-z]{2,5}") == false && filename.contains(".") == false)
		{
			filename += defaultFilename;
		} //end of if statement

		if(FormatUtility.isValid(filename)) 
		{
			filename = filename.replaceAll("/", "").replace("/", "").replaceFirst("/", "");
		} //end of if statement

		if(filename != null && filename.contains("="))
		{
			String[] sp = filename.split("=");
			filename = sp[sp.length - 1];			
		} //end of if statement

		return filename;
	} //end of getFilenameFromUrl

	public static String getFilenameFromDomain(String url)
	{
		if(url == null)
		{
			return "";
		} //end of if statement

		url = url.replaceAll("http://", "").replace("http://", "").replaceFirst("http://", "");
		url = url.replaceAll("https://", "").replace("https://", "").replaceFirst("https://", "");

		String[] sp = url.split("/");
		String filename = sp[0];
		filename = filename.split("\\.")[0];
		return filename;
	} //end of getFilenameFromDomain

} //end of FormatUtility
