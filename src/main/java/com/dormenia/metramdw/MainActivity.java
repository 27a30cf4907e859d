/*
 * Shows a rail timetable between two stations chosen in spinners: update() asks the schedule
 * object for the day's departures and draws them as a two-column table. Trains already gone are
 * grayed out, and the next departure is kept in earliestTrain. In the "now" view (howIndex 0),
 * initClock() counts down to that departure and, when it finishes, calls update() again to find
 * the next one. Station choices are loaded from shared preferences per morning/evening slot in
 * GetDefaults() and written back by saveStations() on stop. Menu items swap direction, pick a
 * full-day view, show trip progress, or open the settings, fare and detail screens.
 */
package com.dormenia.metramdw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult acts on PREF_ACTIVITY and
	 * DETAIL_ACTIVITY and does nothing for TEN_RIDE_ACTIVITY.
	 */
	private static final int PREF_ACTIVITY = 0;
	private static final int TEN_RIDE_ACTIVITY = 1;
	private static final int DETAIL_ACTIVITY = 2;

	/**
	 * Same text as the preference key that showHint reads and writes as a literal.
	 */
	public static final String PREFS_NAME = "show_hint";
	
	/**
	 * Column width in pixels; onCreate replaces this default with 150dp converted for the screen
	 * density, for example 300 pixels at density 2.0. leftMargin is the left padding of every
	 * cell.
	 */
	private int width = 225;
	private int leftMargin = 20;

	/**
	 * Running countdown to earliestTrain, or null when no clock is running; stopClock and onFinish
	 * both depend on that null.
	 */
	MyCountDownTimer ct = null;
	MetraBase schedule;

	/**
	 * Preferred spinner positions per half of the day; GetDefaults copies either the morning or
	 * the evening pair into fromIndex/toIndex.
	 */
	int morningFrom = 0;
	int eveningFrom = 0;
	int morningTo;
	int eveningTo;
	int fromIndex; // which train station was chosen from (list position)
	int toIndex; // which train station was chosen to (list position)
	int howIndex; // index into the how list, now (0) or a full-day schedule
	String fromStation;
	String toStation;
	/**
	 * Holds a string-array resource id of station names, not a count; GetDefaults sets it.
	 */
	int Stops;
	String[] train_stops; // station names
	/**
	 * Earliest departure still ahead; update() sets it to the minimum of departList and to null
	 * once every train today has left.
	 */
	Date earliestTrain;

	TableLayout tl;
	TextView tvHowText;
	String[] howText;
	Calendar cal;
	TextView clock;
	Button changeButton;
	Spinner spinner1;
	Spinner spinner2;
	Button refreshButton;
	LinearLayout buttonLayout;
	RelativeLayout theLayout;
	ScrollView sv;

	/**
	 * Departure times not yet passed, refilled by addTimes during each update().
	 */
	ArrayList<Date> departList = new ArrayList<Date>();
	ArrayList<DepartArrive> departArriveList = new ArrayList<DepartArrive>();
	/**
	 * Trains currently between origin and destination, taken from the schedule in update() and
	 * read by the in-motion menu item.
	 */
	ArrayList<DepartArrive> inMotionList;

	SharedPreferences preferences;

	Typeface font;
	String styleOption; // Classic or Display Board

	/**
	 * Cell text size in sp; update() also uses it as a rough row height in pixels when scrolling.
	 */
	int textSize = 16;
	int clockTextSize = 28;
	/**
	 * Read from the "train_line" preference and, in this code, passed only to the about dialog.
	 */
	int MetraLine = 1; 
	/**
	 * Milliseconds from now until earliestTrain, used as the countdown length.
	 */
	long mSecInFuture = 0;
	Handler updateBarHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// read defaults from preferences
		// this also creates the train schedule object
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		GetDefaults();

		// Stops is assigned inside GetDefaults, so this lookup must come after that call.
		train_stops = getResources().getStringArray(Stops);

		// Typeface used for the clock and cells only in the "Display Board" style.
		font = Typeface.createFromAsset(getAssets(), "erbos_draco_1st_open_nbp.ttf");

		sv = findViewById(R.id.scrollView);
		updateBarHandler = new Handler();
		tl = findViewById(R.id.tableLayout);
		tvHowText = findViewById(R.id.textView1);
		howText = getResources().getStringArray(R.array.how);
		howIndex = 0; // default is now
		clock = findViewById(R.id.clock);		

		spinner1 = findViewById(R.id.spinner1);
		spinner2 = findViewById(R.id.spinner2);
		refreshButton = findViewById(R.id.buttonRefresh);
		buttonLayout = findViewById(R.id.buttonLayout);
		theLayout = findViewById(R.id.TheLayout);

		styleOption = preferences.getString("display_style", "Classic");
		
		// Hidden until a table shows there is nothing ahead; isRefresh starts true, so the label
		// stays Refresh.
		showRefreshButton(false);

		// column width of 150dp
		width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				150, getResources().getDisplayMetrics());

		// Populate an adapter/list of train stops from the metra train_stops
		// array
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, Stops, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, Stops, R.layout.spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// tie the list to the two spinners we're using on our layout
		spinner1.setAdapter(adapter);
		spinner2.setAdapter(adapter1);

		// Selecting an origin stores its position and name, stops any countdown, redraws the table
		// and restarts the clock only in the "now" view. Android also delivers a selection when
		// the spinner is first laid out or when setSelection changes it, so this runs at startup
		// and after updateFromPref.
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				fromIndex = pos;
				fromStation = train_stops[fromIndex];

				// clear old clock
				stopClock();

				update();
				if (howIndex == 0) {
					initClock();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing
			}
		});

		// Mirror of the origin listener for the destination; keep the two in step when changing
		// either.
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				toIndex = pos;
				toStation = train_stops[toIndex];

				// clear old clock
				stopClock();

				update();

				if (howIndex == 0) {
					initClock();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing
			}
		});

		refreshButton.setOnClickListener(refreshListener);
		
		// load the schedule off the UI thread
		final ProgressDialog dialog = ProgressDialog.show(MainActivity.this, "",
                "Loading. Please wait...", true);
		// The schedule is rebuilt on a worker thread, and UI work is posted with runOnUiThread
		// because views may only be touched on the UI thread. dismiss is called right after the
		// post, so the dialog can close before the posted refresh has run.
		new Thread(new Runnable() {
			   public void run() {
				   
				CreateSchedule();
					   
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {

							// Resets style and spinner positions from preferences before update()
							// draws with them.
							updateFromPref();

							update();

							showHint();
						}
					});

					dialog.dismiss();
				}
			}).start();
	}

	/**
	 * Opens six timetable assets (inbound and outbound, each for weekday, Saturday and Sunday) as
	 * UTF-8 readers and builds the schedule from them. If an open throws, the message is logged,
	 * later readers stay null, and the schedule is still constructed with whatever was opened.
	 * GetDefaults also calls this, so it runs on both the UI and worker threads.
	 */
	private void CreateSchedule() 
	{
		BufferedReader f_inbound = null;
		BufferedReader f_inboundSat = null;
		BufferedReader f_inboundSun = null;
		BufferedReader f_outbound = null;
		BufferedReader f_outboundSat = null;
		BufferedReader f_outboundSun = null;
		
		try {
			f_inbound = new BufferedReader(new InputStreamReader(getAssets().open("f_inbound.csv"), "UTF-8"));
			f_inboundSat = new BufferedReader(new InputStreamReader(getAssets().open("f_inboundSat.csv"), "UTF-8"));
			f_inboundSun = new BufferedReader(new InputStreamReader(getAssets().open("f_inboundSun.csv"), "UTF-8"));
			f_outbound = new BufferedReader(new InputStreamReader(getAssets().open("f_outbound.csv"), "UTF-8"));
			f_outboundSat = new BufferedReader(new InputStreamReader(getAssets().open("f_outboundSat.csv"), "UTF-8"));
			f_outboundSun = new BufferedReader(new InputStreamReader(getAssets().open("f_outboundSun.csv"), "UTF-8"));
			
		} catch (IOException e) {
			Log.d("university", e.getMessage());
		}
		
		schedule = new Elgin( f_inbound, f_inboundSat, f_inboundSun, f_outbound, f_outboundSat, f_outboundSun);
	}

	/**
	 * Builds a themed dialog with a "don't show again" checkbox. Its OK handler stores "Do Not
	 * Show" when the box is checked and "Show" otherwise.
	 */
	private void showHint() {
    	
    	ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AppDialogTheme);
    	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder( ctw);
    	LayoutInflater inflater = LayoutInflater.from(ctw);     
        View checkboxLayout = inflater.inflate(R.layout.checkbox, null); //Must use inflater so that theme is used
        dontShowAgain = checkboxLayout.findViewById(R.id.skip);
    	builder.setIcon(R.drawable.ic_launcher);
    	builder.setView(checkboxLayout);
    	builder.setTitle(R.string.app_title);
    	builder.setMessage(Html.fromHtml("Touch a station sign to change destinations.<br/><br/>Change your train line in Settings.<br/><br/>Touch a time to show train number and stops."));
    	
		// Handle the click of Ok button
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String showHint = "Show";
				if ( dontShowAgain.isChecked() )
				{
					showHint = "Do Not Show";
				}
				SharedPreferences.Editor edit2 = preferences.edit();
				edit2.putString("show_hint", showHint);
				edit2.commit();
	        }
	    });  	
	    	
		// When the key is absent the default is "Do Not Show", so the dialog appears only once
		// "Show" has been stored.
		String show = preferences.getString("show_hint", "Do Not Show" );

	    if (show.equals("Show"))
	    {
	    	builder.show();
	    }

	}

	/**
	 * Reassigned each time showHint inflates the layout; the OK handler reads it.
	 */
	public CheckBox dontShowAgain;

	/**
	 * Cancels any old timer, measures from now to earliestTrain and starts a one-second countdown.
	 * A null earliestTrain makes the subtraction throw, which shows the last-train message
	 * instead. Example: at 7:40:00 with a 7:52:30 train, mSecInFuture is 750000 and the first tick
	 * shows 00:12:30.
	 */
	void initClock() {

		if (ct != null) {
			ct.cancel();
		}

		cal = Calendar.getInstance();

		try {
			mSecInFuture = mSecondsBetweenTimes(cal.getTime(), earliestTrain);
		} catch (Exception e) {
			// exception creating the date
			lastTrainGone();
			return;
		}

		ct = new MyCountDownTimer(mSecInFuture, 1000) {

			public void onTick(long millisUntilFinished) 
			{
				long seconds = millisUntilFinished / 1000;
				
				// The base colour is reset on every tick, then overridden below.
				if ( styleOption.equals("Classic"))
					clock.setTextColor( Color.BLACK);
				else
					clock.setTextColor( Color.WHITE);				

				// Gray applies strictly between 300 and 900 seconds, and red at 300 or fewer; at
				// exactly 900 seconds the base colour shows.
				if ((seconds < 60 * 15) && (seconds > 60 * 5)) { // change color
																	// at 15
																	// minutes
																	// to go
					clock.setTextColor(Color.GRAY);
				}
				if (seconds <= (60 * 5)) { // last five minutes
					clock.setTextColor(Color.RED);
				}

				// Splits seconds into hours, minutes and seconds; 750 seconds gives 0, 750 % 3600
				// / 60 = 12 and 750 % 60 = 30.
				clock.setText(String.format("%02d:%02d:%02d", seconds / 3600,
						seconds % 3600 / 60, seconds % 60));

			}

			public void onFinish() {

				// if something went wrong, don't try to restart the timer
				if (update() == -1)
					return;

				try {
					// update() just set cal to the current time, so this is the gap from now to
					// the newly found next train.
					mSecInFuture = mSecondsBetweenTimes(cal.getTime(),
							earliestTrain);
				} catch (Exception e) {
					// exception creating the date
					lastTrainGone();
					return;
				}

				
				// stopClock nulls ct, so a stopped clock is not restarted; otherwise the same
				// timer object is reused with the new length.
				if (ct != null) {
					ct.setMillisInFuture(mSecInFuture);
					ct.start();
				}

			}

		}.start();
	}

	/***
	 * Stop the clock from ticking
	 ***/
	private void stopClock() {
		if (ct != null) {
			clock.setText("--:--:--");
			ct.cancel();
			ct = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopClock();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Saving positions here lets GetDefaults restore them on the next launch.
		stopClock();
		saveStations();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// reload the table and clock when showing today's trains
		if (howIndex == 0) {
			update();
			initClock();
		}

		super.onRestart();
	}
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

		// Settings may change style or stations, so everything is reloaded and redrawn; returning
		// from the details screen clears the stop lists that FigureOutStops filled.
		switch (requestCode )
    	{
    	case PREF_ACTIVITY:
    		
    		updateFromPref();
    		
        	update();
        	showHint();
        	if ( howIndex == 0 )
        		initClock();
    		
    		break;
    	case DETAIL_ACTIVITY:
    		schedule.ClearLists();
    		break;
    	}    	
    }  	
  
	/**
	 * Returns 0 after drawing at least one train, and -1 when a required field is still null, the
	 * stations match, or there are no trains. It also sets isRefresh and the button state for the
	 * current view, and leaves earliestTrain and inMotionList for the clock and menu.
	 */
	int update() {

		if (tl == null) {
			return -1;
		}

		if (clock == null) {
			return -1;
		}

		if (schedule == null) {
			return -1;
		}

		if (howText == null) {
			return -1;
		}

		// clear the contents - we're starting over
		tl.removeAllViewsInLayout();
		clock.setVisibility(View.VISIBLE); // might be hidden in prev life

		if (howIndex != 0) {
			clock.setVisibility(View.GONE);
		}

		// The same station at both ends has no trip, so lists are emptied and the in-motion menu
		// finds nothing.
		if (fromIndex == toIndex) {
			if (departArriveList != null)
				departArriveList.clear();

			if (inMotionList != null)
				inMotionList.clear();

			clock.setVisibility(View.GONE);
			return -1;
		}

		cal = Calendar.getInstance();
		String dayWeek = null;
		// The weekday name only labels the "now" header.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			dayWeek = "Sunday";
			break;
		case Calendar.MONDAY:
			dayWeek = "Monday";
			break;
		case Calendar.TUESDAY:
			dayWeek = "Tuesday";
			break;
		case Calendar.WEDNESDAY:
			dayWeek = "Wednesday";
			break;
		case Calendar.THURSDAY:
			dayWeek = "Thursday";
			break;
		case Calendar.FRIDAY:
			dayWeek = "Friday";
			break;
		case Calendar.SATURDAY:
			dayWeek = "Saturday";
			break;
		default:
			dayWeek = "Weekday";
		}
		
		// The schedule is given the current time before it is asked for rows.
		schedule.populateLeaveTimes(cal);
				
		// rebuild the list of upcoming departures
		departList.clear();
		// In "now" mode the button acts as Refresh; in a full-day view it is shown with the OK
		// label and returns to "now" through refreshListener.
		if (howIndex == 0) {
			tvHowText.setText(howText[howIndex] + " (" + dayWeek + ")"); // Now
			isRefresh = true;
		} else {
			tvHowText.setText(howText[howIndex]); // Selected day
			isRefresh = false;
			showRefreshButton(true);
		}
		
		if ( styleOption.equals("Display Board"))
		{
			tvHowText.setTextColor(Color.WHITE);
			
			clock.setTypeface( font);
			clock.setTextSize( clockTextSize-4);
		}
		else
		{
			tvHowText.setTextColor(Color.BLACK);			
			
			clock.setTypeface( null);
			clock.setTextSize( clockTextSize);
		}

		departArriveList = schedule.nextTrain(cal, fromIndex, toIndex, howIndex);

		if (departArriveList.size() > 0) {
			
			earliestTrain = schedule.getEarliestTrainTime();
		
			if (earliestTrain != null) {
				showRefreshButton(false);
			}
			
			inMotionList = schedule.getInMotionList();

			grayCount = 0;
			// addTimes adds each row, collects upcoming departures in departList, and reports rows
			// already gone so they can be counted.
			for (DepartArrive da : departArriveList) {
				boolean gray = addTimes(da.express, da.depart, da.arrive, da.getIndex());
				if (gray) {
					grayCount++;
				}
			}
			// earliestTrain is recomputed from the rows actually drawn, replacing the schedule's
			// own value.
			if (departList.size() == 0) {
				// no upcoming departures, all trains already gone
				earliestTrain = null;
			} else {
				try {
					earliestTrain = Collections.min(departList);
				} catch (Exception e) {
					Log.wtf("bad data", departList.toString());
				}

				// a full-day schedule keeps its OK button
				if ((earliestTrain != null) && isRefresh) {
					showRefreshButton(false);
				}
			}
			// Scrolls past most gone rows: six gray rows scroll by 16 * (6 - 2) = 64 pixels, and
			// fewer than two give a negative offset.
			sv.smoothScrollBy(0, textSize * (grayCount - 2));
			return 0;
		} else {
			// A single placeholder row with id -1, which the row click listener ignores; "No
			// Train" and "Today" start with N and T, so no zero is prefixed.
			addTimes(false, "No Train", "Today", -1);
			clock.setVisibility(View.GONE);
			return -1;
		}
	}

	int grayCount = 0;
	boolean isRefresh = true; // refresh or OK

	/**
	 * Builds one two-cell row (departure, arrival) and returns true when the departure has already
	 * passed cal's time. Upcoming parsed departures are appended to departList for update().
	 */
	boolean addTimes(boolean express, String depart, String arrive, int index) {
		TableRow tr = new TableRow(this);
		tr.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView label = new TextView(this);
		label.setBackgroundResource(R.drawable.cell_shape);

		boolean gray = false;

		Date d = schedule.createDate(depart);
		// A time that does not parse, such as the placeholder, is treated as upcoming but is not
		// added to departList.
		if ((d != null) && (d.before(cal.getTime()))) // already gone
		{
			label.setBackgroundResource(R.drawable.gray_cell);
			gray = true;
		} else {
			if (d != null) {
				departList.add(d);
			}
			
			if ( styleOption.equals("Display Board"))
			{
				label.setBackgroundResource(R.drawable.dark_cell);
				label.setTextColor(Color.YELLOW);
			}
		}
		
		label.setPadding(leftMargin, 8, 8, 8);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		// Prefixes a zero to single-digit hours so columns line up: "7:05" becomes "07:05", while
		// 10, 11 and 12 o'clock times stay unchanged.
		if ((depart.startsWith("10:")) || (depart.startsWith("11:"))
				|| (depart.startsWith("12:")) || (depart.startsWith("N")))
			label.setText(depart);
		else {
			// if our text view was formatted right-justified, we wouldn't need
			// to do this
			label.setText("0" + depart);
		}
		
		if ( styleOption.equals("Display Board"))
		{				
			label.setTypeface( font);
		}

		// Set after the style colour, so express trains stay red even on the yellow display board.
		if (express)
			label.setTextColor(Color.RED);
		
		tr.addView(label);

		TextView label2 = new TextView(this);
		label2.setBackgroundResource(R.drawable.cell_shape);

		if (gray)
			label2.setBackgroundResource(R.drawable.gray_cell);
		else
		{
			if ( styleOption.equals("Display Board"))
			{
				label2.setBackgroundResource(R.drawable.dark_cell);
				label2.setTextColor(Color.YELLOW);
			}
		}

		// "T" keeps the "Today" placeholder from being zero-prefixed.
		if ((arrive.startsWith("10:")) || (arrive.startsWith("11:"))
				|| (arrive.startsWith("12:")) || (arrive.startsWith("T")))
			label2.setText(arrive);
		else {
			// if our text view was formatted right-justified, we wouldn't need
			// to do this
			label2.setText("0" + arrive);
		}
		
		if ( styleOption.equals("Display Board"))
		{				
			label2.setTypeface( font);
		}
		
		label2.setPadding(leftMargin, 8, 8, 8);
		label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		if (express)
			label2.setTextColor(Color.RED);
		tr.addView(label2);

		label.setWidth(width);
		label2.setWidth(width);

		// The row id carries the train index that rowClickListener passes to the schedule.
		tr.setId(index);
		tr.setOnClickListener(rowClickListener);

		tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		return gray;
	}

	/**
	 * In a full-day view (isRefresh false) the button means OK and switches back to "now" before
	 * redrawing and restarting the clock. If no train is still ahead after that, a toast asks the
	 * user to refresh after midnight.
	 */
	private View.OnClickListener refreshListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isRefresh == false) {
				howIndex = 0;
			}
			update();
			initClock();
			if ((isRefresh) && (earliestTrain == null)) {
				showToast("Please hit refresh after midnight.");
			}
		}
	};

	/**
	 * Has the schedule work out the train number, stations and times for the tapped train, then
	 * hands them to the details screen; onActivityResult clears those lists afterwards.
	 */
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// the row id is the train's index, -1 marks the "No Train" row
			int index = v.getId();

			if (index == -1)
				return;

			Intent myIntent = new Intent( MainActivity.this, DetailsActivity.class);

			schedule.FigureOutStops(fromIndex, toIndex, index, howIndex , getResources().getStringArray(R.array.stops_elgin));
			
			myIntent.putExtra( "TrainNumber", schedule.trainNumber);
			myIntent.putExtra("Stations", schedule.stopsList);
			myIntent.putExtra("Times", schedule.timesList);

        	startActivityForResult(myIntent, DETAIL_ACTIVITY);
		
		}
	};

	/**
	 * Positions are stored as strings; a missing key gives 0, and a non-numeric value makes
	 * parseInt throw.
	 */
	int getPrefByKey(String key) {
		String index = preferences.getString(key, "0");
		return Integer.parseInt(index);
	}

	/**
	 * Reads the line preference, rebuilds the schedule synchronously, loads the four saved
	 * positions and picks the pair for the current half of the day. With 20 stations lastStop is
	 * 19, so with nothing saved the morning trip is 0 to 19 and the evening trip is 19 to 0.
	 */
	void GetDefaults() {
		MetraLine = Integer.parseInt( preferences.getString("train_line", "1"));
		
		CreateSchedule();
		Stops = R.array.stops_elgin;

		morningFrom = getPrefByKey("morning_from_u_park");
		morningTo = getPrefByKey("morning_to_u_park");
		eveningFrom = getPrefByKey("evening_from_u_park");
		eveningTo = getPrefByKey("evening_to_u_park");

		int lastStop = getResources().getStringArray(Stops).length - 1;
		train_stops = getResources().getStringArray(Stops);

		Calendar ampm = Calendar.getInstance();

		String strStops = Integer.toString(lastStop);

		if ((morningFrom == 0) && (morningTo == 0)) {
			morningTo = lastStop;
		}

		if ((eveningFrom == 0) && (eveningTo == 0)) {
			eveningFrom = lastStop;
		}

		// Before noon the morning pair is used, otherwise the evening pair.
		if (ampm.get(Calendar.AM_PM) == Calendar.AM) {
			fromIndex = morningFrom;
			toIndex = morningTo;
		} else {
			fromIndex = eveningFrom;
			toIndex = eveningTo;
		}
	}

	/***
	 * Reload preferences, apply the display style and reset the spinners
	 ***/
	void updateFromPref() {
	
		GetDefaults();
		
		styleOption = preferences.getString("display_style", "Classic");
		
		if ( styleOption.equals("Display Board"))
		{
			theLayout.setBackgroundResource(R.drawable.black_cell);
			tvHowText.setTextColor(Color.WHITE);
		}
		else
		{
			theLayout.setBackgroundResource(R.drawable.white_cell);
			tvHowText.setTextColor(Color.BLACK);			
		}			

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, Stops, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, Stops, R.layout.spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// tie the list to the two spinners
		spinner1.setAdapter(adapter);
		spinner2.setAdapter(adapter1);

		// These selections can fire the spinner listeners, which copy the positions into the
		// station names and redraw.
		spinner1.setSelection(fromIndex);
		spinner2.setSelection(toIndex);
	}

	/**
	 * Each time is truncated to whole minutes before subtracting, so 7:40:59 to 7:41:01 counts as
	 * 1 minute, not 0.
	 */
	int minutesBetweenTimes(Date earliest, Date then) {

		// convert to milliseconds since Unix epoch
		long later = then.getTime();
		long now = earliest.getTime();

		later /= (60 * 1000);
		now /= (60 * 1000);

		return (int) (later - now);
	}

	/**
	 * Positive when then is later than earliest, negative when it has already passed.
	 */
	long mSecondsBetweenTimes(Date earliest, Date then) {

		// convert to millisec since Unix epoch
		long later = then.getTime();
		long now = earliest.getTime();

		return (later - now);
	}

	void showToast(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}
			
	/**
	 * Full-day choices sit after "now" in the how list, so choosing item 0 gives howIndex 1. The
	 * clock is not restarted, and update() hides it.
	 */
	void showFullSchedule() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.full_schedule);
		b.setSingleChoiceItems(R.array.full_day, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// full-day schedules follow "now" in the how list
						howIndex = item + 1;
						update();
						dialog.dismiss();
					}
				});
		AlertDialog alert = b.create();
		alert.show();
	}

	/**
	 * Stores the current pair under the half of the day it is now and the reversed pair under the
	 * other half. At 8 AM with 3 to 15 selected, the morning slot gets 3 to 15 and the evening
	 * slot 15 to 3; in the afternoon the same choice is saved the other way round.
	 */
	private void saveStations() {
		String amPm = new SimpleDateFormat("a", Locale.US).format(new Date());
		SharedPreferences.Editor edit = preferences.edit();

		int pos1 = spinner1.getSelectedItemPosition();
		int pos2 = spinner2.getSelectedItemPosition();

		String strPos1 = Integer.toString(pos1);
		String strPos2 = Integer.toString(pos2);

		if (amPm.equals("AM")) {
			edit.putString("morning_from_u_park", strPos1);
			edit.putString("morning_to_u_park", strPos2);
			edit.putString("evening_from_u_park", strPos2);
			edit.putString("evening_to_u_park", strPos1);

			morningFrom = pos1;
			morningTo = pos2;

		} else {

			edit.putString("evening_from_u_park", strPos1);
			edit.putString("evening_to_u_park", strPos2);
			morningFrom = pos2;
			morningTo = pos1;

			edit.putString("morning_from_u_park", strPos2);
			edit.putString("morning_to_u_park", strPos1);

		}
		edit.commit();
	}

	/**
	 * Shows a horizontal bar measured in minutes from departure to arrival, started at the minutes
	 * already elapsed. Example: a train that left at 7:10 and arrives at 8:02, viewed at 7:35,
	 * gets a maximum of 52 and a starting value of 25.
	 */
	void inMotionDialog(int item) {
		
        Calendar c = Calendar.getInstance();
		Date now = c.getTime();

		DepartArrive da = inMotionList.get(item);

		Date departure = schedule.createDate(da.depart); 
		Date later = schedule.createDate(da.arrive); 

		final int minutesSoFar = minutesBetweenTimes(departure, now);
		final int totalMinutes = minutesBetweenTimes(departure, later);

		final ProgressDialog barProgressDialog = new ProgressDialog(MainActivity.this);

		String departs = da.depart;
		String destination = " to " + toStation;

		barProgressDialog.setTitle(departs + " Train");
		barProgressDialog
				.setMessage(fromStation + destination + " (" + totalMinutes + " minutes)");
		barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		barProgressDialog.setIndeterminate(false);
		barProgressDialog.setMax(totalMinutes);
		barProgressDialog.show();
		barProgressDialog.setIcon(R.drawable.ic_launcher);

		// Once a minute the bar is advanced on the UI thread through updateBarHandler. The dialog
		// is dismissed and the thread ends when progress reaches the maximum.
		new Thread(new Runnable() {
			public void run() {
				try {
					barProgressDialog.setProgress(minutesSoFar);
					while (barProgressDialog.getProgress() <= barProgressDialog
							.getMax()) {
						updateBarHandler.post(new Runnable() {
							public void run() {
								barProgressDialog.incrementProgressBy(1);
							}
						});
						if (barProgressDialog.getProgress() == barProgressDialog
								.getMax()) {
							barProgressDialog.dismiss();
							break;
						}
						Thread.sleep(1000 * 60);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reached when there is no next departure; the clock shows the message and the refresh button
	 * appears.
	 */
	private void lastTrainGone() {
		clock.setText(R.string.last_train_gone);
		showRefreshButton(true);
	}
	
	/**
	 * Showing the button sets its label to Refresh, but isRefresh false overrides it to OK, even
	 * when the button is being hidden.
	 */
	private void showRefreshButton( boolean bShow)
	{
		if ( bShow)
		{
			refreshButton.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			refreshButton.setText(R.string.refresh);
		}
		else // hide
		{
			refreshButton.setVisibility(View.GONE);			
			buttonLayout.setVisibility(View.GONE);			
		}
		if ( isRefresh == false )
		{
			refreshButton.setText(R.string.OK);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		// Swaps direction, redraws, then moves the spinners to match; their listeners then re-read
		// the same swapped positions.
		case R.id.menu_reverse:
			int tmpTo = toIndex;
			toIndex = fromIndex;
			fromIndex = tmpTo;

			// clear old clock
			stopClock();

			update();
			spinner1.setSelection(fromIndex);
			spinner2.setSelection(toIndex);
			if (howIndex == 0) {
				initClock();
			}
			break;

		case R.id.menu_fullday:
			showFullSchedule();
			break;
		// Redraws first so inMotionList is current. No trains gives an explanation dialog, one
		// train opens its progress bar directly, and several let the user pick the train they
		// boarded.
		case R.id.train:

			update();
			int size = 0;
			if (inMotionList != null) {
				size = inMotionList.size();
			}

			if (size == 0) {
				StringBuffer message = new StringBuffer("There are no trains in motion ");

				Date earliest = schedule.getEarliestTrainTime();

				String nextTime = "";
				if (earliest != null) {
					String strTime = new SimpleDateFormat("hh:mm a")
							.format(earliest);
					nextTime = "The next train arrives at " + strTime;
				} else {
					nextTime = "No trains until next day.";
				}

				message.append("from " + fromStation + " to " + toStation);

				if (departArriveList.size() > 0) {
					message.append(" at this time.  ");
					message.append(nextTime + ".");
				} else
					message.append(".");

				if (schedule.getEarliestTrainTime() == null) {
					showToast("No trains until next day.");
				}

				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("No Train");
				alertDialog.setMessage(message.toString());
				alertDialog.show();

			} else if (size == 1) {
				inMotionDialog(0);
			} else if (size > 1) {
				size = inMotionList.size();
				String[] strTimes = new String[size];
				for (int i = 0; i < size; i++) {
					DepartArrive da = inMotionList.get(i);
					strTimes[i] = da.toString();
				}

				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("Which train did you board?");
				b.setSingleChoiceItems(strTimes, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								inMotionDialog(item);
								dialog.dismiss();
							}
						});

				b.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();
							}
						});
				AlertDialog alert = b.create();
				alert.show();
			}
			break;
		case R.id.menu_about:

			// The about dialog is given the current station positions and line.
			AlertDialog about = AboutDialog.create(this, "Sam Porter", "Oct 12, 2021", fromIndex, toIndex, MetraLine);
			about.show();

			break;

		case R.id.menu_settings:

        	startActivityForResult(new Intent(this, PrefActivity.class), PREF_ACTIVITY);
			break;

		case R.id.menu_ten_or_monthly:

			Intent myIntent = new Intent( MainActivity.this, TenRideOrMonthlyActivity.class);

			// The fare screen receives the distance the schedule reports between the chosen
			// stations.
			myIntent.putExtra( "dist", schedule.getDistance(fromIndex, toIndex));

        	startActivityForResult(myIntent, TEN_RIDE_ACTIVITY);
			break;
	
		}

		return true;
	}
}
