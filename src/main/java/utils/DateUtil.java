/*
 * Formats the current time in one of two patterns chosen by type.
 */
package utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	/**
	 * The current date and time, with no space in it, so that it is one field of a log line.
	 * "graphic" asks for the form that goes into image file names, the one GraphicManager gives
	 * its own images, with no colons; every other type gets the form with colons.
	 */
	public static String getDate(String type) {
		// A new formatter is made on every call, and it uses the default time zone.
		return new SimpleDateFormat(type.equals("graphic") ? "yyyy-MM-dd_HH-mm-ss" : "yyyy-MM-dd_HH:mm:ss").format(new Date());
	}
}
