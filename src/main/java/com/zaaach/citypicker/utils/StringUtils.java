/*
 * Picks the city, or else the district, and trims one trailing 市, 区 or 县 for searching.
 */
package com.zaaach.citypicker.utils;

public class StringUtils
{
	/**
	 * 取要查找的地名：城市，城市为空时取区县，去掉末尾的“市”“区”“县”
	 */
	public static String extractLocation(String city, String district)
	{
		// E.g. ("", "西湖区") gives "西湖"; a null result stays null.
		String location = (city == null || city.length() == 0) ? district : city;
		if (location != null && (location.endsWith("市") || location.endsWith("区") || location.endsWith("县")))
		{
			location = location.substring(0, location.length() - 1);
		}
		return location;
	}
}
