/*
 * Stateless static helpers for bundle dumps, time formatting, package names from intents, null and
 * empty tests, and substring extraction.
 */
package arcana.appspot.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {

	public static String bundleToString(Bundle bundle)
	{
		StringBuilder strB = new StringBuilder("Bundle{");
		for (String key : bundle.keySet())
		{
			// A bundle holding a=1 and b=x gives "Bundle{ a => 1; b => x; }Bundle", with keys in
			// keySet order.
			strB.append(" ").append(key).append(" => ").append(bundle.get(key)).append(";");
		}
		strB.append(" }Bundle");

		return strB.toString();
	}

	public static String formatTime(long tm, String format)
	{
		// Uses the default locale and time zone, so the same millis can print differently on
		// another device.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(tm);
		
		return formatter.format(cal.getTime());
	}

	public static String getPackageNameFromIntent(Intent intent)
	{
		String pkgName = null;
		Uri pkgNameUri = intent.getData();
		
		// A data URI of "package:com.example.app" yields "com.example.app"; with no data URI the
		// result is null.
		if(pkgNameUri != null) pkgName = pkgNameUri.toString().replace("package:", "");
		
		return pkgName;
	}

	public static String substringAfterLastMatch(String input, String match)
	{
		if(Utils.isNull(input)) return input;

		// match is a regular expression, so "com.a.B" with "\\." gives "B"; if split yields no
		// pieces, the input is returned unchanged.
		String[] arr = input.split(match);
		if(!Utils.isNull(arr) && arr.length > 0) input = arr[arr.length - 1];

		return input;
	}

	public static boolean isEmptySequence(CharSequence input)
	{
		boolean res = isNull(input);
		if(!res) {
			if(input.length() == 0) res = true;
			else res = false;
		}
		return res;
	}

	public static boolean isEmptyString(String input)
	{
		boolean res = isNull(input);
		if(!res) res = "".equals(input);
		return res;
	}

	public static boolean isNull(Object obj)
	{
		return (obj == null);
	}

	public static String substringBetween(String source, String leftElement, String rightElement)
	{
		String res = "";
		if(!(Utils.isNull(source) || Utils.isNull(leftElement) || Utils.isNull(rightElement))
				&& source.contains(leftElement) && source.contains(rightElement))
		{
			// Takes the text after the first leftElement, up to the next rightElement: "a[b]c"
			// with "[" and "]" gives "b". For "x]y[z", no "]" follows the "[", so the rest, "z",
			// is returned.
			String tempSource = source.substring(source.indexOf(leftElement) + leftElement.length());
			int index = tempSource.indexOf(rightElement);
			if(index < 0) index = tempSource.length();
			res = tempSource.substring(0, index);
		}

		return res;
	}
}
