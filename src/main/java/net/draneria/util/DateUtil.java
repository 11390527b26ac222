/*
 * Static helpers that turn Dates into strings and back with SimpleDateFormat, building a new
 * formatter on each call. Parse failures become sentinels instead of exceptions: -1 from getAge,
 * "-1" from formatDateStr and null from parse. Both pattern fields hold the same value and are
 * mutable statics, so changing one affects every caller.
 */
package net.draneria.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	/**
	 * 本地默认日期时间格式
	 */
	public static String localPattern = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * http传输日期时间格式
	 */
	public static String remotePattern = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 通过出生日期字符串获取年龄
	 * @param pattern 格式匹配
	 * @param birthTimeStr 出生日期
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static int getAge(String pattern, String birthTimeStr) { 
	     
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		
		Date birthTime = null;
		try {
			birthTime = sdf.parse(birthTimeStr);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure returns -1.
			return -1;
		}
		// Counts whole 365-day periods since birth, truncated; e.g. about 3750 days gives 10.
		return  (int) (((System.currentTimeMillis() - birthTime.getTime())/ (1000l * 60 * 60 * 24 * 365)));    
	}
	
	/**
	 * 日期格式转化
	 * @param dateString 待转化日期
	 * @param srcPattern 原始格式
	 * @param desPattern 目的格式
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateStr(String dateString, String srcPattern, String desPattern) {
		
		SimpleDateFormat sdfFrom = new SimpleDateFormat(srcPattern);
		SimpleDateFormat sdfTo = new SimpleDateFormat(desPattern);
		
		// Stays "-1" when the source string does not match srcPattern.
		String result = "-1";
		try {
			Date originDate = sdfFrom.parse(dateString);
			result = sdfTo.format(originDate);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 获取指定格式的日期字符串
	 * @param date
	 * @param pattern
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateStr(Date date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
	
	
	/**
	 * 获取远程的日期字符串
	 * @param date
	 * @return
	 */
	public static String getRemoteDateStr(Date date) {
		return getDateStr(date, remotePattern);
	}
	
	/**
	 * 获取本地的日期字符串
	 * @param date
	 * @return
	 */
	public static String getLocalDateStr(Date date) {
		return getDateStr(date, localPattern);
	}
	
	/**
	 * 解析远程时间字符串获得Date对象
	 * @param dateStr
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parse(String dateStr) {
		
		Date date = null;
		// A null string returns null without building a formatter, and a parse failure also leaves
		// null.
		if (dateStr != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(remotePattern);
			
			try {
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return date;
	}
}
