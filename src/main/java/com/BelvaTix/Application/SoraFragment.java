/*
 * Base fragment that, once the host activity exists, fills fields marked with SoraView from the
 * activity's views. It also attaches listeners that call handler methods by name through
 * reflection. onActivityCreated runs the binding first and then the onCreatedFinish hook, so the
 * hook can use bound fields. Each listener looks its handler up on the fragment's runtime class
 * every time an event fires. ExitApplication sends a local broadcast that the Sora activity base
 * classes answer by finishing themselves.
 */
package com.BelvaTix.Application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.BelvaTix.Misc.SoraText;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class SoraFragment extends Fragment
{	
	private static final String ACTION_EXIT_APPLICATION = "EXIT_APPLICATION";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Binding follows super so the activity's views can be looked up; a subclass overriding
		// onCreatedFinish sees its fields already set.
		SetInject();
		onCreatedFinish();
	}
	
	/**
	 * Empty hook for subclasses, run after binding on each onActivityCreated.
	 */
	protected void onCreatedFinish()
	{
		
	}
	
	// Binds @SoraView fields to their views and wires the named handler methods
	private void SetInject()
	{
		// Only fields declared on the runtime class itself are returned, so annotated fields in an
		// intermediate superclass stay unbound.
		Field[] FieldArray = getClass().getDeclaredFields();
		if (FieldArray != null && FieldArray.length > 0)
		{
			for (Field mField : FieldArray)
			{
				SoraView SV = mField.getAnnotation(SoraView.class);
				if (SV != null)
				{
					try
					{
						mField.setAccessible(true);
						// The lookup goes through the hosting activity, not the fragment's own
						// view. An unknown ID sets the field to null, and neither instanceof
						// branch below runs. A field type that does not fit the view makes set
						// throw, and the catch below logs it.
						mField.set(this, getActivity().findViewById(SV.ID()));
						
						Object mObject = mField.get(this);
						if (mObject instanceof View)
						{
							View mView = (View)mObject;
							String OnClick = SV.OnClick();
							if (!SoraText.IsEmpty(OnClick))
							{
								mView.setOnClickListener(new SoraListener(OnClick));
							}
							String OnLongClick = SV.OnLongClick();
							if (!SoraText.IsEmpty(OnLongClick))
							{
								mView.setOnLongClickListener(new SoraListener(OnLongClick));
							}
						}
						if (mObject instanceof AbsListView)
						{
							AbsListView ALV = (AbsListView)mObject;
							String OnItemClick = SV.OnItemClick();
							if (!SoraText.IsEmpty(OnItemClick))
							{
								ALV.setOnItemClickListener(new SoraListener(OnItemClick));
							}
							String OnItemLongClick = SV.OnItemLongClick();
							if (!SoraText.IsEmpty(OnItemLongClick))
							{
								ALV.setOnItemLongClickListener(new SoraListener(OnItemLongClick));
							}
						}
					}
					catch (Throwable Error)
					{
						// Failures are logged per field, and the remaining fields are still
						// processed.
						Error.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Each wired event gets its own instance, which stores only the handler name.
	 */
	private class SoraListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
	{
		private String MethodName;
		
		public SoraListener(String MethodName)
		{
			this.MethodName = MethodName;
		}

		@Override
		public void onClick(View mView)
		{
			try
			{
				Class<? extends Fragment> mClass = getFragment().getClass();
				// Finds only a method declared on the runtime class with exactly one View
				// parameter. A missing handler throws and is logged, so the click does nothing.
				Method mMethod = mClass.getDeclaredMethod(MethodName, View.class);
				if (mMethod != null)
				{
					mMethod.invoke(getFragment(), mView);
				}
			}
			catch (Throwable Error)
			{
				Error.printStackTrace();
			}
		}

		@Override
		public boolean onLongClick(View mView)
		{
			boolean IsConsumed = false;
			try
			{
				Class<? extends Fragment> mClass = getFragment().getClass();
				Method mMethod = mClass.getDeclaredMethod(MethodName, View.class);
				if (mMethod != null)
				{
					Object Result = mMethod.invoke(getFragment(), mView);
					// The result is parsed from its text. A handler returning Boolean.TRUE gives
					// "true" and consumes the long click. A void handler returns null, and any
					// failure leaves false.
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
		public void onItemClick(AdapterView<?> Parent, View mView, int Position, long ID)
		{
			try
			{
				Class<? extends Fragment> mClass = getFragment().getClass();
				// Item handlers need exactly (AdapterView, View, int, long).
				Method mMethod = mClass.getDeclaredMethod(MethodName, AdapterView.class, View.class, int.class, long.class);
				if (mMethod != null)
				{
					mMethod.invoke(getFragment(), Parent, mView, Position, ID);
				}
			}
			catch (Throwable Error)
			{
				Error.printStackTrace();
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> Parent, View mView, int Position, long ID)
		{
			boolean IsConsumed = false;
			try
			{
				Class<? extends Fragment> mClass = getFragment().getClass();
				Method mMethod = mClass.getDeclaredMethod(MethodName, AdapterView.class, View.class, int.class, long.class);
				if (mMethod != null)
				{
					Object Result = mMethod.invoke(getFragment(), Parent, mView, Position, ID);
					// As in onLongClick, only a result whose text is "true", ignoring case,
					// consumes the event.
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
	
	protected Context getContext()
	{
		return getActivity().getApplicationContext();
	}
	
	protected Fragment getFragment()
	{
		return this;
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected static @interface SoraView
	{
		// Required view ID. A handler name left at its empty default adds no listener for that
		// event.
		int ID();
		String OnClick() default "";
		String OnLongClick() default "";
		String OnItemClick() default "";
		String OnItemLongClick() default"";
	}
	
	protected void ExitApplication()
	{
		// The action text must match the copy of the constant that each activity base class
		// registers.
		Intent mIntent = new Intent(ACTION_EXIT_APPLICATION);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
	}
}
