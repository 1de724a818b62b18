package com.syvito.ui;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves and restores an activity's state: its public String fields (such as guid), each under
 * the field's name.
 */
public class UIBundleHelper {

	public static void saveActivityStateToBundle(Activity _activity, Bundle _bundle) {
		try {
			for (Field field : stateFields(_activity)) {
				_bundle.putString(field.getName(), (String) field.get(_activity));
			}
		} catch (IllegalAccessException x) {
			throw new RuntimeException(x);
		}
	}

	/**
	 * A null bundle (a first start) restores nothing; fields missing from the bundle keep their
	 * value.
	 */
	public static void restoreActivityStateFromBundle(Activity _activity, Bundle _bundle) {
		if (_bundle == null) {
			return;
		}
		try {
			for (Field field : stateFields(_activity)) {
				if (_bundle.containsKey(field.getName())) {
					field.set(_activity, _bundle.getString(field.getName()));
				}
			}
		} catch (IllegalAccessException x) {
			throw new RuntimeException(x);
		}
	}

	// The public String fields that are neither static nor final, inherited ones included.
	private static List<Field> stateFields(Activity _activity) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : _activity.getClass().getFields()) {
			int modifiers = field.getModifiers();
			if (field.getType() == String.class && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
				fields.add(field);
			}
		}
		return fields;
	}
}
