/*
 * Base preference fragment that binds fields marked SoraPreference to its preferences by key.
 * Binding runs after each addPreferencesFromResource or addPreferencesFromIntent call, followed by
 * the onCreatedFinish hook. The listeners it attaches look up and invoke the named handlers on the
 * hosting activity's class, not on the fragment, so handler methods must be declared in that
 * activity. It registers no receiver; ExitApplication only sends the local exit broadcast that the
 * Sora activity base classes act on.
 */
package com.BelvaTix.Application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.BelvaTix.Misc.SoraText;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class SoraPreferenceFragment extends PreferenceFragment
{
	private static final String ACTION_EXIT_APPLICATION = "EXIT_APPLICATION";

	@Override
	public void addPreferencesFromResource(int ResID)
	{
		super.addPreferencesFromResource(ResID);
		// super runs first so findPreference sees the new entries; each call rebinds every
		// annotated field.
		SetInject();
		onCreatedFinish();
	}
	
	@Override
	public void addPreferencesFromIntent(Intent mIntent)
	{
		super.addPreferencesFromIntent(mIntent);
		SetInject();
		onCreatedFinish();
	}
	
	protected void onCreatedFinish()
	{
		
	}
	
	// Binds @SoraPreference fields to their preferences and wires the named handler methods
	private void SetInject()
	{
		// Scans only the fragment's own runtime class, while findPreference below searches this
		// fragment's preference screen.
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
						// An unknown key leaves the field null and wires nothing.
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
				// The method is looked up on the hosting activity with exactly one Preference
				// parameter. If the fragment is detached, getActivity is null, and the resulting
				// exception is logged and returns false.
				Class<? extends Activity> mClass = getActivity().getClass();
				Method mMethod = mClass.getDeclaredMethod(MethodName, Preference.class);
				if (mMethod != null)
				{
					Object Result = mMethod.invoke(getActivity(), mPreference);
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
			// A false result tells the preference not to store the new value, so a void, missing
			// or failing handler rejects the change.
			boolean IsConsumed = false;
			try
			{
				Class<? extends Activity> mClass = getActivity().getClass();
				Method mMethod = mClass.getDeclaredMethod(MethodName, Preference.class, Object.class);
				if (mMethod != null)
				{
					// Example: the handler returns Boolean.TRUE, its text is "true", and the new
					// value is accepted.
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
		String Key();
		String OnClick() default "";
		String OnChange() default "";
	}
	
	@Override
	public Context getContext()
	{
		// Requires an attached fragment, since getActivity is null otherwise.
		return getActivity().getApplicationContext();
	}
	
	protected void ExitApplication()
	{
		Intent mIntent = new Intent(ACTION_EXIT_APPLICATION);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
	}
	
	protected PreferenceFragment getFragment()
	{
		return this;
	}
}
