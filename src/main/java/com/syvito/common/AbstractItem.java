/*
 * Defines what a displayable item exposes: title, summary, content, GUID, icon object, distance
 * text, an LL value and keyed string lookup with a default.
 */
package com.syvito.common;

public interface AbstractItem {

	public abstract Object getIconBitmap();

	public abstract String getDistance();

	public abstract String getTitle();
	
	public abstract String getContent();
	
	public abstract String getGUID();
	
	public abstract String getSummary();
	
	public abstract LL getLL();
	public abstract String getString(String key, String _dflt);
	
	
}
