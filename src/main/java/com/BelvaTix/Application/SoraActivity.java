/*
 * Base activity that, after any setContentView overload, fills the subclass's SoraView fields by
 * view ID, attaches listeners that call activity methods by name through reflection, and then
 * calls onCreateFinish. Every instance also listens on the app's LocalBroadcastManager for the
 * exit action and finishes when it arrives, so ExitApplication closes all live instances. The home
 * menu item is routed to onBackPressed.
 */
package com.BelvaTix.Application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.BelvaTix.Misc.SoraText;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class SoraActivity extends SherlockActivity {

	private static final String ACTION_EXIT_APPLICATION = "EXIT_APPLICATION";

	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each instance registers its own receiver until it is destroyed, so one ExitApplication
		// call finishes every open SoraActivity.
		mReceiver = new MyBroadcastReceiver();
		IntentFilter mIntentFilter = new IntentFilter(ACTION_EXIT_APPLICATION);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				mReceiver, mIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver added in onCreate, so the broadcast manager no longer calls finish
		// on this destroyed activity.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void setContentView(int LayoutResId) {
		super.setContentView(LayoutResId);

		// Injection must follow super.setContentView because findViewById only finds views once
		// the layout is set. onCreateFinish runs last, so overrides see the filled fields. Calling
		// setContentView again injects again and runs the hook again.
		SetInject();

		onCreateFinish();
	}

	@Override
	public void setContentView(View mView) {
		super.setContentView(mView);

		SetInject();

		onCreateFinish();
	}

	@Override
	public void setContentView(View mView, ViewGroup.LayoutParams mLayoutParams) {
		super.setContentView(mView, mLayoutParams);

		SetInject();

		onCreateFinish();
	}

	/**
	 * Hook for subclasses, called after every setContentView once annotated fields are set; empty
	 * by default.
	 */
	protected void onCreateFinish() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem Item) {
		boolean Result = false;
		switch (Item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			Result = true;
			break;
		default:
			Result = super.onOptionsItemSelected(Item);
			break;
		}
		return Result;
	}

	private void SetInject() {
		// getDeclaredFields on the runtime class returns only fields declared in the concrete
		// subclass, so annotated fields in an intermediate superclass are never injected.
		Field[] FieldArray = getClass().getDeclaredFields();
		if (FieldArray != null && FieldArray.length > 0) {
			for (Field mField : FieldArray) {
				SoraView SV = mField.getAnnotation(SoraView.class);
				if (SV != null) {
					try {
						mField.setAccessible(true);
						// If the ID is not in the layout, findViewById gives null, the field
						// becomes null and the instanceof checks skip listener setup. A field
						// whose type cannot hold the view throws, and the catch below reports it
						// before moving to the next field.
						mField.set(this, findViewById(SV.ID()));

						Object mObject = mField.get(this);

						if (mObject instanceof View) {
							View mView = (View) mObject;

							String OnClickMethod = SV.OnClick();
							if (!SoraText.IsEmpty(OnClickMethod)) {
								mView.setOnClickListener(new SoraListener(
										OnClickMethod));
							}

							String OnLongClickMethod = SV.OnLongClick();
							if (!SoraText.IsEmpty(OnLongClickMethod)) {
								mView.setOnLongClickListener(new SoraListener(
										OnLongClickMethod));
							}
						}

						// AbsListView extends View, so for a list both this block and the one
						// above run, each only for handler names that are not empty.
						if (mObject instanceof AbsListView) {
							AbsListView ALV = (AbsListView) mObject;

							String OnItemClickMethod = SV.OnItemClick();
							if (!SoraText.IsEmpty(OnItemClickMethod)) {
								ALV.setOnItemClickListener(new SoraListener(
										OnItemClickMethod));
							}

							String OnItemLongClickMethod = SV
									.OnItemLongClick();
							if (!SoraText.IsEmpty(OnItemLongClickMethod)) {
								ALV.setOnItemLongClickListener(new SoraListener(
										OnItemLongClickMethod));
							}
						}
					} catch (Throwable Error) {
						Error.printStackTrace();
					}
				}
			}
		}
	}

	protected Context getContext() {
		// This is the application context, so every instance registers, unregisters and sends
		// through the same LocalBroadcastManager.
		return this.getApplicationContext();
	}

	protected Activity getActivity() {
		return this;
	}

	protected void ExitApplication() {
		Intent mIntent = new Intent(ACTION_EXIT_APPLICATION);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			getActivity().finish();
		}
	}

	/**
	 * One listener type serves all four event kinds. Each event looks up MethodName on the
	 * activity's concrete class when it fires, so a missing or mismatched handler fails only on
	 * interaction, with the NoSuchMethodException printed.
	 */
	private class SoraListener implements View.OnClickListener,
			View.OnLongClickListener, AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {

		private String MethodName;

		public SoraListener(String MethodName) {
			this.MethodName = MethodName;
		}

		@Override
		public void onClick(View mView) {
			try {
				Class<? extends Activity> mClass = getActivity().getClass();
				// The handler must be declared directly on the concrete class with exactly one
				// View parameter; getDeclaredMethod does not find inherited methods.
				Method mMethod = mClass.getDeclaredMethod(
						MethodName, View.class);
				if (mMethod != null) {
					mMethod.invoke(getActivity(), mView);
				}
			} catch (Throwable Error) {
				Error.printStackTrace();
			}
		}

		@Override
		public boolean onLongClick(View mView) {
			boolean Result = false;
			try {
				Class<? extends Activity> mClass = getActivity().getClass();
				Method mMethod = mClass.getDeclaredMethod(
						MethodName, View.class);
				if (mMethod != null) {
					Object mObject = mMethod.invoke(getActivity(), mView);
					if (mObject == null) {
						Result = false;
					} else {
						// The result is true only if the returned value's text is "true", ignoring
						// case. A Boolean.TRUE return consumes the long click, while a void
						// handler yields null and so false.
						Result = Boolean.valueOf(mObject.toString());
					}
				}
			} catch (Throwable Error) {
				Error.printStackTrace();
			}
			return Result;
		}

		@Override
		public void onItemClick(AdapterView<?> Parent, View mView,
				int Position, long ID) {
			try {
				Class<? extends Activity> mClass = getActivity().getClass();
				// Item handlers need the exact parameter types (AdapterView, View, int, long),
				// with primitive int and long.
				Method mMethod = mClass.getDeclaredMethod(
						MethodName, AdapterView.class, View.class, int.class,
						long.class);
				if (mMethod != null) {
					mMethod.invoke(getActivity(), Parent, mView, Position,
							ID);
				}
			} catch (Throwable Error) {
				Error.printStackTrace();
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> Parent, View mView,
				int Position, long ID) {
			boolean Result = false;
			try {
				Class<? extends Activity> mClass = getActivity().getClass();
				Method mMethod = mClass.getDeclaredMethod(
						MethodName, AdapterView.class, View.class, int.class,
						long.class);
				if (mMethod != null) {
					Object mObject = mMethod.invoke(getActivity(),
							Parent, mView, Position, ID);
					if (mObject == null) {
						Result = false;
					} else {
						Result = Boolean.valueOf(mObject.toString());
					}
				}
			} catch (Throwable Error) {
				Error.printStackTrace();
			}
			return Result;
		}
	}

	/**
	 * Runtime retention lets getAnnotation see it during injection. ID is required, and a handler
	 * name left at the empty default means no listener of that kind.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	protected @interface SoraView {
		int ID();

		String OnClick() default "";

		String OnLongClick() default "";

		String OnItemClick() default "";

		String OnItemLongClick() default "";
	}
}
