/*
 * Builds and wires the menu bar above each screen's fragment. inflateMenu picks a bar layout from
 * the fragment's class, tints it with the fragment's color, and then calls setListeners.
 * setListeners switches on the id put on the bar to fill in the title, the translated labels and
 * the button handlers. On list screens, the map and list buttons either add a MapFragment over the
 * fragment container or show the list and hide the map. The filter button opens a popup of child
 * categories; the checked row positions, kept in filterCat, become category ids that are handed
 * back to the LocationsFragment. The last category set and its checked rows live in static fields,
 * so a later popup over equal categories reopens with the same rows checked.
 */
package com.garvedor.crapps.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garvedor.crapps.GSON.Objects.ChildCategory;
import com.garvedor.crapps.GSON.Objects.ChildCategorys;
import com.garvedor.crapps.GSON.Objects.Locations.Location;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.fragments.ButtonFragment;
import com.garvedor.crapps.fragments.EventsFragment;
import com.garvedor.crapps.fragments.HomeFragment;
import com.garvedor.crapps.fragments.IntrosFragment;
import com.garvedor.crapps.fragments.LocationsFragment;
import com.garvedor.crapps.fragments.MapFragment;
import com.garvedor.crapps.fragments.MustDoFragment;
import com.garvedor.crapps.fragments.NewsFragment;
import com.garvedor.crapps.fragments.TipsFragment;
import com.garvedor.crapps.fragments.viewFragments.ConverterFragment;
import com.garvedor.crapps.fragments.viewFragments.IntroFragment;
import com.garvedor.crapps.fragments.viewFragments.TipCalculatorFragment;
import com.garvedor.crapps.fragments.viewFragments.TipFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewAddReviewFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewNewsFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewReviewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one bar at a time, since each inflateMenu call clears the bar and replaces the current
 * fragment. The handlers read the fields when they fire, so they always see the latest fragment
 * and map.
 */
public class MenuBarAdapter {

	/**
	 * After inflateMenu this is the bar container itself, because inflate with a root attaches the
	 * layout and returns that root. Its id is set to a layout id so setListeners knows which bar
	 * was built.
	 */
	private View inflatedView;
	private TextView title;
	private LinearLayout menu;
	private Activity activity;
	/**
	 * The fragment the bar belongs to. Every handler below reads this field when it runs, not a
	 * value captured when the handler was set.
	 */
	private BaseFragment mCurrentFragment;
	private String TAG = "MenuBarAdapter";
	/**
	 * Color string of the current fragment. It is passed to Color.parseColor for the bar and the
	 * popup header, and put into each new MapFragment's arguments under the key color.
	 */
	private String color;
	/**
	 * filterCat holds the checked row positions of the filter list, and categories holds the
	 * category ids of those rows. FilterAdapter.getView keeps categories in step as rows are
	 * drawn, and done gathers them again from every checked row.
	 */
	private ArrayList<Integer> filterCat = new ArrayList<Integer>();
	private ArrayList<Integer> categories = new ArrayList<Integer>();
	/**
	 * Shared by all instances: the category set shown in the last filter popup. The next popup
	 * compares against it to decide whether the old checks are reused.
	 */
	static ChildCategorys previousCats = null;
	/**
	 * Index in the favorites list of the location last matched by the favorite button; it is only
	 * written when a match is found.
	 */
	public int position;

	/**
	 * Adapter of the most recent filter popup, replaced each time the filter button opens one.
	 */
	private FilterAdapter fAdapter = null;
	/**
	 * The map fragment added from the bar, kept to hide it when the list is shown again.
	 */
	private BaseFragment mapFragment;
	private boolean createdMap = false;

	/**
	 * Shared by all instances: the row positions checked when done was last pressed. It is the
	 * same list object as filterCat at that moment, so a new popup copies it before editing.
	 */
	private static ArrayList<Integer> previousFiltercat;

	/**
	 * 
	 * @param v : the view in which the menu will be inflated inside
	 * @param a : this activity
	 */
	public MenuBarAdapter(View v, Activity a) {
		// The given view is cast to LinearLayout, so any other view type throws ClassCastException
		// here.
		menu = (LinearLayout) v;
		activity = a;
	}

	/**
	 * Must run before setListeners, which reads the id set here. Each listed class picks a layout,
	 * and any class not listed, MapFragment included, gets the map, list and filter bar.
	 */
	public void inflateMenu(BaseFragment fragment) {
		// Drops category ids gathered by the previous bar's filter rows.
		categories.clear();
		mCurrentFragment = fragment; // The fragment will be necessary for other
								// methods in the adapter
		menu.removeAllViews(); // Other fragments added successively in the same
								// menu
		Class<? extends Fragment> FragClass = fragment.getClass();
		// Classes are compared exactly, so a subclass of any of these fragments falls through to
		// the final else branch.
		if (FragClass == LocationsFragment.class) {
			menu.removeAllViews();
			inflatedView = activity.getLayoutInflater().inflate(
					R.layout.menu_segment_controller, menu);
			// inflate attached the layout to menu and returned menu, so this id lands on the
			// container and later selects the matching case in setListeners.
			inflatedView.setId(R.layout.menu_segment_controller);

		} else if (FragClass == HomeFragment.class) {
			inflatedView = activity.getLayoutInflater().inflate(
					R.layout.menu_title_only, menu);
			inflatedView.setId(R.layout.menu_title_only);

		} else if ((FragClass == ButtonFragment.class)
				|| (FragClass == NewsFragment.class)
				|| (FragClass == EventsFragment.class)
				|| (FragClass == TipFragment.class)
				|| (FragClass == TipsFragment.class)
				|| (FragClass == ViewEventFragment.class)
				|| (FragClass == TipCalculatorFragment.class)
				|| (FragClass == ConverterFragment.class)
				|| (FragClass == ViewNewsFragment.class)
				|| (FragClass == IntrosFragment.class)
				|| (FragClass == IntroFragment.class)) {

			inflatedView = activity.getLayoutInflater().inflate(
					R.layout.menu_title_only, menu);
			inflatedView.setId(R.layout.menu_title_only);

		} else if (FragClass == ViewReviewFragment.class) {
			inflatedView = activity.getLayoutInflater().inflate(
					R.layout.menu_review, menu);
			inflatedView.setId(R.layout.menu_review);
		} else if (FragClass == ViewAddReviewFragment.class) {
			inflatedView = activity.getLayoutInflater().inflate(
					R.layout.menu_review, menu);
			// The review layout is reused, but the id is set to view_add_review so setListeners
			// takes the branch that hides the add button.
			inflatedView.setId(R.layout.view_add_review);
		} else if (FragClass == ViewLocationFragment.class) {
			inflatedView = activity.getLayoutInflater().inflate(
					R.layout.menu_share_favorite, menu);
			inflatedView.setId(R.layout.menu_share_favorite);
		} else if (FragClass == MustDoFragment.class) {
			inflatedView = activity.getLayoutInflater().inflate(
					R.layout.must_do_segment_controller, menu);
			inflatedView.setId(R.layout.must_do_segment_controller);
		} else {
			inflatedView = activity.getLayoutInflater().inflate(
					R.layout.menu_segment_controller, menu);
			inflatedView.setId(R.layout.menu_segment_controller);
		}
		// removeAllViews ran first, so child 0 is the freshly inflated bar layout.
		// Color.parseColor throws IllegalArgumentException on a string it cannot read.
		color = mCurrentFragment.getColor();
		menu.getChildAt(0).setBackgroundColor(Color.parseColor(color));
		try {
			// A NullPointerException from setListeners is logged; the bar stays shown but may
			// lack its title or listeners.
			setListeners(fragment);
		} catch (NullPointerException e) {
			Log.e(TAG, "Menu bar not wired", e);

		}

	}

	/**
	 * The switch reads the id that inflateMenu set, and an id matching no case leaves the bar
	 * without handlers. frag only picks the starting map or list state; every other step uses
	 * mCurrentFragment.
	 */
	public void setListeners(BaseFragment frag) {

		switch (inflatedView.getId()) {

		case R.layout.menu_title_only:
			title = (TextView) inflatedView.findViewById(R.id.textView1);
			title.setText(mCurrentFragment.getName());

			break;
		case R.layout.menu_segment_controller:

			final RadioButton map = (RadioButton) inflatedView
					.findViewById(R.id.map);
			final RadioButton list = (RadioButton) inflatedView
					.findViewById(R.id.list);
			Button bFilter = (Button) inflatedView.findViewById(R.id.filter);
			
			// INVISIBLE rather than GONE keeps the button's space, so the other buttons stay where
			// they are.
			if(mCurrentFragment.getClass() == MapFragment.class){
				bFilter.setVisibility(View.INVISIBLE);
				
			}
			if(mCurrentFragment.getClass() == LocationsFragment.class){
				if(((LocationsFragment)mCurrentFragment).getChildCategorys() == null){
					bFilter.setVisibility(View.INVISIBLE);
				}
			}

			/**
			 * Apply the strings of the selected language
			 * */
			switch (MainActivity.getLanguage()) {

			// Codes 1 to 4 pick the en, nl, de and es strings. Any other code keeps the texts from
			// the layout.
			case "1":

				bFilter.setText(activity.getResources().getString(
						R.string.location_filter_en));

				map.setText(activity.getResources().getString(
						R.string.selecter_map_en));
				list.setText(activity.getResources().getString(
						R.string.selecter_list_en));
				break;
			case "2":
				bFilter.setText(activity.getResources().getString(
						R.string.location_filter_nl));

				map.setText(activity.getResources().getString(
						R.string.selecter_map_nl));
				list.setText(activity.getResources().getString(
						R.string.selecter_list_nl));
				break;
			case "3":
				bFilter.setText(activity.getResources().getString(
						R.string.location_filter_de));

				map.setText(activity.getResources().getString(
						R.string.selecter_map_de));
				list.setText(activity.getResources().getString(
						R.string.selecter_list_de));

				break;
			case "4":
				bFilter.setText(activity.getResources().getString(
						R.string.location_filter_es));

				map.setText(activity.getResources().getString(
						R.string.selecter_map_es));
				list.setText(activity.getResources().getString(
						R.string.selecter_list_es));

				break;

			default:
				break;
			}

			// The buttons are checked before their listeners are set below, so this starting state
			// adds or hides no fragment. A null frag throws here and falls back to checking the
			// list button.
			try {
				if (frag.getClass() == MapFragment.class) {
					map.setChecked(true);
					list.setChecked(false);
				} else {
					map.setChecked(false);
					list.setChecked(true);
				}

			} catch (NullPointerException e) {
				list.setChecked(true);
			}
			// Checking map adds a MapFragment over the fragment container with its own back stack
			// entry. Unchecking it pops the top back stack entry, which removes that map.
			map.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						
						// The map is added only for a LocationsFragment whose location list exists
						// and has at least one entry. Otherwise checking map adds nothing and the
						// list stays in view.
						if (mCurrentFragment.getClass() == LocationsFragment.class && mCurrentFragment != null &&
							((LocationsFragment)mCurrentFragment).getLocations() != null &&
							((LocationsFragment)mCurrentFragment).getLocations().getLocation() != null){
								if(((LocationsFragment)mCurrentFragment).getLocations().getLocation().size() >0){
								FragmentTransaction trans = MainActivity.getManager()
										.beginTransaction();
								// A new map is made on every check, and mapFragment is pointed at
								// it so the list button hides the latest one.
								MapFragment newFragment = new MapFragment();
								mapFragment = newFragment;
								Bundle b = new Bundle();
								b.putString("color", color);
								newFragment.setArguments(b);

								String tag = "LocationMapFragment";
								// add rather than replace keeps the list fragment in the container
								// under the map. The fragment tag and back stack name are both
								// menubarLocationMapFragment.
								trans.add(R.id.fragmentContainer, mapFragment,
										"menubar" + tag);
								trans.addToBackStack("menubar" + tag);
								trans.commit();
								// Runs after commit, which only schedules the transaction, so the
								// locations are set on the fragment object before the scheduled
								// transaction runs.
								newFragment
										.setLocations(((LocationsFragment) mCurrentFragment)
												.getLocations());
							}
						}

					} else {
						MainActivity.getManager().popBackStack();
					}
				}
			});
			// Checking list shows the current fragment and hides the last map added, if any,
			// without popping the back stack.
			list.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						FragmentTransaction trans = MainActivity.getManager()
								.beginTransaction();
						trans.show(mCurrentFragment);
						if (mapFragment != null)
							trans.hide(mapFragment);

						trans.commit();

					}
				}
			});
			bFilter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

					// Set when the categories equal those of the last popup under
					// ChildCategorys.equals, so the previous checked rows are restored.
					boolean usePrevious = false;

					ChildCategorys cats = ((LocationsFragment) mCurrentFragment)
							.getChildCategorys();
					if (previousCats != null) {
						if (previousCats.equals(cats)) {
							// Apply the previous configuration to this popup if
							// is possible
							usePrevious = true;
						}
					}
					// With no categories no popup opens. Otherwise these categories become the
					// reference for the next press.
					if (cats != null) {
						previousCats = cats;
						LayoutInflater inflater = (LayoutInflater) MainActivity
								.getContext().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View inflatedView = inflater.inflate(
								R.layout.filter_window, null, false);
						final ListView listView = (ListView) inflatedView
								.findViewById(R.id.list_filter);
						fAdapter = new FilterAdapter(MainActivity.getContext(),
								cats);
						listView.setAdapter(fAdapter);
						// A copy is taken so taps here do not touch the saved selection until done
						// stores it again. Cancel leaves the old saved rows in place.
						if (usePrevious && previousFiltercat != null)
							filterCat = new ArrayList<Integer>(previousFiltercat);
						else
							filterCat = new ArrayList<Integer>();

						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The cast removes by value, not by index: with filterCat [2, 5],
								// tapping row 2 leaves [5]. notifyDataSetChanged then redraws the
								// rows so the check marks follow.
								if (filterCat.contains(position)) {
									filterCat.remove((Integer) position);
								} else
									filterCat.add(position);
								((BaseAdapter) listView.getAdapter())
										.notifyDataSetChanged();
							}
						});
						final LinearLayout header = (LinearLayout) inflatedView
								.findViewById(R.id.filter_header);
						header.setBackgroundColor(Color.parseColor(color));
						final Button cancel = (Button) inflatedView
								.findViewById(R.id.cancel);
						final Button done = (Button) inflatedView
								.findViewById(R.id.done);
						final TextView pTitle = (TextView) inflatedView
								.findViewById(R.id.filter_title);

						Display display = ((MainActivity) MainActivity
								.getContext()).getWindowManager()
								.getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);

						// Full-screen popup; passing true makes it focusable so it takes input
						// from the screen beneath.
						final PopupWindow popWindow = new PopupWindow(
								inflatedView,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, true);
						popWindow.setAnimationStyle(R.style.PopupFade);
						popWindow.setOutsideTouchable(true);
						// Clearing MainActivity's stored popup here covers every dismissal,
						// whether it comes from cancel, from done or from another path.
						popWindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
										MainActivity.setPopupWindow(null);
									}
								});

						// Uses the pressed button's window and places the popup at the top with a
						// vertical offset of 150 pixels.
						popWindow.showAtLocation(v, Gravity.TOP, 0, 150);

						switch (MainActivity.getLanguage()) {
						case "1":
							cancel.setText(activity.getResources().getString(
									R.string.popupwindow_close_en));
							done.setText(activity.getResources().getString(
									R.string.filter_done_en));
							pTitle.setText(activity.getResources().getString(
									R.string.title_filter_en));
							break;
						case "2":
							cancel.setText(activity.getResources().getString(
									R.string.popupwindow_close_nl));
							done.setText(activity.getResources().getString(
									R.string.filter_done_nl));
							pTitle.setText(activity.getResources().getString(
									R.string.title_filter_nl));
							break;
						case "3":
							cancel.setText(activity.getResources().getString(
									R.string.popupwindow_close_de));
							done.setText(activity.getResources().getString(
									R.string.filter_done_de));
							pTitle.setText(activity.getResources().getString(
									R.string.title_filter_de));
							break;
						case "4":
							cancel.setText(activity.getResources().getString(
									R.string.popupwindow_close_es));
							done.setText(activity.getResources().getString(
									R.string.filter_done_es));
							pTitle.setText(activity.getResources().getString(
									R.string.title_filter_es));
							break;

						default:
							break;
						}

						// Registered with MainActivity once shown; the dismiss listener sets it
						// back to null.
						MainActivity.setPopupWindow(popWindow);

						cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popWindow.dismiss();
							}
						});
						done.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Copies the selected ids, of drawn rows or not, into an int
								// array. With nothing selected, the fragment requests all
								// locations instead.
								categories.clear();
								// Example: checked rows [0, 3] give the ids of child categories 0
								// and 3, in the order the rows were tapped, and then an int array
								// of length 2.
								for (Integer position : filterCat) {
									categories.add(cats.getChild_category().get(position).getCategory_id());
								}
								if (categories.size() > 0) {
									int[] categorys = new int[categories.size()];
									for (int i = 0; i < categories.size(); i++) {
										categorys[i] = categories.get(i);
									}
									((LocationsFragment) mCurrentFragment)
											.loadNewCursor(categorys);
								} else {
									((LocationsFragment) mCurrentFragment)
											.RequestLocations();
								}

								// Stores the live list, not a copy; the next popup copies it
								// before use.
								previousFiltercat = filterCat;
								popWindow.dismiss();
							}
						});
					}
				}

			});
			break;

		// The back arrow defers to the activity's back handling. The add button casts to
		// ViewReviewFragment, the only class inflateMenu gives this id.
		case R.layout.menu_review:
			title = (TextView) inflatedView.findViewById(R.id.textView1);
			title.setText(mCurrentFragment.getName());

			ImageView bck_btn = (ImageView) inflatedView
					.findViewById(R.id.back_button);
			ImageView add_btn = (ImageView) inflatedView
					.findViewById(R.id.add_button);

			bck_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
			add_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((ViewReviewFragment) mCurrentFragment).goToAddReview();
				}
			});

			break;

		// Same layout as the review bar, but the add button is removed with GONE and only the back
		// arrow is wired.
		case R.layout.view_add_review:

			title = (TextView) inflatedView.findViewById(R.id.textView1);
			title.setText(mCurrentFragment.getName());

			ImageView addV_bck_btn = (ImageView) inflatedView
					.findViewById(R.id.back_button);
			ImageView addV_add_btn = (ImageView) inflatedView
					.findViewById(R.id.add_button);

			addV_bck_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
			addV_add_btn.setVisibility(View.GONE);

			break;
		case R.layout.menu_share_favorite:

			title = (TextView) inflatedView.findViewById(R.id.textView1);
			ImageView share = (ImageView) inflatedView.findViewById(R.id.share);
			final ImageView favorite = (ImageView) inflatedView
					.findViewById(R.id.favorite);

			title.setText(mCurrentFragment.getName());

			// The favorite icon starts selected when any stored favorite has the same id as this
			// location.
			Location loc = ((ViewLocationFragment) mCurrentFragment)
					.getLocation();
			ArrayList<Location> locs = MainActivity.getFavorites();
			boolean contains = false;

			if ((locs != null) && (loc != null)) {
				for (int i = 0; i < locs.size(); i++) {
					if (locs.get(i).getId() == loc.getId()) {
						contains = true;
					}
				}
			}
			if (contains)
				favorite.setImageResource(R.drawable.img_favorite_selected);
			else
				favorite.setImageResource(R.drawable.img_favorite);

			// Each press sends an analytics event and then searches the favorites again instead of
			// reading the icon, so the toggle follows the stored list.
			favorite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

			
					Tracker t = ((MainApplication)activity.getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder()
								.setCategory("locationdetail_buttonpress")
								.setAction(mCurrentFragment.getName()+"_favorite_button_pressed")
								.setLabel(null)
								.build());
					
					Location loc = ((ViewLocationFragment) mCurrentFragment)
							.getLocation();
					ArrayList<Location> locs = MainActivity.getFavorites();
					boolean contains = false;
					if ((locs != null) && (loc != null)) {
						for (int i = 0; i < locs.size(); i++) {
							if (locs.get(i).getId() == loc.getId()) {
								contains = true;
								// Records the match's index so remove(int) below drops that entry
								// by position; with duplicate ids the last match is used.
								position = i;
							}
						}
					}
					if (!contains) {
						favorite.setImageResource(R.drawable.img_favorite_selected);
						locs.add(loc);
					} else {
						favorite.setImageResource(R.drawable.img_favorite);
						locs.remove(position);
					}
					// Writes the changed list back through MainActivity.setFavorites.
					MainActivity.setFavorites(locs);
				
				}
			});

			// Logs a share event, then hands the share action to the location fragment.
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Tracker t = ((MainApplication)activity.getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder()
								.setCategory("locationdetail_buttonpress")
								.setAction(mCurrentFragment.getName()+"_share_button_pressed")
								.setLabel(null)
								.build());
					
					((ViewLocationFragment) mCurrentFragment).onShareClick();
				}
			});
			break;
		// A map and list bar without a filter button, built for the must-do fragment.
		case R.layout.must_do_segment_controller:
			final RadioButton mMap = (RadioButton) inflatedView
					.findViewById(R.id.map);
			final RadioButton mList = (RadioButton) inflatedView
					.findViewById(R.id.list);
			
			/**
			 * Apply the strings of the selected language
			 * */
			switch (MainActivity.getLanguage()) {

			case "1":

				mMap.setText(activity.getResources().getString(
						R.string.selecter_map_en));
				mList.setText(activity.getResources().getString(
						R.string.selecter_list_en));
				break;
			case "2":
				mMap.setText(activity.getResources().getString(
						R.string.selecter_map_nl));
				mList.setText(activity.getResources().getString(
						R.string.selecter_list_nl));
				break;
			case "3":
				mMap.setText(activity.getResources().getString(
						R.string.selecter_map_de));
				mList.setText(activity.getResources().getString(
						R.string.selecter_list_de));

				break;
			case "4":
				mMap.setText(activity.getResources().getString(
						R.string.selecter_map_es));
				mList.setText(activity.getResources().getString(
						R.string.selecter_list_es));

				break;

			default:
				break;
			}

			try {
				// mapFragment stays null until the map button has been checked once;
				// the NullPointerException then falls through to checking the list button.
				if (mapFragment.isVisible()) {
					mMap.setChecked(true);
				} else {
					mList.setChecked(true);
				}

			} catch (NullPointerException e) {
				mList.setChecked(true);

			}

			// Checking map adds a MapFragment built from the stored favorites, but only when the
			// must-do list has entries. Unchecking does nothing here; the list button hides the
			// map.
			mMap.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (((MustDoFragment) mCurrentFragment).getLocations()
								.size() > 0) {

							FragmentTransaction trans = MainActivity.getManager()
									.beginTransaction();
							MapFragment newFragment = new MapFragment(
									MainActivity.getFavorites());
							String tag = "LocationMapFragment";
							mapFragment = newFragment;

							Bundle b = new Bundle();
							b.putString("color", color);
							newFragment.setArguments(b);

							trans.add(R.id.fragmentContainer, mapFragment,
									"menubar" + tag);
							trans.addToBackStack("menubar" + tag);
							trans.commit();

						}
					} 
				}
			});
			// As on the locations bar, this shows the list and hides the last map without popping
			// the back stack.
			mList.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						FragmentTransaction trans = MainActivity.getManager()
								.beginTransaction();

						trans.show(mCurrentFragment);
						if (mapFragment != null)
							trans.hide(mapFragment);

						trans.commit();

					}
				}
			});

			break;
		}

	}

	/**
	 * Lists the child categories in the filter popup and shows a check mark on each row whose
	 * position is in the enclosing adapter's filterCat.
	 */
	private class FilterAdapter extends BaseAdapter {

		private List<ChildCategory> lst;
		private Context context;

		public FilterAdapter(Context ctx, ChildCategorys list) {
			context = ctx;
			// Row positions stored in filterCat index into this list.
			lst = list.getChild_category();

		}

		@Override
		public int getCount() {
			return lst.size();
		}

		@Override
		public Object getItem(int position) {
			return lst.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the category id rather than the row position.
			return lst.get(position).getCategory_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildCategory cat = lst.get(position);
			int catID = cat.getCategory_id();
			// A fresh row is inflated on every call instead of reusing convertView, so each row's
			// check mark is set from filterCat anew.
			View v = LayoutInflater.from(context).inflate(
					R.layout.filter_list_item, parent, false);

			TextView txt = (TextView) v.findViewById(R.id.text_filter_item);
			ImageView checked = (ImageView) v.findViewById(R.id.filter_check);

			// Drawing a row updates categories: a checked row adds its category id and an
			// unchecked row removes it. The done button gathers the ids of all checked rows.
			if (filterCat != null) {
				if (filterCat.contains(position)) {
					checked.setVisibility(View.VISIBLE);
					if (!categories.contains(catID)) {
						categories.add(catID);
					}
				} else {
					if (categories.contains(catID)) {
						categories.remove((Integer) catID);
					}
					checked.setVisibility(View.INVISIBLE);
				}
			}
			txt.setText(cat.getName());
			return v;
		}
	}
}
