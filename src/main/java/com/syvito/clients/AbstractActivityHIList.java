package com.syvito.clients;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

/**
 * An HI screen with the drawer and one list (layout hi_wrapper_list), built once when the screen
 * is created: _configureData loads the rows (items stays null when the data is missing), then
 * _configureUI shows them under the nav bar's title.
 */
public abstract class AbstractActivityHIList extends AbstractActivityHIDrawerBasic
	{

	List<? extends AbstractItem> items;

	public TextView uiNavTitle;
	public ImageButton uiOpenCloseButton;
	public View uiView;
	public ListView uiListView;

	/**
	 * Loads the rows into items.
	 */
	protected abstract void _configureData();

	/**
	 * Gives uiListView its adapter over items, and uiNavTitle its title.
	 */
	abstract void _showItems();

	@Override
	public void onCreate( Bundle _bundle )
		{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);

		this.setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		PostHelper.onCreate(this);

		AbstractTab.commonActivityIntentSetup(this,this.getIntent());

		this._configureDrawerData();
		this._configureDrawerUI();
		this._configureData();
		this._configureUI();
		}

	@Override
	protected void onDestroy()
		{
		super.onDestroy();
		PostHelper.onDestroy(this);
		}

	/**
	 * Without rows the list stays empty and the nav bar untitled.
	 */
	protected void _configureUI()
		{
		HIHelper.setupBackgroundView(this,this.uiView);

		if( this.items == null )
			{
			LogHelper.error(true,this,"_configureUI","unexpected items=null");
			return;
			}

		this._showItems();
		}

	}
