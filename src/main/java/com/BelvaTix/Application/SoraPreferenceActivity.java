/*
 * Base preference screen that binds fields marked SoraPreference to preferences by key. It
 * attaches click and change listeners that call named handler methods through reflection. Binding
 * runs after each addPreferencesFromIntent or addPreferencesFromResource call, followed by the
 * onCreateFinish hook. It registers a local receiver in onCreate, removed in onDestroy, that
 * finishes the activity when EXIT_APPLICATION is broadcast. The action bar home item is mapped to
 * onBackPressed.
 */
package com.BelvaTix.Application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.BelvaTix.Misc.SoraText;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class SoraPreferenceActivity extends SherlockPreferenceActivity
{
	private static final String ACTION_EXIT_APPLICATION = "EXIT_APPLICATION";
	private BroadcastReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Kept in a field so onDestroy unregisters the same instance.
		mReceiver = new MyBroadcastReceiver();
		IntentFilter mIntentFilter = new IntentFilter(ACTION_EXIT_APPLICATION);
		// Registered on the process-wide LocalBroadcastManager until this activity is destroyed, so
		// ExitApplication from any Sora base class finishes it while it is open.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, mIntentFilter);
	}
	
	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context mContext, Intent mIntent)
	    {
	    	// getActivity returns this outer activity, so the receiver finishes the instance that
	    	// registered it.
	    	getActivity().finish();
	    }
	}
	
	@Override
	@Deprecated
	public void addPreferencesFromIntent(Intent mIntent)
	{
		super.addPreferencesFromIntent(mIntent);
		// Binding follows super so findPreference can see the newly added entries. Each call
		// rebinds every annotated field, so a field whose key arrives in a later call is null
		// until that call.
		SetInject();
		onCreateFinish();
	}
	
	@Override
	@Deprecated
	public void addPreferencesFromResource(int ResID)
	{
		super.addPreferencesFromResource(ResID);
		SetInject();
		onCreateFinish();
	}
	
	/**
	 * Empty hook for subclasses, run after every binding pass.
	 */
	protected void onCreateFinish()
	{
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem Item)
	{
		switch (Item.getItemId())
		{
			case android.R.id.home:
				// The home/up item acts as back and is reported handled.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(Item);
		}
	}
	
	// Binds @SoraPreference fields to their preferences and wires the named handler methods
	private void SetInject()
	{
		// Only the runtime class's own declared fields are scanned.
		Field[] FieldArray = getClass().getDeclaredFields();
		if (FieldArray != null && FieldArray.length > 0)
		{
			for (Field mField : FieldArray)
			{
				SoraPreference SP = mField.getAnnotation(SoraPreference.class);
				if (SP != null)
				{
					try
					{
						mField.setAccessible(true);
						// findPreference returns null for an unknown key, leaving the field null
						// with no listeners. A field type that does not fit throws, and the
						// exception is logged.
						mField.set(this, findPreference(SP.Key()));
						
						Object mObject = mField.get(this);
						if (mObject instanceof Preference)
						{
							Preference mPreference = (Preference)mObject;
							String OnClickMethod = SP.OnClick();
							if (!SoraText.IsEmpty(OnClickMethod))
							{
								mPreference.setOnPreferenceClickListener(new SoraListener(OnClickMethod));
							}
							String OnChangeMethod = SP.OnChange();
							if (!SoraText.IsEmpty(OnChangeMethod))
							{
								mPreference.setOnPreferenceChangeListener(new SoraListener(OnChangeMethod));
							}
						}
					}
					catch (Throwable Error)
					{
						Error.printStackTrace();
					}					
				}
			}
		}
	}
	
	private class SoraListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
	{
		private String MethodName;
		
		public SoraListener(String MethodName)
		{
			this.MethodName = MethodName;
		}
		
		@Override
		public boolean onPreferenceClick(Preference mPreference)
		{
			boolean IsConsumed = false;
			try
			{
				Class<? extends Activity> mClass = getActivity().getClass();
				// The handler must be declared on the runtime activity class and take exactly one
				// Preference.
				Method mMethod = mClass.getDeclaredMethod(MethodName, Preference.class);
				if (mMethod != null)
				{
					Object Result = mMethod.invoke(getActivity(), mPreference);
					// A result whose text is "true", in any case, marks the click handled. A void
					// handler or any failure gives false.
					IsConsumed = (Result == null) ? false : Boolean.valueOf(Result.toString());
				}
			}
			catch (Throwable Error)
			{
				Error.printStackTrace();
			}
			return IsConsumed;
		}

		@Override
		public boolean onPreferenceChange(Preference mPreference, Object NewValue)
		{
			// Returning false from a change listener stops the preference from storing the new
			// value, so a void, missing or failing handler rejects the change.
			boolean IsConsumed = false;
			try
			{
				Class<? extends Activity> mClass = getActivity().getClass();
				// Change handlers need exactly (Preference, Object); the Object is the proposed
				// new value.
				Method mMethod = mClass.getDeclaredMethod(MethodName, Preference.class, Object.class);
				if (mMethod != null)
				{
					Object Result = mMethod.invoke(getActivity(), mPreference, NewValue);
					IsConsumed = (Result == null) ? false : Boolean.valueOf(Result.toString());
				}
			}
			catch (Throwable Error)
			{
				Error.printStackTrace();
			}
			return IsConsumed;
		}
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected static @interface SoraPreference
	{
		// Key passed to findPreference. Handler names default to empty, which adds no listener.
		String Key();
		String OnClick() default "";
		String OnChange() default "";
	}
	
	protected Context getContext()
	{
		return getApplicationContext();
	}
	
	protected void ExitApplication()
	{
		// Each open activity registered for this action, this one included, finishes on receipt.
		Intent mIntent = new Intent(ACTION_EXIT_APPLICATION);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
	}
	
	protected PreferenceActivity getActivity()
	{
		return this;
	}
}
