package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The base of the app's screens: it sets the screen's content through the setContentView() hook
 * and makes its toolbar the action bar.
 */
public abstract class AndromoActivity extends AppCompatActivity 
{
	/**
	 * Sets the screen's content view.
	 */
	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null && isToolbarEnabled()) 
		{
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) 
			{
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) 
		{
			Drawable background = toolbar.getBackground();
			int color = (background instanceof ColorDrawable) ? ((ColorDrawable) background).getColor() : -1;
			int textColor = -1;
			for (int i = 0; i < toolbar.getChildCount(); i++) 
			{
				if (toolbar.getChildAt(i) instanceof TextView) 
				{
					textColor = ((TextView) toolbar.getChildAt(i)).getCurrentTextColor();
				}
			}
			onToolbarSwatchReady(color, textColor);
		}
	}

	/**
	 * The toolbar's colors are known: its background color and its title's color, -1 when unknown.
	 */
	protected void onToolbarSwatchReady(int color, int textColor) 
	{
	}

	public void setToolbarTitle(int titleRes) 
	{
		setTitle(titleRes);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			actionBar.setTitle(titleRes);
		}
	}

	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMenu) 
	{
		super.onCreateOptionsMenu(menu);
		return showMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home) 
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected boolean isToolbarEnabled() 
	{
		return true;
	}

	protected boolean isParentReachable() 
	{
		return false;
	}

	protected boolean isDetailActivity() 
	{
		return false;
	}

	protected boolean getHandleCustomWindowColor() 
	{
		return false;
	}

	protected String getActivityTitleForAnalytics() 
	{
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics() 
	{
		return getClass().getSimpleName();
	}

	/**
	 * The screens whose Up leads back to them, by class name.
	 */
	public String[] getParentClassNamesArray() 
	{
		return new String[0];
	}

	/**
	 * Called when an ad whose loading was put off may be loaded.
	 */
	public void onDelayedAdLoad() 
	{
	}

	/**
	 * Tells whether a screen's Up leads anywhere: one of its parents is a screen of this app.
	 */
	public static class ParentChecker 
	{
		public boolean check(Activity activity, String theme) 
		{
			if (activity instanceof AndromoActivity) 
			{
				for (String className : ((AndromoActivity) activity).getParentClassNamesArray()) 
				{
					try 
					{
						if (Activity.class.isAssignableFrom(Class.forName(className))) 
						{
							return true;
						}
					} 
					catch (ClassNotFoundException e) 
					{
						// Not a screen of this app
					}
				}
			}
			return false;
		}
	}
}
