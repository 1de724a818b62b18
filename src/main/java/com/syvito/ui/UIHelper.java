package com.syvito.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syvito.android.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Binds an activity's views by naming convention. A public field ui&lt;Name&gt; of a View type is
 * the view with id R.id.ui&lt;Name&gt;; its events go to the activity's public methods
 * ui&lt;Name&gt;_onClick(&lt;field type&gt;) and ui&lt;Name&gt;_onItemClick(ListView, Object) when
 * they exist.
 */
public class UIHelper {

	/**
	 * Sets each public View field (also inherited ones) whose name is an id in R.id to the view
	 * with that id. Fields whose name is no id keep their value.
	 */
	public static void bindViews(Activity _activity) {
		for (Field field : _activity.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
				continue;
			}
			int id;
			try {
				id = R.id.class.getField(field.getName()).getInt(null);
			} catch (NoSuchFieldException x) {
				continue;
			} catch (IllegalAccessException x) {
				throw new RuntimeException(x);
			}
			set(field, _activity, _activity.findViewById(id));
		}
	}

	/**
	 * Sends clicks of each bound Button field ui&lt;Name&gt; to ui&lt;Name&gt;_onClick(&lt;field type&gt;).
	 */
	public static void hookupButtons(Activity _activity) {
		hookupClicks(_activity, Button.class);
	}

	/**
	 * Sends clicks of each bound ImageButton field ui&lt;Name&gt; to ui&lt;Name&gt;_onClick(&lt;field type&gt;).
	 */
	public static void hookupImageButtons(Activity _activity) {
		hookupClicks(_activity, ImageButton.class);
	}

	/**
	 * Sends item clicks of each bound ListView field ui&lt;Name&gt; to
	 * ui&lt;Name&gt;_onItemClick(ListView, Object item), item being the adapter's item.
	 */
	public static void hookupListViews(final Activity _activity) {
		for (Field field : _activity.getClass().getFields()) {
			if (!ListView.class.isAssignableFrom(field.getType())) {
				continue;
			}
			ListView listView = (ListView) get(field, _activity);
			final Method handler = handler(_activity, field.getName() + "_onItemClick", ListView.class, Object.class);
			if (listView != null && handler != null) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
						invoke(handler, _activity, _parent, _parent.getItemAtPosition(_position));
					}
				});
			}
		}
	}

	public static void makeVisible(View _view, boolean _visible) {
		_view.setVisibility(_visible ? View.VISIBLE : View.GONE);
	}

	private static void hookupClicks(final Activity _activity, Class<? extends View> _type) {
		for (Field field : _activity.getClass().getFields()) {
			if (!_type.isAssignableFrom(field.getType())) {
				continue;
			}
			View view = (View) get(field, _activity);
			final Method handler = handler(_activity, field.getName() + "_onClick", field.getType());
			if (view != null && handler != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						invoke(handler, _activity, _view);
					}
				});
			}
		}
	}

	// The public method of that name and parameters, or null if the activity has none.
	private static Method handler(Activity _activity, String _name, Class<?>... _parameterTypes) {
		try {
			return _activity.getClass().getMethod(_name, _parameterTypes);
		} catch (NoSuchMethodException x) {
			return null;
		}
	}

	private static void invoke(Method _method, Object _target, Object... _args) {
		try {
			_method.invoke(_target, _args);
		} catch (InvocationTargetException x) {
			throw new RuntimeException(x.getCause());
		} catch (IllegalAccessException x) {
			throw new RuntimeException(x);
		}
	}

	private static Object get(Field _field, Object _target) {
		try {
			return _field.get(_target);
		} catch (IllegalAccessException x) {
			throw new RuntimeException(x);
		}
	}

	private static void set(Field _field, Object _target, Object _value) {
		try {
			_field.set(_target, _value);
		} catch (IllegalAccessException x) {
			throw new RuntimeException(x);
		}
	}
}
