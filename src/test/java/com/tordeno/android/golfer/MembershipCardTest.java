/*
 * Checks the digital membership card screen against the club server's member record, with member
 * 42 signed in and in the "default" and "main" groups. The first test goes through the main
 * screen's "Membership Card" button and builds the card from the intent that button started. The
 * second opens the card directly with a hand-built intent. decode() reads back the barcode the
 * card drew, so the assertions check the encoded text and the symbology rather than the image.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import clubserver.ClubServer;
import clubserver.Json;

/** The digital membership card, opened from its home button. */
@RunWith(RobolectricTestRunner.class)
public class MembershipCardTest {
    /**
     * Server whose stored member record each test edits before any screen starts.
     */
    private ClubServer server;

    @Before
    public void setUp() {
        server = Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        ApplicationPS.getInstance().setCurrentGolferGroups("|default|main|");
    }

    /**
     * Pre-order search for the first Button whose text equals the given text exactly, or null. The
     * first test polls on it because the button may appear only after the home menu loads.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * Copies the drawable's ARGB pixels into a luminance source, binarizes them with
     * HybridBinarizer and lets MultiFormatReader try every format it knows. It throws, failing the
     * test, rather than returning null when no barcode is found. The drawable must be a
     * BitmapDrawable or the cast fails.
     */
    static Result decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }

    @Test
    public void cardShowsTheMemberWithABarcodeOfTheNumberAtFullBrightness() throws Exception {
        JsonObject member = Json.find(server.store().area("account").getAsJsonArray("members"), "golfer_id", "42");
        // The template's "{MEMBER_NUMBER}" is replaced by the number, so member number A1042 gives
        // "M-A1042" in the barcode.
        member.addProperty("membership_card_format", "M-{MEMBER_NUMBER}");
        GolferMainActivity main = Robolectric.buildActivity(GolferMainActivity.class).setup().get();
        // Polls until the home menu shows the button, since that menu may be built from data
        // fetched after setup.
        Club.await(() -> button(main.findViewById(R.id.activity_golfer_main_layout), "Membership Card") != null);
        button(main.findViewById(R.id.activity_golfer_main_layout), "Membership Card").performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(DigitalMembershipActivity.class.getName(), next.getComponent().getClassName());

        DigitalMembershipActivity card = Robolectric.buildActivity(DigitalMembershipActivity.class, next).setup().get();
        TextView name = card.findViewById(R.id.memberNameText);
        // The name fills in once the member details load, so the test polls for non-empty text
        // before reading it.
        Club.await(() -> name.getText().length() > 0);
        assertEquals("Pat Member", name.getText().toString());
        assertEquals("A1042", ((TextView) card.findViewById(R.id.memberNumText)).getText().toString());
        Result barcode = decode(card.findViewById(R.id.barcodeImage));
        // With no "barcode" extra naming a format, Code 39 is the symbology expected.
        assertEquals(BarcodeFormat.CODE_39, barcode.getBarcodeFormat());
        assertEquals("M-A1042", barcode.getText());
        // 1.0 is full brightness in the window attributes, and the delta allows for float
        // comparison.
        assertEquals(1.0f, card.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void code128IsUsedOnlyWhenNamedAndAMissingNumberStillGivesACard() throws Exception {
        JsonObject member = Json.find(server.store().area("account").getAsJsonArray("members"), "golfer_id", "42");
        // Both the number and the card format are removed, which is the case where a card must
        // still come up without a number.
        member.remove("member_number");
        member.remove("membership_card_format");
        Robolectric.buildActivity(GolferMainActivity.class).setup();
        // The intent carries an empty background and logo, the format name "Code128" and the text
        // colour "black".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigitalMembershipActivity.class)
                .putExtra("background", "").putExtra("club_logo", "").putExtra("barcode", "Code128").putExtra("text_color", "black");
        DigitalMembershipActivity card = Robolectric.buildActivity(DigitalMembershipActivity.class, intent).setup().get();
        ImageView barcode = card.findViewById(R.id.barcodeImage);
        Club.await(() -> barcode.getDrawable() != null);
        // A missing number shows as empty text, yet a barcode is still drawn, and the test expects
        // it to encode "0001".
        assertEquals("", ((TextView) card.findViewById(R.id.memberNumText)).getText().toString());
        Result result = decode(barcode);
        assertEquals(BarcodeFormat.CODE_128, result.getBarcodeFormat());
        assertEquals("0001", result.getText());
        // "black" must give opaque black, which is 0xFF000000 in ARGB.
        assertEquals(0xFF000000, ((TextView) card.findViewById(R.id.memberNameText)).getCurrentTextColor());
    }
}
