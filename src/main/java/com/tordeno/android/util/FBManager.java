/*
 * Fetches the food and beverage menu settings for one or two menus and, from the JSON reply, opens
 * the ordering screens or asks the user to add a credit card first. getFB reads menu names, codes,
 * messages and a round id from the Bundle, builds the request path from the client id and the menu
 * codes, and runs a WebRequest. The overridden onPostExecute parses the result. With one menu code
 * it opens FBMenuActivity directly. With two it fills FBMainActivity so the user can choose.
 * startFB either starts the screen at once or, for push-triggered calls, posts a notification that
 * opens it when tapped.
 */
package com.tordeno.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tordeno.android.golfer.FBMainActivity;
import com.tordeno.android.golfer.FBMenuActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.profile.GolferProfileActivity;
import com.tordeno.android.location.ApplicationPS;

import org.json.JSONObject;

public class FBManager {
	/**
	 * b must carry menu_1_name and menu_1_code. fromPush decides whether screens open now or
	 * through a notification whose text is messageBody. context is used for intents, toasts,
	 * dialogs and, in some branches, as an Activity.
	 */
	public static void getFB(final Bundle b, final Context context, final Boolean fromPush, final String messageBody) {
		
		// The client id becomes the first variable segment of the request path built near the end
		// of this method.
		final String PacesetterClientID = ApplicationPS.getInstance().getStringJ("PacesetterClientID",R.string.client_id);
		
		final String menuName1 = b.getString("menu_1_name");
		final String menuCode1 = b.getString("menu_1_code");
		
		// These default to null. A null menuCode2 selects the single-menu request path and, in the
		// response handler, the branch that skips the menu chooser.
		final String menuName2 = b.getString("menu_2_name", null);
		final String menuCode2 = b.getString("menu_2_code", null);
		
		final String custom_fb_message = b.getString("custom_fb_message","Thank you for your order.");
		final String unavailableMessage = b.getString("unavailable_message","Sorry, this location is currently unavailable.");
		
		// A round id of -1 means no round. Then screens are started through startFB instead of
		// startActivityForResult.
		final int roundID = b.getInt("round_id", -1);
	    
	    // The anonymous subclass captures the final locals above, so the response handler and
	    // startFB can use the Bundle values and fromPush without extra fields.
	    final WebRequest w = new WebRequest(context,context.getString(R.string.api_base_url)) {
	        @Override
	        public void onPostExecute(String result) {
	              try {
	                final JSONObject jo = new JSONObject(result);
	
	                // getDouble throws when tax_percentage is absent or not numeric. The catch
	                // below then logs and shows unavailableMessage.
	                final Double tax_percentage = jo.getDouble("tax_percentage");
	                // Missing numeric fields fall back to 0.0. The optString calls that follow
	                // return an empty string for absent keys, so no later value here is null.
	                final Double discount = jo.optDouble("discount_percentage",0.0);
	
	
	                final Double menu_1_service_charge = jo.optDouble("menu_1_service_charge",0.0);
	                final String menu_1_service_charge_name = jo.optString("menu_1_service_charge_name");
	                final String menu_1_service_charge_type = jo.optString("menu_1_service_charge_type");
	
	                final Double menu_1_service_charge_2 = jo.optDouble("menu_1_service_charge_2",0.0);
	                final String menu_1_service_charge_name_2 = jo.optString("menu_1_service_charge_name_2");
	                final String menu_1_service_charge_type_2 = jo.optString("menu_1_service_charge_type_2");
			
					final String menu_1_order_options = jo.optString("menu_1_order_options");
					final String menu_1_order_options_label = jo.optString("menu_1_order_options_label");
					// Only the text "1" turns this on. A JSON number 1 also reads as "1", but
					// "true" or "yes" leave it false.
					final boolean menu_1_order_options_required = jo.optString("menu_1_order_options_required").contentEquals("1");
			
					// optInt accepts both 1 and "1", so either form hides prices; anything else,
					// or an absent key, shows them.
					final Boolean menu_1_hide_prices = jo.optInt("menu_1_hide_prices",0) == 1;

					final String menu_1_currency_locale = jo.optString("menu_1_currency_locale");

				    final Double menu_2_service_charge = jo.optDouble("menu_2_service_charge",0.0);
	                final String menu_2_service_charge_name = jo.optString("menu_2_service_charge_name");
                    final String menu_2_service_charge_type = jo.optString("menu_2_service_charge_type");

	                final Double menu_2_service_charge_2 = jo.optDouble("menu_2_service_charge_2",0.0);
	                final String menu_2_service_charge_name_2 = jo.optString("menu_2_service_charge_name_2");
	                final String menu_2_service_charge_type_2 = jo.optString("menu_2_service_charge_type_2");
			
					final String menu_2_order_options = jo.optString("menu_2_order_options");
					final String menu_2_order_options_label = jo.optString("menu_2_order_options_label");
					final boolean menu_2_order_options_required = jo.optString("menu_2_order_options_required").contentEquals("1");
			
					final Boolean menu_2_hide_prices = jo.optInt("menu_2_hide_prices",0) == 1;

					final String menu_2_currency_locale = jo.optString("menu_2_currency_locale");

	                final boolean tipping_enabled_1 = jo.optString("menu_1_is_tipping_enabled").contentEquals("1");
	                final boolean tipping_enabled_2 = jo.optString("menu_2_is_tipping_enabled").contentEquals("1");

	                String paymentToken = jo.optString("stripe_token",null);
	                // optString with a null fallback returns null only when the key is absent.
	                // Normalising to "" lets the contentEquals checks below run without a null
	                // check.
	                if (paymentToken == null) {
	                    paymentToken = "";
	                }

					// This intent serves only the two-menu branch. Round, discount and tax are set
					// up front and the per-menu extras are added later.
					final Intent i = new Intent(context,FBMainActivity.class);
		            i.putExtra("round_id",roundID);
		            i.putExtra("discount",discount);
		            i.putExtra("tax",tax_percentage);
		
		            Log.d("WebRequest", "stripe token null? " + (paymentToken == null));

					// Credit-only payment requires a stored card before ordering
					if (!paymentToken.contentEquals("") || !Common.getSettings(context).getString("payment_types").contentEquals("credit")) {
                            // With a single menu the chooser is skipped and FBMenuActivity
                            // receives the menu's settings under unsuffixed keys.
                            if (menuCode2 == null) {
                        Log.d("WebRequest", "Forwarding intent to menu");
						// A nonzero menu_1_worker marks the menu as available. A zero or absent
						// value shows unavailableMessage and opens nothing.
						if (jo.optInt("menu_1_worker",0) != 0) {
                            Log.d("WebRequest", "First menu available, sending intent.");
                            final Intent im = new Intent(context, FBMenuActivity.class);
                            im.putExtra("round_id", roundID);
                            im.putExtra("discount", discount);
                            im.putExtra("tax", tax_percentage);
                            im.putExtra("menu_code", menuCode1);
                            im.putExtra("service_charge", menu_1_service_charge);
                            im.putExtra("service_charge_name", menu_1_service_charge_name);
                            im.putExtra("service_charge_type", menu_1_service_charge_type);
                            im.putExtra("order_options", menu_1_order_options);
                            im.putExtra("order_options_label", menu_1_order_options_label);
                            im.putExtra("order_options_required", menu_1_order_options_required);
                            im.putExtra("currency_locale", menu_1_currency_locale);
                            im.putExtra("service_charge_2", menu_1_service_charge_2);
                            im.putExtra("service_charge_name_2", menu_1_service_charge_name_2);
                            im.putExtra("service_charge_type_2", menu_1_service_charge_type_2);
                            im.putExtra("order_options_2", menu_2_order_options);
                            im.putExtra("hide_prices", menu_1_hide_prices);
                            im.putExtra("tipping_enabled", tipping_enabled_1);
                            im.putExtra("custom_fb_message", custom_fb_message);

                            Log.d("WebRequest", "roundID: " + roundID + ", menuCode:" + menuCode1 + ", discount:" + discount + ", tax:" + tax_percentage + ", tippingEnabled:" + tipping_enabled_1);

                            // With a round present outside a push, context must be an Activity so a
                            // result can come back. Any other Context fails the cast, and the error
                            // is reported by the catch below.
                            if (roundID != -1 && !fromPush) {
                                ((Activity) context).startActivityForResult(im, 0);
                            } else {
                                    startFB(im);
                            }
                        } else {
                            Toast.makeText(context, unavailableMessage, Toast.LENGTH_LONG).show();
                        }

                      } else {
                          // In the two-menu branch both names are always passed. Each menu's
                          // settings are added only when its worker value is nonzero, under keys
                          // carrying a _1 or _2 suffix or a menu_2 prefix.
                          i.putExtra("menu_1_name", menuName1);
                          i.putExtra("menu_2_name", menuName2);
                            
						if (jo.optInt("menu_1_worker",0) != 0) {
                            i.putExtra("menu_1_enabled", true);
                            i.putExtra("menu_1_worker", jo.optInt("menu_1_worker",0));
                            i.putExtra("menu_1_code", menuCode1);
                            i.putExtra("service_charge_1", menu_1_service_charge);
                            i.putExtra("service_charge_name", menu_1_service_charge_name);
                            i.putExtra("service_charge_type", menu_1_service_charge_type);
                            i.putExtra("service_charge_2", menu_1_service_charge_2);
                            i.putExtra("service_charge_name_2", menu_1_service_charge_name_2);
                            i.putExtra("service_charge_type_2", menu_1_service_charge_type_2);
                            i.putExtra("tipping_enabled_1", tipping_enabled_1);
                            i.putExtra("order_options_1",menu_1_order_options);
                            i.putExtra("order_options_label_1", menu_1_order_options_label);
                            i.putExtra("order_options_required_1", menu_1_order_options_required);
                            i.putExtra("menu_1_hide_prices", menu_1_hide_prices);
                            i.putExtra("currency_locale_1", menu_1_currency_locale);
                            i.putExtra("custom_fb_message", custom_fb_message);
                        }
                        
						// getString throws when menu_1_avatar_url is missing. The catch at the end
						// then shows unavailableMessage instead of opening the chooser.
						if (!jo.getString("menu_1_avatar_url").contentEquals("")) {
                        	i.putExtra("menu_1_avatar", jo.getString("menu_1_avatar_url"));
                        }
                            
                        // Menu 2 uses key names such as service_charge_menu_2 instead of mirroring
                        // menu 1's service_charge_1, so FBMainActivity must read exactly these
                        // names.
                        if (jo.optInt("menu_2_worker",0) != 0) {
                            i.putExtra("menu_2_enabled", true);
                            i.putExtra("menu_2_worker",jo.optInt("menu_2_worker",0));
                            i.putExtra("menu_2_code", menuCode2);
                            i.putExtra("service_charge_menu_2", menu_2_service_charge);
                            i.putExtra("service_charge_menu_2_name", menu_2_service_charge_name);
                            i.putExtra("service_charge_menu_2_type", menu_2_service_charge_type);
                            i.putExtra("service_charge_menu_2_2", menu_2_service_charge_2);
                            i.putExtra("service_charge_menu_2_name_2", menu_2_service_charge_name_2);
                            i.putExtra("service_charge_menu_2_type_2", menu_2_service_charge_type_2);
                            i.putExtra("tipping_enabled_2", tipping_enabled_2);
                            i.putExtra("order_options_2",menu_2_order_options);
                            i.putExtra("order_options_label_2", menu_2_order_options_label);
                            i.putExtra("order_options_required_2", menu_2_order_options_required);
                            i.putExtra("menu_2_hide_prices", menu_2_hide_prices);
                            i.putExtra("currency_locale_2", menu_2_currency_locale);
                            i.putExtra("custom_fb_message", custom_fb_message);
                        }
                            
						// As with menu 1, a missing menu_2_avatar_url key throws and ends in the
						// unavailable toast.
						if (!jo.getString("menu_2_avatar_url").contentEquals("")) {
                        	i.putExtra("menu_2_avatar", jo.getString("menu_2_avatar_url"));
                        }

                        // The same rule as the single-menu case: a result is expected only for a
                        // real round opened outside a push.
                        if (roundID != -1 && !fromPush) {
                            ((Activity) context).startActivityForResult(i, 0);
                        } else {
                            startFB(i);
                        }

					}
                } else {
                        // The dialog cannot be dismissed by tapping outside it, so the user must
                        // pick OK or Cancel.
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("Sorry");
                        alertDialog.setMessage("Please enter a credit card to order.");
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK goes through startFB. After a push the profile editor is
                                // therefore offered as a notification rather than opened at once.
                                final Intent intent = new Intent(context, GolferProfileActivity.class);
                                intent.putExtra("is_edit", true);
                                startFB(intent);
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog, leaving the user where they were.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alertDialog.show();

                }

                  } catch (Exception e) {
                        // Any failure lands here: bad JSON, a missing tax_percentage or avatar
                        // key, or a failed cast to Activity. The user sees unavailableMessage and
                        // the details go to the log.
                        Log.e("WebRequest","Exception caught.");
                        Toast.makeText(context, unavailableMessage, Toast.LENGTH_LONG).show();
                        Log.e("WebRequest",e.toString());
                        e.printStackTrace();
                        if (e.getMessage() != null) {
                            Log.e("WebRequest",e.getMessage());
                        }
                  }
            }

	        // Shared by every path that opens a screen. fromPush picks between posting a
	        // notification and calling startActivity at once.
	        private void startFB(final Intent i) {
                if (fromPush) {
                    // The PendingIntent wraps the prepared intent, so tapping the notification
                    // opens the same screen with the same extras.
                    final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
                    String clientName = ApplicationPS.getInstance().getStringJ("ClientName",R.string.client_name);
                    // An empty client name falls back to the course name as the notification
                    // title.
                    if (clientName.isEmpty()) {
                        clientName = ApplicationPS.getInstance().getStringJ("PacesetterCourseName",R.string.client_name);
                    }
                    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The channel is ensured before the builder references "catch-all-channel" by
                    // id.
                    ApplicationPS.ensureNotificationChannel(mNotificationManager, "catch-all-channel");
                    final NotificationCompat.Builder replicationNotification;
                    replicationNotification = new NotificationCompat.Builder(context,"catch-all-channel")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(clientName)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                            .setAutoCancel(true)
		                    .setContentText(messageBody);
                    replicationNotification.setContentIntent(contentIntent);
                    Notification n = replicationNotification.build();
                    // Sound, vibration and the LED settings are applied to the built Notification.
                    // The LED blinks 300 ms on and 1000 ms off.
                    n.defaults |= Notification.DEFAULT_SOUND;
                    n.defaults |= Notification.DEFAULT_VIBRATE;
                    n.ledARGB = 0xff57a147;
                    n.ledOnMS = 300;
                    n.ledOffMS = 1000;
                    n.flags |= Notification.FLAG_SHOW_LIGHTS;
                    // The fixed id 1 means a newer push notification from here replaces an earlier
                    // one that is still showing.
                    mNotificationManager.notify(1, n);
                } else {
                    context.startActivity(i);
                }
            }
	    };
				
		w.progressMessage = "Loading...";
    	
    	// Example: client "abc" with menu code "M1" gives "clients/abc/service/M1". Adding a
    	// second code "M2" gives "clients/abc/service/M1/M2".
    	String path = menuCode2 == null ?
    			String.format("clients/%s/service/%s",PacesetterClientID,menuCode1) :
    			String.format("clients/%s/service/%s/%s",PacesetterClientID,menuCode1,menuCode2);
    	
    	Log.d("FBManager","Final path: " + path);
   
            // Starts the request. Everything above in onPostExecute runs only once its result
            // arrives.
            w.execute(path,"true","get");

   
    }
}
