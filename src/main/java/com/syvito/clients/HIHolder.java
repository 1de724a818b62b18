package com.syvito.clients;

import android.graphics.Bitmap;

import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;

/**
 * Row holder of the HI lists: a row whose item has no icon of its own shows the default icon,
 * when the rows show icons.
 */
public class HIHolder extends StandardHolder
	{

	Bitmap defaultIcon;

	public void setDefaultIcon( Bitmap _defaultIcon )
		{
		this.defaultIcon = _defaultIcon;
		}

	@Override
	public void bind( AbstractItem _item, StandardGraphics _graphics )
		{
		super.bind(_item,_graphics);

		if( this.icon != null && !_graphics.isIconHidden() && _item.getIconBitmap() == null )
			{
			this.icon.setImageBitmap(this.defaultIcon);
			}
		}

	/**
	 * A fresh holder with the same default icon.
	 */
	@Override
	public StandardHolder clone()
		{
		HIHolder holder = new HIHolder();
		holder.setDefaultIcon(this.defaultIcon);
		return holder;
		}

	}
