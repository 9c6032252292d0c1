/*
 * Checks helper calls the screens rely on: the event bus, the HTTP POST helper, binding of
 * preference clicks to the host activity by annotation, and simplified or traditional Chinese
 * conversion chosen by region. It also checks the sign-in expiry rule. The tests use the base
 * class's fresh singletons but none of the app's own screens.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;

import com.BelvaTix.Application.SoraPreferenceFragment;
import com.BelvaTix.Connection.SoraConnection;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Event.SoraEvent;
import com.Cyvenix.GarriDor.R;
import com.GarriDor.SP.UserSP;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The helper library's calls for other callers, and the rules the jobs rest on. */
public class LibraryTest extends AppTest
{
	/**
	 * Takes String events through the bus's Subscribe annotation and records them in order of
	 * arrival.
	 */
	public static class Listener
	{
		private List<String> Got = new ArrayList<String>();

		@Subscribe
		public void OnText(String Text)
		{
			Got.add(Text);
		}
	}

	@Test
	public void EventBusDeliversToRegisteredListenersOnly()
	{
		Listener mListener = new Listener();
		SoraEvent.Register(mListener);
		SoraEvent.Post("一");
		// The second post comes after Unregister, so only the first may be recorded.
		SoraEvent.Unregister(mListener);
		SoraEvent.Post("二");
		assertEquals(Arrays.asList("一"), mListener.Got);
	}

	@Test
	public void PostSendsTheParametersAsItsBody() throws Exception
	{
		StringBuilder Received = new StringBuilder();
		// Port 0 lets the system pick a free port. The handler records the method and the raw
		// body, then answers 200 with no body, since length -1 means none.
		HttpServer Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		Server.createContext("/", Exchange -> {
			Received.append(Exchange.getRequestMethod()).append(' ').append(new String(Exchange.getRequestBody().readAllBytes(), "UTF-8"));
			Exchange.sendResponseHeaders(200, -1);
			Exchange.close();
		});
		Server.start();
		try
		{
			// A LinkedHashMap keeps insertion order, so the expected body can list UID before
			// Nick. The helper ends every pair with an ampersand, the last one too.
			Map<String, String> Parameters = new LinkedHashMap<String, String>();
			Parameters.put("UID", "7");
			Parameters.put("Nick", "tom");
			HttpURLConnection Connection = SoraConnection.GetInstance().Post(new URL("http://127.0.0.1:" + Server.getAddress().getPort() + "/"), Parameters);
			assertEquals(200, Connection.getResponseCode());
			assertEquals("POST UID=7&Nick=tom&", Received.toString());
		}
		finally
		{
			// Stopped in finally so that a failed assertion does not leave the server running on
			// its port.
			Server.stop(0);
		}
	}

	/**
	 * Its public method's name matches the annotation's OnClick value, and it records the
	 * preference that was clicked.
	 */
	public static class Host extends Activity
	{
		private Preference Clicked;

		public boolean OnSignoutClick(Preference mPreference)
		{
			Clicked = mPreference;
			return true;
		}
	}

	public static class CenterFragment extends SoraPreferenceFragment
	{
		/**
		 * Key names the preference in center_preference that is bound to this field, and OnClick
		 * names the host activity method that runs when it is clicked.
		 */
		@SoraPreference(Key = "Signout", OnClick = "OnSignoutClick")
		private Preference Signout;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.center_preference);
		}
	}

	@Test
	public void PreferenceFragmentBindsItsPreferencesToTheHostsHandlers()
	{
		Host mHost = Robolectric.buildActivity(Host.class).setup().get();
		CenterFragment Fragment = new CenterFragment();
		// commitNow runs the fragment's onCreate at once, so the annotated field is bound before
		// the click below.
		mHost.getFragmentManager().beginTransaction().add(android.R.id.content, Fragment).commitNow();
		// performClick is not public, so it is called through reflection with the fragment's
		// preference screen.
		ReflectionHelpers.callInstanceMethod(Fragment.Signout, "performClick", ClassParameter.from(android.preference.PreferenceScreen.class, Fragment.getPreferenceScreen()));
		assertSame(Fragment.Signout, mHost.Clicked);
	}

	@Test
	public void ConvertsBothWaysAndChoosesTraditionalForTaiwanAndHongKong() throws Exception
	{
		SoraConvertor Convertor = SoraConvertor.GetInstance(App);
		assertEquals("龙与魔法师", Convertor.ToSimplified("龍與魔法師"));
		assertEquals("龍與魔法師", Convertor.ToTraditional("龙与魔法师"));
		// Under the default qualifiers ToLocal returns simplified text.
		assertEquals("龙与魔法师", Convertor.ToLocal("龍與魔法師"));
		for (String Region : new String[] { "zh-rTW", "zh-rHK" })
		{
			// For each region the singleton is cleared after the qualifier change, so that
			// GetInstance builds a new converter for that region.
			RuntimeEnvironment.setQualifiers(Region);
			SetStatic(SoraConvertor.class, "Instance", null);
			assertEquals("龍與魔法師", SoraConvertor.GetInstance(App).ToLocal("龙与魔法师"));
		}
	}

	@Test
	public void SignInExpiresSevenDaysAhead()
	{
		UserSP User = UserSP.GetInstance(App);
		// A new user with no expire time set counts as expired.
		assertTrue(User.IsExpire());
		// Eight days ahead counts as valid and six days ahead as expired, so IsExpire reports
		// expiry some days before the stored time. The L keeps the millisecond product in long
		// arithmetic.
		User.setExpireTime(System.currentTimeMillis() + 8L * 24 * 3600 * 1000);
		assertFalse(User.IsExpire());
		User.setExpireTime(System.currentTimeMillis() + 6L * 24 * 3600 * 1000);
		assertTrue(User.IsExpire());
	}
}
