/*
 * Loads the member directory from a web service and shows it as a sectioned, searchable list.
 * onCreate creates the service, hides the action bar and sets up a right-side sliding menu that
 * cannot be swiped open. It then calls loadDirectory with the intent's group filter and custom
 * field order. loadDirectory picks one of three service calls. On a response it sorts the members,
 * turns each into a record carrying its configured custom fields, fills the sectioned adapter and
 * wires the search box to the adapter's filter. Tapping a member row hides the keyboard and opens
 * the detail screen.
 */
package com.tordeno.android.golfer.directory.activities;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.directory.adapter.MemberDirectoryCustomField;
import com.tordeno.android.golfer.directory.adapter.MemberDirectoryRecord;
import com.tordeno.android.golfer.directory.data.CustomFieldMapping;
import com.tordeno.android.golfer.directory.data.Member;
import com.tordeno.android.golfer.directory.data.MemberDirectory;
import com.tordeno.android.golfer.directory.services.MemberDirectoryService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.OrderedSectionedListAdapter;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberDirectoryActivity extends ProgressDialogActivity implements AdapterView.OnItemClickListener {
    private String TAG = "MemberDirectoryActivity";
    /**
     * The anonymous callback, adapter and text watcher below refer to the activity through self,
     * because inside them this names the inner object.
     */
    final MemberDirectoryActivity self = this;
    private OrderedSectionedListAdapter<MemberDirectoryRecord> adapter;
    private SlidingMenu menu;
    private Drawable mFallbackImage;
    private MemberDirectoryService api;
    private MemberDirectory directory;
    /**
     * Rebuilt by each loadDirectory call; the error path also reads its size to decide whether to
     * show the empty-directory message.
     */
    private List<MemberDirectoryRecord> adapterList;
    /**
     * Stays true until a response has been fully processed, so an exception before that point is
     * treated as a first-load failure.
     */
    boolean initialLoad = true;
    /**
     * Rebuilt from the same order string for every member; the next field holds the pieces of the
     * most recent entry that contained "~".
     */
    private String[] customFieldsArray;
    private String[] customFieldsComponents;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service must exist before loadDirectory, which is called at the end of this method.
        api = Common.getRetrofit(this).create(MemberDirectoryService.class);
        setContentView(R.layout.directory_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Bundle extras = this.getIntent().getExtras();

        // Create the menu and set all of its basic parameters
        menu = new SlidingMenu(this);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.directory_detail);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.15f);
        menu.setMode(SlidingMenu.RIGHT);
        // With sliding disabled, the menu opens only from code, and onBackPressed closes it when
        // it is showing.
        menu.setSlidingEnabled(false);

        // Either extra may be null if its key is absent, which changes which service call is
        // chosen. Without extras, both values are empty strings, so the three-argument call is
        // made with empty values.
        if (extras != null) {
            loadDirectory(extras.getString("group_filter"), extras.getString("custom_fields_order"));
        } else {
            loadDirectory("", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Member Directory", null);
    }

    private void loadDirectory(String filter, String customFieldsOrder) {
        adapterList = new ArrayList<>();
        directory = null;
        final ListView view = findViewById(R.id.directory_listview);
        view.setOnItemClickListener(this);

        final ProgressBar progress = findViewById(R.id.directory_progress);
        progress.setVisibility(ProgressBar.VISIBLE);

        // The service expects the field order separated by dashes
        String customFieldsParam = customFieldsOrder != null ? customFieldsOrder.replace(",", "-") : null;

        Call<MemberDirectory> getDirectory;
        // When both values are null, only the client id is sent. When only the order is null, the
        // client id and filter are sent. Otherwise all three are sent, even if the filter is null.
        if (filter == null && customFieldsOrder == null) {
            getDirectory = api.listDirectory(Common.getClientID(self));
        } else if (customFieldsOrder == null) {
            getDirectory = api.listDirectory(Common.getClientID(self), filter);
        } else {
            getDirectory = api.listDirectory(Common.getClientID(self), filter, customFieldsParam);
        }

        // The callback runs once the request completes, and the progress bar is hidden on every
        // outcome, including the error-body and exception paths.
        getDirectory.enqueue(new Callback<MemberDirectory>() {
            @Override
            public void onResponse(@NonNull Call<MemberDirectory> call, @NonNull Response<MemberDirectory> response) {
                directory = response.body();

                // On an error response the directory will be null.
                if (directory == null) {
                    progress.setVisibility(ProgressBar.GONE);
                    return;
                }

                try {
                    // If the mapping we get back is null, sanitize it for the below code.
                    if (directory.map == null) {
                        directory.map = new ArrayList<>();
                    }

                    // Sort the directory by last name, then first name
                    Collections.sort(directory.raw, (lhs, rhs) -> {
                        // The key is lastName followed by firstName, unless firstName is null,
                        // empty or the literal "null". Keys compare case-insensitively, so "Smith"
                        // sorts before "SmithAnn", and "smithann" ties with "SmithAnn".
                        String lhsString = lhs.firstName != null && !lhs.firstName.equals("null") && !lhs.firstName.isEmpty() ? lhs.lastName + lhs.firstName : lhs.lastName;
                        String rhsString = rhs.firstName != null && !rhs.firstName.equals("null") && !rhs.firstName.isEmpty() ? rhs.lastName + rhs.firstName : rhs.lastName;
                        return lhsString.compareToIgnoreCase(rhsString);
                    });

                    // Add all members to the adapter list
                    Log.d(TAG, "began adding entries.");

                    // Records keep the sorted order, so members within each section appear
                    // alphabetically.
                    for (Member m : directory.raw) {
                        MemberDirectoryRecord r = new MemberDirectoryRecord();
                        r.memberId = m.memberId;
                        r.firstName = m.firstName;
                        r.lastName = m.lastName;
                        r.avatarPath = m.avatarPath;
                        r.email = m.email;
                        r.phone = m.phone;

                        r.customFields = new ArrayList<>();
                        // Each comma-separated entry becomes one custom field, in the order given;
                        // a field is shown both in the list and in details unless marked
                        // otherwise.
                        if (customFieldsOrder != null) {
                            customFieldsArray = customFieldsOrder.split(",");
                            for (String customFieldCode : customFieldsArray) {
                                MemberDirectoryCustomField d = new MemberDirectoryCustomField();
                                d.showInDetails = true;
                                d.showInList = true;
                                // "c3~x~detail" splits into ["c3","x","detail"], giving code c3,
                                // and the third piece "detail" (in any case) hides the field from
                                // the list. Entries with fewer than three pieces stay in both
                                // places; the second piece is not read.
                                if (customFieldCode.contains("~")) {
                                    customFieldsComponents = customFieldCode.split("~");
                                    customFieldCode = customFieldsComponents[0];
                                    if (customFieldsComponents.length > 2) {
                                        if (customFieldsComponents[2].equalsIgnoreCase("detail")) {
                                            d.showInList = false;
                                        }
                                    }

                                }
                                d.code = customFieldCode;

                                // Fields are matched on originalCode, and the first match wins.
                                // With no match, the field is still added with only its code and
                                // display flags set.
                                for (CustomFieldMapping map : directory.map) {
                                    if (map.originalCode.equals(d.code)) {
                                        d.isSearchable = map.searchableInDirectory;
                                        d.name = map.name;
                                        // getFieldValue selects by the mapping's code rather than
                                        // originalCode, so the mapping links a configured code to
                                        // one of the member's fixed columns.
                                        d.value = getFieldValue(m, map);
                                        break;
                                    }
                                }

                                r.customFields.add(d);
                            }
                        }

                        adapterList.add(r);
                    }

                    // A new adapter is built for each response and replaces any previous one.
                    self.adapter = new OrderedSectionedListAdapter<MemberDirectoryRecord>() {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            Typeface customBold = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);

                            if (isHeader(position)) {
                                String title = (String) getItem(position);
                                // A recycled view carries its layout id as its view id, so header
                                // views and member views are never reused for each other; on a
                                // mismatch a fresh view is inflated.
                                if (convertView == null || convertView.getId() != R.layout.generic_section_header) {
                                    //create the view.
                                    convertView = LayoutInflater.from(self).inflate(R.layout.generic_section_header,
                                            parent, false);
                                    convertView.setId(R.layout.generic_section_header);
                                }

                                TextView headerTitle = convertView.findViewById(R.id.tvTitle);
                                if (customBold != null) {
                                    headerTitle.setTypeface(customBold);
                                }

                                headerTitle.setText(title);
                                return convertView;
                            } else {
                                MemberDirectoryRecord thisentry = (MemberDirectoryRecord) getItem(position);
                                if (convertView == null || convertView.getId() != R.layout.directory_list_item) {
                                    convertView = LayoutInflater.from(self).inflate(R.layout.directory_list_item,
                                            parent, false);
                                    convertView.setId(R.layout.directory_list_item);
                                }

                                TextView contact_name = convertView.findViewById(R.id.contact_name);
                                TextView contact_custom = convertView.findViewById(R.id.contact_custom);

                                // The per-item header is hidden; sections come from the adapter
                                TextView directory_list_header = convertView.findViewById(R.id.directory_list_header);
                                ImageView contact_image = convertView.findViewById(R.id.directory_list_avatar);
                                if (customBold != null) {
                                    contact_name.setTypeface(customBold);
                                    contact_custom.setTypeface(customBold);
                                }

                                directory_list_header.setVisibility(View.GONE);

                                contact_name.setText(thisentry.getName());
                                contact_custom.setText(thisentry.getCustomFieldsForList());

                                // Picasso handles loading and caching the avatar
                                String avatarPath = thisentry.avatarPath;
                                // The avatar is loaded only for a non-null, non-empty path that is
                                // not the literal "null", with the default icon shown while
                                // loading and on error. Otherwise the icon is set directly, which
                                // also clears an image left on a recycled view.
                                if (avatarPath != null && !avatarPath.contentEquals("null") && !avatarPath.isEmpty()) {
                                    Log.d(TAG, "Calling Picasso... avatarPath: " + avatarPath);
                                    Picasso.get().load(avatarPath).placeholder(R.drawable.user_profile_icon).error(R.drawable.user_profile_icon).into(contact_image);
                                } else {
                                    contact_image.setImageResource(R.drawable.user_profile_icon);
                                }
                                return convertView;
                            }
                        }

                    };

                    view.setAdapter(adapter);

                    // Records are appended in sorted order, each under the section key it returns.
                    adapter.clear();
                    for (MemberDirectoryRecord r : adapterList) {
                        adapter.append(r.getSectionKey(), r);
                    }

                    view.setFastScrollEnabled(true);
                    boolean alwaysVisible = true;
                    view.setFastScrollAlwaysVisible(alwaysVisible);

                    // Filter the list as the search text changes
                    final EditText filterText = findViewById(R.id.directory_search);
                    // Each change filters the adapter with the box's full current text, so
                    // clearing the box filters with an empty string.
                    filterText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            Log.d(TAG, "TextWatcher count: " + count);
                            self.adapter.getFilter().filter(s);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Reached only when the whole list setup succeeded without an exception.
                    initialLoad = false;
                } catch (Exception ex) {
                    // Any exception while processing closes the screen. Only when it happens on
                    // the first load before any record was built does the user see the toast
                    // first.
                    Log.e(TAG, ex.toString());
                    if (initialLoad && adapterList.size() == 0) {
                        Toast.makeText(self, "No contacts Found.  New contacts will appear here.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        finish();
                    }

                }

                progress.setVisibility(ProgressBar.GONE);
            }

            // Returns the member's value for the mapped custom field code
            private String getFieldValue(Member member, CustomFieldMapping map) {
                switch (map.code) {
                    case "c0":
                        return member.c0;
                    case "c1":
                        return member.c1;
                    case "c2":
                        return member.c2;
                    case "c3":
                        return member.c3;
                    case "c4":
                        return member.c4;
                    case "c5":
                        return member.c5;
                    case "c6":
                        return member.c6;
                }

                return null;
            }

            @Override
            public void onFailure(@NonNull Call<MemberDirectory> call, @NonNull Throwable error) {
                // On a network or conversion failure the screen stays open with no list, and a
                // toast tells the user.
                Log.e(TAG, "failure loading member directory", error);
                Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                progress.setVisibility(ProgressBar.GONE);

            }
        });

    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed Called");
        if (menu.isMenuShowing()) {
            Log.d(TAG, "menu showing, toggling");
            menu.toggle();
        } else {
            Log.d(TAG, "menu not showing, finishing activity");
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows hold strings, so this check ignores taps on them.
        if (self.adapter.getItem(position) instanceof MemberDirectoryRecord) {
            MemberDirectoryRecord entry = (MemberDirectoryRecord) self.adapter.getItem(position);
            // The keyboard is hidden before the detail screen opens so that it does not stay open
            // over it.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.directory_search).getWindowToken(), 0);
            MemberDirectoryDetailActivity.start(this, entry);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
}
