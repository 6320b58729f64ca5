/*
 * Shows a directory fetched through WebRequest as a searchable list grouped into sections, with a
 * sliding panel on the right that shows the chosen entry's details and an action button. onCreate
 * styles the screen, sets up the panel with sliding turned off, and passes the directory code from
 * the launching intent to loadDirectory. The response is parsed into two lists built in the same
 * order: row maps that back NotificationAdapter, and JSON objects read by the detail panel. Each
 * row map's "index" value links the two lists. onItemClick uses that index to fill the panel, and
 * the action button either runs a single action through handleAction or offers a chooser dialog
 * when there are several. NotificationAdapter also acts as the SectionIndexer for fast scrolling.
 */
package com.tordeno.android.golfer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.util.WebRequest;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one directory screen; it is also the list's item click listener, so every tap on a
 * row arrives in onItemClick.
 */
public class FlexDirectoryActivity
        extends ProgressDialogActivity
        implements AdapterView.OnItemClickListener
{
    /**
     * Tag for every log call in this activity and in its inner classes.
     */
    private String TAG = "FlexDirectoryActivity";

    /**
     * Lets the anonymous WebRequest subclass below pass the activity as a Context, because inside
     * that subclass "this" is the request and not the activity.
     */
    final FlexDirectoryActivity thisActivity = this;

    /**
     * One JSONObject per parsed entry, in response order, so the "index" stored in each row map is
     * also this list's position for that entry. It stays null until the first response has been
     * parsed.
     */
    private List<JSONObject> entries;

    /**
     * Rows that back the list adapter, in the same order as entries. Each row also carries the
     * "index" and "is_header" keys used by NotificationAdapter.
     */
    private List<Map<String, String>> entriesFormatted;

    private LinearLayout mTopBarView;

    private TextView mTitleTextView;

    /**
     * Right-hand panel that holds the detail layout; onBackPressed closes it before it lets the
     * activity finish.
     */
    private SlidingMenu menu;

    private EditText mSearchEditText;

    private ProgressBar mProgressBar;

    SimpleAdapter menuAdapter;

    /**
     * Stays true until a response has been parsed without error; the catch in onPostExecute reads
     * it to decide whether to show the empty-directory toast.
     */
    boolean initialLoad = true;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The fields are reset before any view work, so entries is null until onPostExecute fills
        // it.
        this.menuAdapter = null;
        this.menu        = null;
        this.entries     = null;
        this.entriesFormatted = null;

        setContentView( R.layout.flex_directory_list );

        try
        {
            // A missing support action bar makes this call throw, and the empty catch lets the
            // screen load without it.
            getSupportActionBar().hide();
        }
        catch( Exception ex )
        {}

        // The launching intent must carry extras with "title" and "directory_code"; without any
        // extras, the getString calls below throw on a null Bundle.
        Bundle extras = getIntent().getExtras();

        // The detail panel slides in from the right over the content. Sliding stays off so the
        // user can't swipe open an empty panel; onItemClick turns it on after the first entry has
        // been chosen.
        menu = new SlidingMenu( this );
        menu.attachToActivity( this, SlidingMenu.SLIDING_CONTENT );
        menu.setMenu( R.layout.flex_directory_detail );
        menu.setTouchModeAbove( SlidingMenu.TOUCHMODE_FULLSCREEN );
        menu.setBehindOffsetRes( R.dimen.slidingmenu_offset );
        menu.setFadeDegree( 0.15f );
        menu.setMode( SlidingMenu.RIGHT );
        menu.setSlidingEnabled( false );

        mTopBarView = findViewById( R.id.topBarView );
        // Top bar and title take their colors from the shared ApplicationPS settings, which also
        // color the action button when an entry gives no colors of its own.
        mTopBarView.setBackgroundColor( ApplicationPS.sharedInstance.getMenuSectionColor() );

        mTitleTextView = findViewById( R.id.titleTextView );
        mTitleTextView.setText( extras.getString( "title" ) );
        mTitleTextView.setTextColor( ApplicationPS.sharedInstance.getMenuSectionFontColor() );

        Typeface font = ApplicationPS.sharedInstance.getCustomFont( FontType.REGULAR );
        // When no custom font is configured, the title keeps the layout's default typeface.
        if( font != null )
        {
            mTitleTextView.setTypeface( font );
        }

        mSearchEditText = findViewById( R.id.directory_search );
        mSearchEditText.setBackgroundColor( Color.WHITE );
        mSearchEditText.setTextColor( Color.BLACK );

        mProgressBar = findViewById( R.id.directory_progress );

        String code = extras.getString( "directory_code" );

        // The directory code is passed through unchanged and becomes the last segment of the
        // request path.
        loadDirectory( code );
    }

    /**
     * Starts the directory request and defines how its response is handled: the response is parsed
     * into entries and entriesFormatted, the adapter and search filter are attached, and the
     * progress bar is hidden. On any parse failure the activity finishes.
     */
    private void loadDirectory( String code )
    {
        // Declared final because the anonymous request subclass below uses it to attach the
        // adapter after the response arrives.
        final ListView directoryListView = findViewById( R.id.flex_directory_list );

        directoryListView.setOnItemClickListener( this );

        // Stays visible until the end of onPostExecute, which hides it on success and on failure
        // alike.
        mProgressBar.setVisibility( View.VISIBLE );

        WebRequest request = new WebRequest( this, getString( R.string.api_base_url ) )
        {
            // Receives the raw response text. All parsing runs inside one try, so a single
            // malformed entry abandons the whole load.
            @Override
            public void onPostExecute(String result)
            {
                Log.i(TAG, "Result: " + result);

                int i;
                try
                {
                    // New lists are created before anything can throw, so the catch below always
                    // sees a non-null entries list. Its size shows how many entries were parsed
                    // before the failure.
                    entriesFormatted = new ArrayList<>();
                    entries          = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject( result );

                    // The response must be an object whose "entries" value is an array; a missing
                    // key or a different type throws here and ends in the catch.
                    JSONArray  jsonEntries     =  (JSONArray) jsonObject.get("entries");

                    List<JSONObject> entriesJSON = new ArrayList<>();


                    for( i = 0; i < jsonEntries.length(); i++ )
                    {
                        entriesJSON.add( (JSONObject) jsonEntries.get( i ) );
                    }

                    // raw map: holds strings plus the "actions" JSONArray
                    HashMap map;
                    JSONObject jsonEntry;
                    String sectionHeader;

                    Log.d(TAG, "began adding entries.");

                    // Seed value for header detection. Any first entry whose section is not "*"
                    // becomes a header. Example: with sections "A", "A", "B", rows 0 and 2 are
                    // headers.
                    sectionHeader = "*";

                    for( i = 0; i < entriesJSON.size(); i++ )
                    {
                        jsonEntry = entriesJSON.get( i );

                        map = new HashMap<>();
                        JSONObject jsonObjectEntry = new JSONObject();

                        map.put("entry_id", jsonEntry.getString("entry_id"));
                        // Position in the response, kept as a string. After the search filter
                        // changes row positions, onItemClick and getPositionForSection use it to
                        // find the entry's original position.
                        map.put("index", String.valueOf(i));

                        // isNull is true both for a missing key and for a JSON null, so each
                        // optional field below ends up as an empty string rather than being
                        // absent.
                        if(!jsonEntry.isNull("image_path"))
                        {
                            map.put("image_path", jsonEntry.getString("image_path"));
                        }
                        else
                        {
                            map.put("image_path", "");
                        }
                        if(!jsonEntry.isNull("entry_title"))
                        {
                            map.put("entry_title", jsonEntry.getString("entry_title"));
                        }
                        else
                        {
                            map.put("entry_title", "");
                        }
                        if(!jsonEntry.isNull("entry_sub_1"))
                        {
                            map.put("entry_sub_1", jsonEntry.getString("entry_sub_1"));
                        }
                        else
                        {
                            map.put("entry_sub_1", "");
                        }
                        if(!jsonEntry.isNull("entry_sub_2"))
                        {
                            map.put("entry_sub_2", jsonEntry.getString("entry_sub_2"));
                        }
                        else
                        {
                            map.put("entry_sub_2", "");
                        }
                        if(!jsonEntry.isNull("entry_sub_3"))
                        {
                            map.put("entry_sub_3", jsonEntry.getString("entry_sub_3"));
                        }
                        else
                        {
                            map.put("entry_sub_3", "");
                        }
                        if(!jsonEntry.isNull("detail_title"))
                        {
                            map.put("detail_title", jsonEntry.getString("detail_title"));
                        }
                        else
                        {
                            map.put("detail_title", "");
                        }
                        if(!jsonEntry.isNull("detail_sub_1"))
                        {
                            map.put("detail_sub_1", jsonEntry.getString("detail_sub_1"));
                        }
                        else
                        {
                            map.put("detail_sub_1", "");
                        }
                        if(!jsonEntry.isNull("detail_sub_2"))
                        {
                            map.put("detail_sub_2", jsonEntry.getString("detail_sub_2"));
                        }
                        else
                        {
                            map.put("detail_sub_2", "");
                        }
                        if(!jsonEntry.isNull("detail_sub_3"))
                        {
                            map.put("detail_sub_3", jsonEntry.getString("detail_sub_3"));
                        }
                        else
                        {
                            map.put("detail_sub_3", "");
                        }
                        if(!jsonEntry.isNull("detail_full_1"))
                        {
                            map.put("detail_full_1", jsonEntry.getString("detail_full_1"));
                        }
                        else
                        {
                            map.put("detail_full_1", "");
                        }
                        if(!jsonEntry.isNull("detail_full_2"))
                        {
                            map.put("detail_full_2", jsonEntry.getString("detail_full_2"));
                        }
                        else
                        {
                            map.put("detail_full_2", "");
                        }
                        if(!jsonEntry.isNull("detail_body"))
                        {
                            map.put("detail_body", jsonEntry.getString("detail_body"));
                        }
                        else
                        {
                            map.put("detail_body", "");
                        }
                        if(!jsonEntry.isNull("actions_group_title"))
                        {
                            map.put("actions_group_title", jsonEntry.getString("actions_group_title"));
                        }
                        else
                        {
                            map.put("actions_group_title", "");
                        }
                        if(!jsonEntry.isNull("actions_group_background_color"))
                        {
                            map.put("actions_group_background_color", jsonEntry.getString("actions_group_background_color"));
                        }
                        else
                        {
                            map.put("actions_group_background_color", "");
                        }
                        if(!jsonEntry.isNull("actions_group_font_color"))
                        {
                            map.put("actions_group_font_color", jsonEntry.getString("actions_group_font_color"));
                        }
                        else
                        {
                            map.put("actions_group_font_color", "");
                        }
                        // An entry without actions gets an empty array, so the detail panel sees a
                        // length of zero and hides the action button.
                        if(!jsonEntry.isNull("actions"))
                        {
                            map.put("actions", jsonEntry.getJSONArray("actions"));
                        }
                        else
                        {
                            map.put("actions", new JSONArray());
                        }
                        // "section" has no fallback: an entry without it throws a JSONException,
                        // and the whole load fails.
                        map.put("section", jsonEntry.getString("section"));

                        // The map is added before "is_header" is set. It is still the same object,
                        // so the flag put below still reaches the adapter's row.
                        entriesFormatted.add( map );

                        // Copies the normalised values into a JSONObject so that onItemClick can
                        // read every field with getString without null checks; "actions" keeps its
                        // JSONArray.
                        jsonObjectEntry.put("entry_id", map.get("entry_id"));
                        jsonObjectEntry.put("image_path", map.get("image_path"));
                        jsonObjectEntry.put("entry_title", map.get("entry_title"));
                        jsonObjectEntry.put("entry_sub_1", map.get("entry_sub_1"));
                        jsonObjectEntry.put("entry_sub_2", map.get("entry_sub_2"));
                        jsonObjectEntry.put("entry_sub_3", map.get("entry_sub_3"));
                        jsonObjectEntry.put("detail_title", map.get("detail_title"));
                        jsonObjectEntry.put("detail_sub_1", map.get("detail_sub_1"));
                        jsonObjectEntry.put("detail_sub_2", map.get("detail_sub_2"));
                        jsonObjectEntry.put("detail_sub_3", map.get("detail_sub_3"));
                        jsonObjectEntry.put("detail_full_1", map.get("detail_full_1"));
                        jsonObjectEntry.put("detail_full_2", map.get("detail_full_2"));
                        jsonObjectEntry.put("detail_body", map.get("detail_body"));
                        jsonObjectEntry.put("section", map.get("section"));
                        jsonObjectEntry.put("actions_group_title", map.get("actions_group_title"));
                        jsonObjectEntry.put("actions_group_background_color", map.get("actions_group_background_color"));
                        jsonObjectEntry.put("actions_group_font_color", map.get("actions_group_font_color"));
                        jsonObjectEntry.put("actions", map.get("actions"));


                        entries.add( jsonObjectEntry );

                        // Sections are compared without regard to case, and only against the
                        // previous entry. Example: "Golf", "golf", "Dining", "Golf" marks rows 0,
                        // 2 and 3 as headers. The response must therefore be grouped by section
                        // for each header to appear once.
                        if ( sectionHeader.equalsIgnoreCase( jsonEntry.getString( "section" ) ) )
                        {
                            map.put( "is_header", "false" );
                            jsonObjectEntry.put("is_header", "false");
                        }
                        else
                        {
                            map.put( "is_header", "true" );
                            jsonObjectEntry.put("is_header", "true");
                            sectionHeader = jsonEntry.getString( "section" );
                        }
                    }

                    // The "section" column is bound to the header TextView, so the header shows
                    // the section name; getView then shows or hides it using "is_header".
                    final NotificationAdapter adapter = new NotificationAdapter(thisActivity, entriesFormatted, R.layout.flex_directory_list_item,
                            new String[]{"entry_title",
                                    "entry_sub_1",
                                    "entry_sub_2",
                                    "entry_sub_3",
                                    "section"},

                            new int[]{R.id.entry_title,
                                    R.id.entry_sub_1,
                                    R.id.entry_sub_2,
                                    R.id.entry_sub_3,
                                    R.id.directory_list_header });

                    // The binder always returns false, so SimpleAdapter's default binding fills
                    // every mapped view.
                    adapter.setViewBinder( new NotificationViewBinder() );

                    directoryListView.setAdapter( adapter );
                    // Fast scrolling uses the section data that NotificationAdapter exposes as a
                    // SectionIndexer.
                    directoryListView.setFastScrollEnabled(true);

                    // The always-visible scrollbar is turned on only from KitKat onward; earlier
                    // versions keep the default fast-scroll behavior.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        directoryListView.setFastScrollAlwaysVisible(true);
                    }

                    // The filter is attached only after the adapter exists, so text typed before
                    // the response arrives does not filter the list until it changes again.
                    EditText searchBar = findViewById(R.id.directory_search);
                    searchBar.addTextChangedListener(new TextWatcher() {

                        // A change that leaves exactly one character applies no filter, so the
                        // list keeps whatever filter was last applied. Clearing the field to zero
                        // characters filters on an empty prefix, which restores the full list.
                        @Override
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
                        {
                            // When user changed the Text
                            if (cs.length() != 1)
                            {
                                (adapter).getFilter().filter(cs);
                            }

                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                      int arg3) {

                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {

                        }
                    });

                    // Cleared only after the adapter and the listener are in place.
                    initialLoad = false;

                }
                catch (Exception ex)
                {
                    // Every parse or setup failure ends the activity. The toast appears only when
                    // the first load fails before any entry was parsed, for example when "entries"
                    // is missing; otherwise the activity finishes without a message.
                    Log.e(TAG, ex.toString());

                    if(initialLoad && entries.size() == 0)
                    {
                        Toast toast = Toast.makeText(thisActivity, "No entries Found. New entries will appear here.", Toast.LENGTH_LONG);
                        toast.show();

                        finish();
                    }
                    else
                    {
                        finish();
                    }
                }

                // Runs after both the success path and the catch, so the spinner is always hidden
                // once the response has been handled.
                mProgressBar.setVisibility( View.GONE );
            }
        };

        // Path is built from the client identifier read through ApplicationPS and the directory
        // code. Example: with code "courses", the path ends in "/directory/courses".
        String finalPath = String.format("flex/%s/directory/%s", ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id), code);

        Log.d(TAG, "Final Path: " + finalPath);

        // The response text reaches onPostExecute above.
        request.execute( finalPath, "true", "get" );
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports this screen to Firebase Analytics each time the activity comes to the
        // foreground.
        mFirebaseAnalytics.setCurrentScreen(this, "Flex Directory", null);
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed Called");

        // With the detail panel open, Back only closes it; a second press finishes the activity.
        if( menu.isMenuShowing() )
        {
            Log.d(TAG, "menu showing, toggling");
            menu.toggle();
        }
        else
        {
            Log.d(TAG, "menu not showing, finishing activity");
            finish();
        }
    }

    /**
     * Fills the detail panel for the tapped row and slides it open. Any failure while reading the
     * entry or setting up its views is logged, and the panel is not opened.
     */
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        // The row map comes from the adapter, so under an active filter the position refers to the
        // filtered list and not to entries.
        SimpleAdapter      adapter = (SimpleAdapter) parent.getAdapter();
        HashMap<String,Object> map     = (HashMap<String,Object>) adapter.getItem( position );

        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened by the search field so it does not cover the detail panel.
        inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.directory_search).getWindowToken(), 0);

        // Swiping the panel is allowed from the first selection onward, once there is content to
        // show.
        if( menu.isSlidingEnabled() == false )
        {
            menu.setSlidingEnabled( true );
        }

        try
        {
            // The row's "index" value maps the possibly filtered position back to the entry's
            // original position in entries.
            JSONObject entry = entries.get( Integer.parseInt( (String) map.get( "index" ) ) );

            ImageView      detailImage   = (ImageView)       findViewById( R.id.detail_image );
            CustomTextView detailTitle   = (CustomTextView) findViewById( R.id.detail_title );
            CustomTextView detailSub1    = (CustomTextView) findViewById( R.id.detail_sub_1 );
            CustomTextView detailSub2    = (CustomTextView) findViewById( R.id.detail_sub_2 );
            CustomTextView detailSub3    = (CustomTextView) findViewById( R.id.detail_sub_3 );
            CustomTextView detailFull1   = (CustomTextView) findViewById( R.id.detail_full_1 );
            CustomTextView detailFull2   = (CustomTextView) findViewById( R.id.detail_full_2 );
            CustomTextView detailBody    = (CustomTextView) findViewById( R.id.detail_body );
            Button         actionButton  = (Button)      findViewById( R.id.actions_button );

            // The literal text "null" is treated the same as an empty path, and the placeholder
            // icon is shown.
            if( Common.isStringValid( entry.getString( "image_path" ) )  && !entry.getString( "image_path" ).contentEquals( "null" ) )
            {
                Log.d(TAG, "Calling Picasso for detail view...");
                Picasso.get().load( entry.getString( "image_path" ) ).placeholder(R.drawable.user_profile_icon).error(R.drawable.user_profile_icon).into( detailImage );
            }
            else
            {
                detailImage.setImageResource( R.drawable.user_profile_icon );
            }

            // A null font is passed straight to every detail view here, unlike the title in
            // onCreate, where a null font leaves the typeface untouched.
            Typeface font = ApplicationPS.sharedInstance.getCustomFont( FontType.REGULAR );

            detailTitle.setTypeface( font );
            detailSub1.setTypeface( font );
            detailSub2.setTypeface( font );
            detailSub3.setTypeface( font );
            detailFull1.setTypeface( font );
            detailFull2.setTypeface( font );
            detailBody.setTypeface( font );

            // The same pattern covers all seven detail fields. An empty value hides its view. A
            // value whose leading part passes isValidPhoneNumber becomes a phone link. Any other
            // text is linkified for web, email, phone and map patterns.
            if( Common.isStringValid( entry.getString( "detail_title" ) ) )
            {
                if( isValidPhoneNumber(entry.getString( "detail_title" ) ) )
                {
                    detailTitle.addPhoneNumberLink(entry.getString( "detail_title" ));
                }
                else
                {
                    detailTitle.setText( entry.getString( "detail_title" ) );
                    Linkify.addLinks( detailTitle, Linkify.ALL );
                }
                detailTitle.setVisibility( View.VISIBLE );
            }
            else
            {
                detailTitle.setVisibility( View.GONE );
            }
            if( Common.isStringValid( entry.getString( "detail_sub_1" ) ) )
            {
                if( isValidPhoneNumber(entry.getString( "detail_sub_1" ) ) )
                {
                    detailSub1.addPhoneNumberLink(entry.getString( "detail_sub_1" ));
                }
                else
                {
                    detailSub1.setText( entry.getString( "detail_sub_1" ) );
                    Linkify.addLinks( detailSub1, Linkify.ALL );
                }
                detailSub1.setVisibility( View.VISIBLE );
            }
            else
            {
                detailSub1.setVisibility( View.GONE );
            }
            if( Common.isStringValid( entry.getString( "detail_sub_2" ) ) )
            {
                if( isValidPhoneNumber(entry.getString( "detail_sub_2" ) ) )
                {
                    detailSub2.addPhoneNumberLink(entry.getString( "detail_sub_2" ));
                }
                else
                {
                    detailSub2.setText( entry.getString( "detail_sub_2" ) );
                    Linkify.addLinks( detailSub2, Linkify.ALL );
                }
                detailSub2.setVisibility( View.VISIBLE );
            }
            else
            {
                detailSub2.setVisibility( View.GONE );
            }
            if( Common.isStringValid( entry.getString( "detail_sub_3" ) ) )
            {
                if( isValidPhoneNumber(entry.getString( "detail_sub_3" ) ) )
                {
                    detailSub3.addPhoneNumberLink(entry.getString( "detail_sub_3" ));
                }
                else
                {
                    detailSub3.setText( entry.getString( "detail_sub_3" ) );
                    Linkify.addLinks( detailSub3, Linkify.ALL );
                }
                detailSub3.setVisibility( View.VISIBLE );
            }
            else
            {
                detailSub3.setVisibility( View.GONE );
            }
            if( Common.isStringValid( entry.getString( "detail_full_1" ) ) )
            {
                if( isValidPhoneNumber(entry.getString( "detail_full_1" ) ) )
                {
                    detailFull1.addPhoneNumberLink(entry.getString( "detail_full_1" ));
                }
                else
                {
                    detailFull1.setText( entry.getString( "detail_full_1" ) );
                    Linkify.addLinks( detailFull1, Linkify.ALL );
                }
                detailFull1.setVisibility( View.VISIBLE );
            }
            else
            {
                detailFull1.setVisibility( View.GONE );
            }
            if( Common.isStringValid( entry.getString( "detail_full_2" ) ) )
            {
                if( isValidPhoneNumber(entry.getString( "detail_full_2" ) ) )
                {
                    detailFull2.addPhoneNumberLink(entry.getString( "detail_full_2" ));
                }
                else
                {
                    detailFull2.setText( entry.getString( "detail_full_2" ) );
                    Linkify.addLinks( detailFull2, Linkify.ALL );
                }
                detailFull2.setVisibility( View.VISIBLE );
            }
            else
            {
                detailFull2.setVisibility( View.GONE );
            }
            // The body follows the same rules, so a body whose leading part is a phone number is
            // shown as a phone link instead of plain linkified text.
            if( Common.isStringValid( entry.getString( "detail_body" ) ) )
            {
                if( isValidPhoneNumber(entry.getString( "detail_body" ) ) )
                {
                    detailBody.addPhoneNumberLink(entry.getString( "detail_body" ));
                }
                else
                {
                    detailBody.setText( entry.getString( "detail_body" ) );
                    Linkify.addLinks( detailBody, Linkify.ALL );
                }
                detailBody.setVisibility( View.VISIBLE );
            }
            else
            {
                detailBody.setVisibility( View.GONE );
            }

            int buttonBackgroundColor;
            int buttonFontColor;
            String buttonTitle;

            // Always present, because parsing stored an empty array when the response gave none.
            JSONArray actions = entry.getJSONArray("actions");
            String backgroundColor = entry.getString( "actions_group_background_color" );
            String fontColor = entry.getString( "actions_group_font_color" );
            String groupTitle = entry.getString( "actions_group_title" );

            // The button is shown only when the entry has at least one action.
            if(actions != null && actions.length() > 0)
            {

                // The entry's own colors win over the app's menu-section colors, which are the
                // fallback for empty strings.
                if(backgroundColor != null && backgroundColor.length() > 0)
                {
                    buttonBackgroundColor = Common.getColorFromString(backgroundColor, true);
                }
                else
                {
                    buttonBackgroundColor = ApplicationPS.sharedInstance.getMenuSectionColor();
                }

                if(fontColor != null && fontColor.length() > 0)
                {
                    buttonFontColor = Common.getColorFromString(fontColor, true);
                }
                else
                {
                    buttonFontColor = ApplicationPS.sharedInstance.getMenuSectionFontColor();
                }

                // Default title for the single-action and multiple-action cases alike; with
                // several actions it also becomes the chooser dialog's title.
                buttonTitle = groupTitle;

                // A single string action is parsed now so its own title and colors can replace the
                // group's. A color replaces the group's only when the action gives one. If parsing
                // fails, the group title and colors stay.
                if(actions.length() == 1)
                {
                    try{
                        Object action = actions.get(0);
                        if (action.getClass() == String.class)
                        {
                            ExecutableAction config = new ExecutableAction((String) action);
                            buttonTitle = config.getTitle();
                            String[] parts = config.getRawStringParts();
                            if(Common.isStringValid(parts[0]))
                            {
                                buttonBackgroundColor = config.getButtonBackgroundColor();
                            }
                            if(parts.length > 1 && Common.isStringValid(parts[1]))
                            {
                                buttonFontColor = config.getButtonTitleColor();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.d(TAG,  "Unable to parse action from string");
                    }
                }

                actionButton.setText(buttonTitle);
                actionButton.setTextColor(buttonFontColor);

                actionButton.setBackgroundColor(buttonBackgroundColor);
                actionButton.setTypeface(font);

                // The listener captures this entry's actions, so each open of the panel replaces
                // the handler with one for the newly selected entry.
                actionButton.setOnClickListener((buttonView) ->
                {
                    try
                    {
                        // One action runs at once through handleAction; two or more open a dialog
                        // listing each action's title.
                        if(actions.length() == 1)
                        {
                            handleAction(actions.getString(0), buttonView);
                        }
                        else
                        {
                            // Inside a lambda "this" is still the activity, so the dialog and the
                            // launchers get the activity as their Context.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(actionButton.getText());

                            ExecutableAction[] executableActions = new ExecutableAction[actions.length()];
                            String[] actionsArray = new String[actions.length()];

                            // Every action is parsed before the dialog is built; if any one fails,
                            // control jumps to the catch and no dialog is shown.
                            for (int i = 0; i < actions.length(); i++)
                            {
                                executableActions[i] = new ExecutableAction(actions.getString(i));
                                actionsArray[i] = executableActions[i].getTitle();
                            }

                            builder.setItems(actionsArray, (dialog, index) -> {
                                ExecutableAction action = executableActions[index];

                                // Event name combines the button and action titles. Example:
                                // button "Contact" and action "Call" log "Contact - Call
                                // Impressions".
                                String title = String.format("%s - %s", actionButton.getText(), action.getTitle());
                                ApplicationPS.sharedInstance.logEvent(title + " Impressions", "");

                                String[] args;

                                // No arguments are passed as null rather than as an empty array.
                                if(action.getArgs() != null)
                                {
                                    args = action.getArgs().toArray(new String[0]);
                                }
                                else
                                {
                                    args = null;
                                }

                                // The launcher is built and run at once, inside the dialog's click
                                // callback.
                                Runnable launcher = LauncherFactory.CreateLauncher(this, buttonView, false, action.getTitle(), action.getSubtitle(), action.getAction(), args);
                                launcher.run();
                            });

                            builder.setCancelable(true);
                            builder.show();
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.d(TAG, ex.getMessage());
                    }
                });

                actionButton.setVisibility(View.VISIBLE);
            }
            else
            {
                actionButton.setVisibility(View.GONE);
            }

            // Opens the panel with animation after all of its views have been filled.
            menu.showMenu(true);
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Single-action path: parses one action string and runs its launcher, with the same arguments
     * as the dialog path but without logging an impressions event. A parse failure is logged and
     * nothing launches.
     */
    private void handleAction(String actionJsonString, View buttonView) {
        try
        {
            ExecutableAction action = new ExecutableAction(actionJsonString);
            String[] args;

            // Same null-to-null argument handling as in the multiple-action dialog.
            if(action.getArgs() != null)
            {
                args = action.getArgs().toArray(new String[0]);
            }
            else
            {
                args = null;
            }

            Runnable launcher = LauncherFactory.CreateLauncher(this, buttonView, false, action.getTitle(), action.getSubtitle(), action.getAction(), args);
            launcher.run();
        }
        catch (Exception ex)
        {
            Log.d(TAG, "Could not parse executable action to launch");
        }
    }

    /**
     * Decides whether text starts with a phone number. All characters except digits, word
     * characters, ';' and ',' are removed; the text is split at ',' or ';', and only the first
     * piece is checked. Example: "(555) 123-4567;ext 2" becomes "5551234567;ext2", and the check
     * runs on "5551234567". Letters survive the stripping, so text such as "Main St" fails the
     * check.
     */
    private boolean isValidPhoneNumber(String text)
    {
        String stripped = text.replaceAll("[^\\d\\w;,]", "");
        String[] split = stripped.split("[,;]");

        return PhoneNumberUtils.isGlobalPhoneNumber(split[0]);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Returning false means no options menu is ever shown for this activity.
        return false;
    }

    /**
     * Returns false for every view, so SimpleAdapter's standard binding fills all mapped views.
     */
    private class NotificationViewBinder implements SimpleAdapter.ViewBinder
    {
        @Override
        public boolean setViewValue( View view,
                                     Object data,
                                     String textRepresentation )
        {
            return false;
        }
    }

    /**
     * List adapter that adds section headers, row images and custom fonts to SimpleAdapter's rows,
     * and supplies the section data that fast scrolling reads.
     */
    public class NotificationAdapter extends SimpleAdapter implements SectionIndexer {

        /**
         * Maps each section name to the original position of its first row, in order of first
         * appearance.
         */
        HashMap<String, Integer> mapIndex;
        /**
         * Section names in the same order as mapIndex; the position of a name in this array is its
         * section number for fast scrolling.
         */
        String[] sections;
        /**
         * The unfiltered rows given to the constructor; the section index is built from these and
         * is not rebuilt when a filter is applied.
         */
        List<? extends Map<String, String>> adapterEntries;

        public NotificationAdapter(Context context, List<? extends Map<String, String>> entries,
                                   int resource, String[] from, int[] to)
        {
            super(context, entries, resource, from, to);

            Log.d(TAG, "Constructor started.");

            this.adapterEntries = entries;

            mapIndex = new LinkedHashMap<String, Integer>();

            Log.d(TAG, "mapIndex created.");

            // Scanning from the first entry keeps the sections in list order, each mapped to its
            // first row. Example: sections A, A, B at positions 0, 1, 2 give A→0 and B→2.
            for (int x = 0; x < this.adapterEntries.size(); x++)
            {

                Log.d(TAG, "adapterEntries.get(x).toString() == " + this.adapterEntries.get(x).toString());

                String ch = null;

                try
                {
                    // The row map is converted to a JSONObject only to read "section". If the key
                    // is missing, the exception is printed and the row is indexed under a null
                    // section name.
                    ch = new JSONObject(this.adapterEntries.get(x)).getString("section");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                Log.d(TAG, "ch: " + ch);

                // HashMap will prevent duplicates
                mapIndex.putIfAbsent(ch, x);
            }

            Log.d(TAG,"LinkedHashMap built (mapIndex)");

            Set<String> sectionLetters = mapIndex.keySet();

            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

            Log.d("sectionList",sectionList.toString());

            // Unlike header detection, names here are compared exactly, so "Golf" and "golf"
            // become two sections. A section that reappears later keeps its first position.
            sections = new String[sectionList.size()];

            sectionList.toArray(sections);
        }

        /**
         * Builds the row with SimpleAdapter and then adjusts it. The row layout must keep this
         * nesting: the header TextView first, then a row holding the ImageView and a container
         * with four TextViews; any other order fails the casts.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LinearLayout row = (LinearLayout) super.getView(position, convertView, parent);
            LinearLayout entryRow = (LinearLayout) row.getChildAt(1);
            // super.getItem reads from the filtered data when a filter is active, so the image and
            // header flag match the row being shown.
            String image_path =( (String)((HashMap<String,Object>) super.getItem(position)).get("image_path"));
            String isHeader =( (String)((HashMap<String,Object>) super.getItem(position)).get("is_header"));
            ImageView iv = (ImageView) entryRow.getChildAt(0);

            Log.d( TAG, "image path: " + image_path );

            if( !image_path.contentEquals( "null" ) && Common.isStringValid( image_path ) )
            {
                Log.d(TAG, "Calling Picasso... image_path: " + image_path);
                // The placeholder is set on every load, so a recycled row does not keep showing
                // the previous entry's image while the new one loads.
                Picasso.get().load( image_path ).placeholder( R.drawable.user_profile_icon ).error(R.drawable.user_profile_icon).into( iv );
            }
            else
            {
                iv.setImageResource( R.drawable.user_profile_icon );
            }

            final Typeface font = ApplicationPS.getInstance().getCustomFont(FontType.REGULAR);

            TextView sectionHeader = (TextView) row.getChildAt(0);
            sectionHeader.setTypeface(font);

            LinearLayout entryText = (LinearLayout) entryRow.getChildAt(1);

            ((TextView) entryText.getChildAt(0)).setTypeface(font);
            ((TextView) entryText.getChildAt(1)).setTypeface(font);
            ((TextView) entryText.getChildAt(2)).setTypeface(font);
            ((TextView) entryText.getChildAt(3)).setTypeface(font);

            // Header flags were set once at load time, so after filtering a section shows its
            // header only if its first row is still in the list.
            if ( isHeader.equalsIgnoreCase( "true" ) )
            {
                sectionHeader.setVisibility( View.VISIBLE );
            }
            else
            {
                sectionHeader.setVisibility( View.GONE );
            }
            return row;
        }

        /**
         * Maps a section number to a row in the current, possibly filtered, list: it returns the
         * first row whose original index is at or after the section's first index. Example: with
         * A→0 and B→2 and a filtered list holding original indexes 1 and 3, section B returns
         * position 1. If no row qualifies, it returns the last row, or 0 when the list is empty.
         */
        @Override
        public int getPositionForSection(int section) {
            Log.d(TAG, "get position for section " + section + ": " + String.valueOf(mapIndex.get(sections[section])));

            int start = mapIndex.get(sections[section]);
            for (int x = 0; x < getCount(); x++)
            {
                if (Integer.parseInt((String) ((Map<?, ?>) getItem(x)).get("index")) >= start)
                {
                    return x;
                }
            }
            return Math.max(getCount() - 1, 0);
        }

        /**
         * Finds the section number by exact name match against sections, and returns -1 when the
         * row's section is not in the array.
         */
        @Override
        public int getSectionForPosition(int position) {
            Log.d(TAG, "get section for position " + position + ": " + 0);

            String section = (String) ((Map<?, ?>) getItem(position)).get("section");

            for(int x = 0; x < sections.length; x++){
                if(sections[x].contentEquals(section)){
                    return x;
                }
            }

            return -1;
        }

        /**
         * Returns the array itself; the fast-scroll overlay displays these names as section
         * labels.
         */
        @Override
        public Object[] getSections() {
            return sections;
        }
    }
}
