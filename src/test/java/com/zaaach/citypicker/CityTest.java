/*
 * Covers what the city picker changes. Setting a city renames the listed tests after the city's
 * root and persists the city. The current city is derived from the last known network location
 * through a shadowed geocoder. extractLocation's fallback rules are also checked.
 */
package com.zaaach.citypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.my.AppTestCase;
import com.my.ui.TestsActivity;
import com.my.ui.TestsFragment;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.utils.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class CityTest extends AppTestCase {

	@Test
	public void setCityRenamesTestsAndTheListRebinds() throws Exception {
		TestsActivity activity = Robolectric.buildActivity(TestsActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(App.string("home_test_uri")))).setup().get();
		ListView list = ((TestsFragment) activity.getSupportFragmentManager()
				.findFragmentById(App.id("tests_layout_tests"))).getListView();
		waitFor(() -> list.getChildCount() > 1);
		// Before a city is set, the test name carries the nationwide prefix.
		assertEquals("全国计算机二级C语言 2019年3月真题", name(list));

		CityManager.getInstance(activity).setCity(city("杭州", "浙江"));
		// Lets the list rebind after the city change.
		idle();
		// The prefix is replaced by the city's root, not by the city name.
		assertEquals("浙江计算机二级C语言 2019年3月真题", name(list));
		// A new CityManager instance reads back the saved city, so setCity persists beyond the
		// singleton.
		assertEquals("浙江", new CityManager(activity).getCity().getRoot());
	}

	@Test
	@Config(shadows = HangzhouGeocoder.class)
	public void getCityFromLastKnownLocationThroughTheCityDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(30.27);
		location.setLongitude(120.15);
		// Robolectric's location manager shadow returns this fix as the last known network
		// location.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		City city = CityManager.getInstance(context).getCity();
		// The geocoder gives no province, so the root is found by looking up the locality in the
		// city data.
		assertEquals("浙江", city.getRoot());
	}

	@Test
	public void extractLocationFallsBackToTheDistrictAndDropsItsSuffix() {
		// An empty city falls back to the district with its 区 suffix dropped, while a non-empty
		// city is returned as it is.
		assertEquals("西湖", StringUtils.extractLocation("", "西湖区"));
		assertEquals("杭州", StringUtils.extractLocation("杭州", "西湖区"));
		// Two null inputs give null.
		assertNull(StringUtils.extractLocation(null, null));
	}

	private static String name(ListView list) {
		return ((TextView) list.getChildAt(0).findViewById(App.id("name"))).getText().toString();
	}

	private static City city(String name, String root) {
		City city = new City();
		city.setName(name);
		city.setRoot(root);
		return city;
	}

	/** Geocoder answers for the Hangzhou location, as a device's geocoder would. */
	@Implements(Geocoder.class)
	public static class HangzhouGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			// Names carry their administrative suffixes, so the city lookup has to cope with 杭州市
			// as well as 杭州.
			address.setLocality("杭州市");
			address.setSubLocality("西湖区");
			return Collections.singletonList(address);
		}
	}
}
