/*
 * Hosts a two-page station search: page 0 shows the list fragment and page 1 the map fragment,
 * both held in a ViewPager fed by the nested adapter. Paging is turned off on the pager, so page
 * changes come from the switcher view, whose listener picks the page and sends the matching
 * analytics screen. Each page selection then reaches onPageSelected, which checks the fragment
 * type to fire the matching tracking event. On start the list event fires, and the shared
 * interstitial ad is shown when the app returns from the background.
 */
package de.meldalio.fuelcompanion.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.fragments.SearchFragmentList;
import de.meldalio.fuelcompanion.fragments.SearchFragmentMap;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.InterstitialAd;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.views.SimpleSwitcherView;
import de.meldalio.fuelcompanion.views.StopSwipeViewPager;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

public class SearchGasStationActivity extends AbstractRestartLocationActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Position of the list page; getItem maps every other position to the map page.
	 */
	private static final int LIST_INDEX = 0;
	/**
	 * Page count returned by getCount, so FRAGMENT_SIZE - 1 is the map page (1).
	 */
	private static final int FRAGMENT_SIZE = 2;

	public static final String SEARCH_TOWN_TAG_PART = "Suche_Stadt";
	public static final String SEARCH_GAS_STATION_TAG_PART = "Suche_Tankstelle";
	public static final String INTERNAL_SEARCH_TAG_PART = "Interne_Suche::";
	public static final String MENU_TAG_PART = "Menu::";

	private PagerAdapter adapter;
	private StopSwipeViewPager pager;

	private InterstitialAd ad;

	private TopBarView topBarView;

	private SimpleSwitcherView simpleSwitcherView;

	@Override
	public void onPageSelected(int position)
	{
		// instantiateItem hands back the fragment for this position, so its class, not the index,
		// decides which of the two events is tracked.
		Fragment currentFragment = (Fragment) adapter.instantiateItem(pager, position);
		if (currentFragment instanceof SearchFragmentMap)
		{
			TrackingUtils.trackSearchGasStationCityAppeared(this);
		}
		else
		{
			TrackingUtils.trackSearchGasStationTypeAppeared(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_gas_station);
		// The adapter must exist before initControls, which attaches it to the pager;
		// initListeners in turn needs the views that initControls looks up.
		adapter = new PagerAdapter(getSupportFragmentManager());
		initControls();
		initListeners();
		AnalyticsImpl.getInstance().didOpenGasStationSearch();
		ad = InterstitialAd.getInstance();
		AppStatus.get(this);
	}

	@Override
	protected void onStart()
	{
		// The list is page 0 and shows first, so its event is tracked on each start.
		TrackingUtils.trackSearchGasStationTypeAppeared(this);
		AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.SEARCH_GASSTATION);
		super.onStart();

		// ad is the shared instance fetched in onCreate, and it is shown only when wasBackground
		// reports a return from the background.
		if (ad.wasBackground())
		{
			ad.show(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int position)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	private void initControls()
	{
		topBarView = (TopBarView) findViewById(R.id.search_gas_station_topbarview);
		simpleSwitcherView = (SimpleSwitcherView) findViewById(R.id.simple_sort_switcher);
		simpleSwitcherView.initialize(true);
		pager = (StopSwipeViewPager) findViewById(R.id.search_gas_station_pager);
		pager.setScrollDurationFactor(10.0);
		// With paging off, the switcher listener in initListeners is what changes pages.
		pager.setPagingEnabled(false);
		pager.addOnPageChangeListener(this);
		pager.setAdapter(adapter);
	}

	private void initListeners()
	{
		topBarView.setOnButtonClickListener(true, new CloseListener(SearchGasStationActivity.this));

		simpleSwitcherView.setOnItemSelectedListener(new SimpleSwitcherView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(boolean isFirstSelected)
			{
				if (isFirstSelected)
				{
					AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.SEARCH_GASSTATION);
					pager.setCurrentItem(LIST_INDEX, true);
				}
				else
				{
					AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.SEARCH_CITY);
					// FRAGMENT_SIZE - 1 = 1, the map page.
					pager.setCurrentItem(FRAGMENT_SIZE - 1, true);
				}
			}
		});
	}

	private class PagerAdapter extends FragmentPagerAdapter
	{
		PagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int pos)
		{
			if (pos == LIST_INDEX)
			{
				return SearchFragmentList.newInstance();
			}
			else
			{
				return SearchFragmentMap.newInstance();
			}
		}

		@Override
		public int getCount()
		{
			return FRAGMENT_SIZE;
		}
	}
}
