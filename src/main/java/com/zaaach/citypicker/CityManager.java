/*
 * Supplies the user's current city and caches it in memory. The first getCity reads a city saved
 * as JSON in shared preferences. Failing that, it geocodes the last known network location and
 * matches the locality against the city database. setCity saves a chosen city and broadcasts
 * getAction so that listeners can reload.
 */
package com.zaaach.citypicker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.zaaach.citypicker.db.DBManager;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.utils.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CityManager
{
	private Context mContext;
	private City mCity;
	private static CityManager mInstance;
	
	/**
	 * Lazily creates one shared instance; only the application context is kept, so no activity is
	 * held.
	 */
	public static CityManager getInstance(Context context) 
	{
		if (mInstance == null)
		{
			mInstance = new CityManager(context);
		}
		return mInstance;
	}
	
	public CityManager(Context context)
	{
		mContext = context.getApplicationContext();
	}
	
	public City getCity()
	{
		if (mCity == null)
		{
			SharedPreferences sp = mContext.getSharedPreferences("city", Context.MODE_PRIVATE);
			// When no city has been saved, this yields an empty string, which Gson turns into
			// null, so the location fallback runs.
			String cityString = sp.getString("city", "");
			try 
			{
				Gson gson = new Gson();
		        mCity = gson.fromJson(cityString, City.class);
			} 
			catch (Exception e) 
			{
			}
				
			if (mCity == null)
			{
		        Location location = null;
		        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		        try
		        {
		        	// A missing location permission throws SecurityException, which leaves
		        	// location null and makes getCity return null.
		        	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        }
		        catch (SecurityException e)
		        {
		        }
		        if (location != null)
		        {
					List<Address> list = null;
					Geocoder geocoder = null;
					try 
					{
						geocoder = new Geocoder(mContext, Locale.getDefault());
						list = geocoder.getFromLocation(
								location.getLatitude(), // 纬度
								location.getLongitude(),// 经度
								1);//这个参数是设置我们要获取的地址的个数
					} 
					catch (IOException | IllegalArgumentException e) 
					{
					}
					
					if (list != null && list.size() != 0)
					{
						Address address = list.get(0); //这里取出来的就是一个地址啦
						DBManager dbManager = new DBManager(mContext);
				        dbManager.copyDBFile();
						String city = address.getLocality();
				        String district = address.getSubLocality();
				        city = StringUtils.extractLocation(city, district);
				        List<City> searchResult = dbManager.searchCity(city);
						// An unmatched name yields a City that carries only that name. A located
						// city is not saved to preferences, so a new process locates it again.
						if (searchResult.size() == 0)
						{
							mCity = new City();
							mCity.setName(city);
						}
						else
						{
							mCity = searchResult.get(0);
						}
					}
		        }
			}
		}
		return mCity;
	}
	
	public void setCity(City city)
	{
		if (city != null)
		{
			mCity = city;
			
			SharedPreferences sp = mContext.getSharedPreferences("city", Context.MODE_PRIVATE);
			Gson gson = new Gson();
			String cityString = gson.toJson(mCity);
			// The city is saved before the broadcast goes out, so receivers that read preferences
			// see the new value.
			sp.edit().putString("city", cityString).commit();
			mContext.sendBroadcast(new Intent(getAction()));
		}
	}
	
	public String getAction()
	{
		// The broadcast action is the package name plus ".city", for example com.test.cyy.city.
		return mContext.getPackageName() + ".city";
	}
}
