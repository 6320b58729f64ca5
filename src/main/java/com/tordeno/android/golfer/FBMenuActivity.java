/*
 * Reads the single-menu extras, sets up the order option and tip choices, then fetches the menu's
 * items into items and quantities, two parallel lists whose quantities start at 0. The plus and
 * minus buttons of each row and the tip spinner change the state that total() reads, then call
 * updateTotal. placeOrder requires at least one item and, when required and shown, an order
 * option. It then posts item ids, quantities, the option, tip, notes and the computed total. Once
 * the member dismisses the confirmation, it returns RESULT_OK.
 */
package com.tordeno.android.golfer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One food and beverage menu (opened by FBManager.getFB, or by FBMainActivity for one of two
 * menus): the items of the menu's code, quantities, the order option, a tip when tipping is on,
 * and the total with the member's discount, the service charges and tax. Placing the order posts
 * it to the club; the club works the total out again and refuses one that differs.
 */
public class FBMenuActivity extends ProgressDialogActivity {

    static final String TAG = "FBMenuActivity";
    /**
     * The tip spinner's position indexes this array directly, so the labels built from it in
     * onCreate and these values must stay in the same order.
     */
    static final int[] TIP_PERCENTAGES = {0, 15, 18, 20};

    private String menuCode;
    private int roundId;
    /**
     * Discount, tax and tip are percentages, so 10 means 10%. Each service charge is a percentage
     * or a flat amount depending on its type string. tipPercentage stays 0 when tipping is off,
     * because its spinner is hidden and never reports a selection.
     */
    private double discount, tax, serviceCharge, serviceCharge2, tipPercentage;
    private String serviceChargeType, serviceChargeType2;
    private boolean hidePrices, orderOptionsRequired;
    private String customMessage;
    private NumberFormat currency;

    /**
     * Index i of quantities is the count ordered of items[i]. loadMenu appends to both lists
     * together, and getCount, subtotal and placeOrder rely on their equal sizes.
     */
    final List<JSONObject> items = new ArrayList<>();
    final List<Integer> quantities = new ArrayList<>();
    private ItemAdapter adapter;
    private Spinner orderOptionsSpinner;
    private TextView totalView;
    private EditText notesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_menu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Bundle extras = getIntent().getExtras();
        menuCode = extras.getString("menu_code");
        roundId = extras.getInt("round_id", -1);
        discount = extras.getDouble("discount", 0.0);
        tax = extras.getDouble("tax", 0.0);
        serviceCharge = extras.getDouble("service_charge", 0.0);
        // An empty type is not "percent", so charge() treats a charge with no type as a flat
        // amount.
        serviceChargeType = extras.getString("service_charge_type", "");
        serviceCharge2 = extras.getDouble("service_charge_2", 0.0);
        serviceChargeType2 = extras.getString("service_charge_type_2", "");
        hidePrices = extras.getBoolean("hide_prices", false);
        orderOptionsRequired = extras.getBoolean("order_options_required", false);
        customMessage = extras.getString("custom_fb_message", "Thank you for your order.");
        // The currency formatter is built once here. Item prices and the total both use it, so
        // they share one locale's symbol and decimals.
        currency = NumberFormat.getCurrencyInstance(locale(extras.getString("currency_locale")));

        View topBar = findViewById(R.id.fb_menu_top_bar);
        topBar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        TextView title = findViewById(R.id.fb_menu_title);
        title.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        title.setText(extras.getString("menu_name", ""));

        // Order options come as "choice|choice|…"; with none, the choice is not shown.
        orderOptionsSpinner = findViewById(R.id.fb_order_options);
        TextView orderOptionsLabel = findViewById(R.id.fb_order_options_label);
        String orderOptions = extras.getString("order_options", "");
        if (Common.isStringValid(orderOptions)) {
            List<String> choices = new ArrayList<>();
            // Position 0 is this placeholder, so a selected position of 0 means no choice. Choices
            // are trimmed and blanks dropped, so "Pickup|| Delivery " yields Choose…, Pickup,
            // Delivery.
            choices.add("Choose…");
            for (String choice : orderOptions.split("\\|")) {
                if (choice.trim().length() > 0) choices.add(choice.trim());
            }
            orderOptionsSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, choices));
            // Without a label extra the label falls back to "Order option".
            orderOptionsLabel.setText(Common.isStringValid(extras.getString("order_options_label")) ? extras.getString("order_options_label") : "Order option");
        } else {
            orderOptionsSpinner.setVisibility(View.GONE);
            orderOptionsLabel.setVisibility(View.GONE);
        }

        Spinner tipSpinner = findViewById(R.id.fb_tip);
        if (extras.getBoolean("tipping_enabled", false)) {
            List<String> tips = new ArrayList<>();
            for (int tip : TIP_PERCENTAGES) tips.add(tip == 0 ? "No tip" : tip + "% tip");
            tipSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, tips));
            tipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into TIP_PERCENTAGES: position 2 gives 18, and
                    // total() then adds 18% of the discounted subtotal.
                    tipPercentage = TIP_PERCENTAGES[position];
                    updateTotal();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            tipSpinner.setVisibility(View.GONE);
        }

        notesView = findViewById(R.id.fb_notes);
        totalView = findViewById(R.id.fb_total);
        // hidePrices hides only the total view and each row's price. The total is still computed
        // and posted with the order.
        totalView.setVisibility(hidePrices ? View.GONE : View.VISIBLE);

        adapter = new ItemAdapter(this);
        ((ListView) findViewById(R.id.fb_menu_list)).setAdapter(adapter);

        Button placeOrder = findViewById(R.id.fb_place_order);
        placeOrder.setOnClickListener(v -> placeOrder());

        // This call comes last so that adapter and totalView exist before the response callback
        // uses them.
        loadMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Food and Beverage Menu", null);
    }

    /**
     * Accepts "en_US" or "en-US" as language and country, which gives Locale("en","US"). "fr"
     * gives a language-only locale. Parts after the second are ignored, and a missing or invalid
     * code gives Locale.US.
     */
    static Locale locale(String code) {
        if (!Common.isStringValid(code)) return Locale.US;
        String[] parts = code.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private void loadMenu() {
        final ProgressBar progress = findViewById(R.id.fb_menu_progress);
        progress.setVisibility(View.VISIBLE);
        WebRequest request = new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String result) {
                progress.setVisibility(View.GONE);
                try {
                    // Any parse failure, such as a null result, bad JSON, or a missing "items"
                    // array or non-object entry, goes to the catch. The catch logs the raw
                    // response, shows a toast and closes the menu.
                    JSONArray jsonItems = new JSONObject(result).getJSONArray("items");
                    for (int i = 0; i < jsonItems.length(); i++) {
                        items.add(jsonItems.getJSONObject(i));
                        // Every loaded item starts at quantity 0, keeping both lists the same
                        // length.
                        quantities.add(0);
                    }
                    adapter.notifyDataSetChanged();
                    updateTotal();
                } catch (Exception ex) {
                    Log.e(TAG, "Menu: " + result);
                    Toast.makeText(FBMenuActivity.this, "Sorry, this menu is currently unavailable.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        // The path is built from the client id obtained through ApplicationPS and this menu's
        // code. The menu code comes from the "menu_code" extra.
        request.execute(String.format("clients/%s/service/%s/menu",
                ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id), menuCode), "true", "get");
    }

    double subtotal() {
        double subtotal = 0;
        for (int i = 0; i < items.size(); i++) {
            // An item without a price counts as 0. Two items at 4.50 and one at 3.00 give 2×4.50 +
            // 1×3.00 = 12.00.
            subtotal += items.get(i).optDouble("price", 0) * quantities.get(i);
        }
        return subtotal;
    }

    /** A "percent" charge is a share of the discounted subtotal; any other type is a flat amount. */
    static double charge(double amount, String type, double base) {
        // For example, charge(10, "Percent", 50) gives 5, while charge(3, "flat", 50) or a null
        // type gives 3.
        return "percent".equalsIgnoreCase(type) ? base * amount / 100 : amount;
    }

    double total() {
        // Take a subtotal of 100 with a 10% discount: that gives 90. A 10% charge adds 9 and a
        // flat 2 adds 2, so charges are 11. With 8% tax, (90+11)×1.08 = 109.08. A 20% tip of 90
        // adds 18, and 109.08 + 18 gives 127.08. The tip is on the discounted subtotal only and is
        // not taxed.
        double discounted = subtotal() * (1 - discount / 100);
        double charges = charge(serviceCharge, serviceChargeType, discounted) + charge(serviceCharge2, serviceChargeType2, discounted);
        double taxed = (discounted + charges) * (1 + tax / 100);
        // Multiplying by 100, rounding and dividing by 100.0 rounds to whole cents, halves going
        // up.
        return Math.round((taxed + discounted * tipPercentage / 100) * 100) / 100.0;
    }

    void updateTotal() {
        totalView.setText(String.format("Total: %s", currency.format(total())));
    }

    void placeOrder() {
        JSONArray ordered = new JSONArray();
        try {
            for (int i = 0; i < items.size(); i++) {
                // Only items with a positive quantity are sent. getInt throws when an item has no
                // integer "item_id"; the catch then logs, and the order keeps only the items put
                // before it.
                if (quantities.get(i) > 0) {
                    ordered.put(new JSONObject().put("item_id", items.get(i).getInt("item_id")).put("quantity", quantities.get(i)));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        if (ordered.length() == 0) {
            Common.showAlertDialog(this, "Your order", "Please add at least one item to your order.", "OK", null, null);
            return;
        }

        String orderOption = "";
        // The option is read only when the spinner is shown and past the placeholder, so otherwise
        // an empty string is posted.
        if (orderOptionsSpinner.getVisibility() == View.VISIBLE && orderOptionsSpinner.getSelectedItemPosition() > 0) {
            orderOption = (String) orderOptionsSpinner.getSelectedItem();
        }
        // The required check applies only when options were given, because a hidden spinner can
        // never be filled in.
        if (orderOptionsRequired && orderOptionsSpinner.getVisibility() == View.VISIBLE && orderOption.length() == 0) {
            Common.showAlertDialog(this, "Your order", "Please choose an option for your order.", "OK", null, null);
            return;
        }

        JSONObject order = new JSONObject();
        try {
            order.put("golfer_id", Common.getMemberID(this));
            order.put("round_id", roundId);
            order.put("items", ordered);
            order.put("order_option", orderOption);
            order.put("tip_percentage", tipPercentage);
            order.put("notes", notesView.getText().toString());
            // The total is recomputed at send time from the same state the screen shows, so it
            // matches the displayed total.
            order.put("total", total());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        startProgress("Placing your order");
        WebRequest request = new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String result) {
                endProgress();
                // A failed request closes the progress dialog and leaves the member on the menu
                // with quantities intact to try again.
                if (didError) {
                    Common.showAlertDialog(FBMenuActivity.this, "Sorry", "Your order could not be placed. Please try again.", "OK", null, null);
                    return;
                }
                // The dialog cannot be cancelled, so only its OK button ends the activity, and
                // RESULT_OK is set just before finishing.
                new AlertDialog.Builder(FBMenuActivity.this)
                        .setTitle("Order placed")
                        .setMessage(customMessage)
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, which) -> {
                            setResult(RESULT_OK);
                            finish();
                        })
                        .show();
            }
        };
        request.execute(String.format("clients/%s/service/%s/orders",
                ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id), menuCode), "true", "post", order.toString());
    }

    /**
     * Rows are recycled through convertView, so getView sets every text, the price visibility and
     * both listeners again for the current position each time.
     */
    private class ItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the menu's item_id as the row id, or 0 when it is missing.
            return items.get(position).optLong("item_id");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.fb_menu_item, parent, false);
            JSONObject item = items.get(position);
            ((TextView) row.findViewById(R.id.fb_item_name)).setText(item.optString("name"));
            ((TextView) row.findViewById(R.id.fb_item_description)).setText(item.optString("description"));
            TextView price = row.findViewById(R.id.fb_item_price);
            price.setText(currency.format(item.optDouble("price", 0)));
            price.setVisibility(hidePrices ? View.GONE : View.VISIBLE);
            ((TextView) row.findViewById(R.id.fb_item_quantity)).setText(String.valueOf(quantities.get(position)));
            // The listeners capture this row's position, so the minus and plus buttons change the
            // quantity at the same index as the item shown.
            row.findViewById(R.id.fb_item_minus).setOnClickListener(v -> changeQuantity(position, -1));
            row.findViewById(R.id.fb_item_plus).setOnClickListener(v -> changeQuantity(position, 1));
            return row;
        }

        private void changeQuantity(int position, int change) {
            // The quantity never drops below 0. notifyDataSetChanged redraws the shown count, and
            // updateTotal refreshes the total.
            quantities.set(position, Math.max(0, quantities.get(position) + change));
            notifyDataSetChanged();
            updateTotal();
        }
    }
}
