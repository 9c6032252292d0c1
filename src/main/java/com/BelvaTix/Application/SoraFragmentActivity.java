/*
 * Base activity that binds SoraView fields and named click handlers by reflection each time a
 * content view is set. It also finishes itself when the local EXIT_APPLICATION broadcast arrives.
 * onCreate registers a receiver, and onDestroy removes it. Every setContentView variant calls
 * super, then SetInject, then the onCreateFinish hook. Listeners look up their handler on the
 * activity's runtime class on each event, and the action bar home item is routed to onBackPressed.
 */
package com.BelvaTix.Application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class SoraFragmentActivity extends SherlockFragmentActivity
{
	private static final String ACTION_EXIT_APPLICATION = "EXIT_APPLICATION";
	/**
	 * Kept so onDestroy can unregister the same receiver instance that onCreate registered.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Each instance registers its own receiver until it is destroyed, so a single
		// ExitApplication call finishes every open instance.
		mReceiver = new MyBroadcastReceiver(SoraFragmentActivity.this);
		IntentFilter mIntentFilter = new IntentFilter(ACTION_EXIT_APPLICATION);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, mIntentFilter);
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregistering before super stops broadcasts to a destroyed activity. It also stops the
		// broadcast manager from holding on to the receiver and, through it, the activity.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * The activity that created this receiver; onReceive finishes exactly that instance.
		 */
		private Activity mActivity;
		
		public MyBroadcastReceiver(Activity mActivity)
		{
			this.mActivity = mActivity;
		}
		
	    @Override
	    public void onReceive(Context mContext, Intent mIntent)
	    {
	    	mActivity.finish();
	    }
	}
	
	@Override
	public void setContentView(int LayoutResId)
	{
		// super must run first so findViewById in SetInject sees the new layout. Calling
		// setContentView again rebinds the fields and runs onCreateFinish again.
		super.setContentView(LayoutResId);
		SetInject();
		onCreateFinish();
	}
	
	@Override
	public void setContentView(View mView)
	{
		super.setContentView(mView);
		SetInject();
		onCreateFinish();
	}
	
	@Override
	public void setContentView(View mView, ViewGroup.LayoutParams mLayoutParams)
	{
		super.setContentView(mView, mLayoutParams);
		SetInject();
		onCreateFinish();
	}
	
	/**
	 * Empty hook for subclasses, run after binding on every setContentView call.
	 */
	protected void onCreateFinish()
	{
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem Item)
	{
		switch (Item.getItemId())
		{
			// The action bar home/up item acts like the back key and is reported as handled.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				// Other items go to the superclass.
				return super.onOptionsItemSelected(Item);
		}
	}
	
	// Binds @SoraView fields to their views and wires the named handler methods
	private void SetInject()
	{
		// Only fields declared on the runtime class itself are scanned, not those of its
		// superclasses.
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
						// An unknown ID leaves the field null and wires nothing. An incompatible
						// field type throws, and the catch below logs it before moving on to the
						// next field.
						mField.set(this, findViewById(SV.ID()));
						
						Object mObject = mField.get(this);
						if (mObject instanceof View)
						{
							View mView = (View)mObject;
							String OnClickMethod = SV.OnClick();
							// An empty name, which is the annotation default, means no click
							// listener is set.
							if (OnClickMethod != null && OnClickMethod.length() > 0)
							{
								mView.setOnClickListener(new SoraListener(OnClickMethod));
							}
							String OnLongClickMethod = SV.OnLongClick();
							if (OnLongClickMethod != null && OnLongClickMethod.length() > 0)
							{
								mView.setOnLongClickListener(new SoraListener(OnLongClickMethod));
							}
						}
						// A list view has already passed the View check above, so it can receive
						// both kinds of listener.
						if (mObject instanceof AbsListView)
						{
							AbsListView ALV = (AbsListView)mObject;
							String OnItemClickMethod = SV.OnItemClick();
							if (OnItemClickMethod != null && OnItemClickMethod.length() > 0)
							{
								ALV.setOnItemClickListener(new SoraListener(OnItemClickMethod));
							}
							String OnItemLongClickMethod = SV.OnItemLongClick();
							if (OnItemLongClickMethod != null && OnItemLongClickMethod.length() > 0)
							{
								ALV.setOnItemLongClickListener(new SoraListener(OnItemLongClickMethod));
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
	
	/**
	 * Each wired event gets its own listener, which holds just the handler name and resolves the
	 * method on every event.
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
				Class<? extends Activity> mClass = getActivity().getClass();
				// The handler must be declared on the runtime activity class with exactly one View
				// parameter. Otherwise the exception is logged and the click is ignored.
				Method mMethod = mClass.getDeclaredMethod(MethodName, View.class);
				if (mMethod != null)
				{
					mMethod.invoke(getActivity(), mView);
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
				Class<? extends Activity> mClass = getActivity().getClass();
				Method mMethod = mClass.getDeclaredMethod(MethodName, View.class);
				if (mMethod != null)
				{
					Object Result = mMethod.invoke(getActivity(), mView);
					// Example: a handler returning true yields "true", and the long click is
					// consumed. A void handler yields null, giving false.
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
				Class<? extends Activity> mClass = getActivity().getClass();
				// Item handlers need exactly (AdapterView, View, int, long); position and ID are
				// passed boxed.
				Method mMethod = mClass.getDeclaredMethod(MethodName, AdapterView.class, View.class, int.class, long.class);
				if (mMethod != null)
				{
					mMethod.invoke(getActivity(), Parent, mView, Position, ID);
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
				Class<? extends Activity> mClass = getActivity().getClass();
				Method mMethod = mClass.getDeclaredMethod(MethodName, AdapterView.class, View.class, int.class, long.class);
				if (mMethod != null)
				{
					Object Result = mMethod.invoke(getActivity(), Parent, mView, Position, ID);
					// A failure at any step leaves IsConsumed false, so the long click is not
					// consumed.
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
	protected static @interface SoraView
	{
		// Required ID passed to findViewById. Handler names default to empty, which wires nothing.
		int ID();
		String OnClick() default "";
		String OnLongClick() default "";
		String OnItemClick() default "";
		String OnItemLongClick() default"";
	}
	
	protected Context getContext()
	{
		// LocalBroadcastManager.getInstance gives one process-wide instance, so registering and
		// sending reach the same manager.
		return getApplicationContext();
	}
	
	protected void ExitApplication()
	{
		// Each open activity that registered for this action in onCreate, this one included,
		// finishes on receipt.
		Intent mIntent = new Intent(ACTION_EXIT_APPLICATION);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
	}
	
	protected FragmentActivity getActivity()
	{
		// Gives SoraListener the outer activity, on whose class the handlers are looked up.
		return this;
	}
}
