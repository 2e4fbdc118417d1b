/*
 * Robolectric tests that start the home screen and exercise its navigation drawer, drawer header,
 * and the profile, about and websites screens. They check the dialogs, clipboard, toasts and
 * intents each item produces. drawer() fires a menu item without opening the drawer. started()
 * pops the next intent the activity launched, so each check consumes one intent in the order items
 * were picked. The package-visible drawer() is also called by the other test classes to reach
 * their screens.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's items, the profile, about and websites screens, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /** Picks a drawer item as a tap on it does. */
    static void drawer(StartActivity home, int itemId) {
        // performIdentifierAction runs the same selection handler a tap would, with 0 passed as no
        // extra flags.
        home.navigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    private static Intent started(Activity from) {
        // Returns null when nothing was started since the previous call, which lets a test show
        // that an item opened no screen.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void drawerDialogsShowLicenceAndKeys() {
        StartActivity home = TestViews.startHome();

        drawer(home, R.id.licenseMenu);
        String licence = TestViews.dialogText();
        // The text is passed as the assertion message so a failure prints the whole licence.
        assertTrue(licence, licence.contains("Qualera UTME version 1.0\nProduct key: " + AppConfig.productKey));
        assertTrue(licence, licence.contains("3. The questions and answers are for practice. They are not the UTME itself."));

        drawer(home, R.id.productKeyMenu);
        assertTrue(TestViews.dialogText().contains(AppConfig.productKey));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppConfig.productKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        drawer(home, R.id.activationKeyMenu);
        // A fresh install is not activated, so the activation item reports that state.
        assertTrue(TestViews.dialogText().contains("Qualera UTME is not activated."));
    }

    @Test
    public void drawerItemsOpenTheirPlaces() {
        StartActivity home = TestViews.startHome();
        assertTrue(home.menu.findItem(R.id.likeusMenu).isVisible());
        assertTrue(home.menu.findItem(R.id.websitesMenu).isVisible());
        assertEquals("About Qualera UTME", home.menu.findItem(R.id.aboutQualeraMenu).getTitle().toString());

        drawer(home, R.id.likeusMenu);
        // Each started() call takes the intent the item just launched, so the checks stay paired
        // with their items.
        assertEquals(Uri.parse("https://www.facebook.com/examplevendor"), started(home).getData());
        drawer(home, R.id.websitesMenu);
        assertEquals(WebsiteActivity.class.getName(), started(home).getComponent().getClassName());
        drawer(home, R.id.leaderboardMenu);
        assertEquals(LeaderboardActivity.class.getName(), started(home).getComponent().getClassName());

        drawer(home, R.id.shareMenu);
        // Share goes through a chooser, so the text is read from the intent wrapped in its
        // EXTRA_INTENT extra.
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Prepare for UTME with this app: https://play.google.com/store/apps/details?id="
                + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        drawer(home, R.id.ratingMenu);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()),
                started(home).getData());

        // With no results or bookmarks saved, these items only toast and start nothing, so no
        // intent is left after the rating one was consumed.
        drawer(home, R.id.resultHistoryMenu);
        assertEquals(home.getString(R.string.no_result_history), ShadowToast.getTextOfLatestToast());
        drawer(home, R.id.bookmarkViewMenu);
        assertEquals(home.getString(R.string.no_bookmark), ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(home));
    }

    @Test
    public void profileEditsShowInTheDrawerHeader() {
        StartActivity home = TestViews.startHome();
        TextView name = home.headerView.findViewById(R.id.user_name);
        TextView phone = home.headerView.findViewById(R.id.phone_number);
        // Until a profile is saved, the header shows placeholder text for both name parts.
        assertEquals("Surname not set Other name not set", name.getText().toString());

        home.headerView.findViewById(R.id.edit_profile).performClick();
        // Editing is reached from the header's own button rather than the drawer.
        ProfileActivity profile = TestViews.next(home, ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.surname_box)).setText("Okafor");
        ((EditText) profile.findViewById(R.id.other_name_box)).setText("Ada");
        ((EditText) profile.findViewById(R.id.mobile_number_box)).setText("08031234567");
        ((Spinner) profile.findViewById(R.id.state_spinner)).setSelection(24);

        // The photo the user picks in the chooser the screen opens.
        profile.findViewById(R.id.choose_photo).performClick();
        // The photo chooser's intent is captured and answered with a content URI whose stream the
        // resolver returns, so saving can copy three bytes into the photo file.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://photos/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));

        profile.findViewById(R.id.save_profile).performClick();
        // Saving finishes the screen, stores the chosen state and writes the photo into the app's
        // files, where a non-zero length proves the copy.
        assertTrue(profile.isFinishing());
        assertEquals("Your profile has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("LAGOS", AppPreferences.getInstance().getState());
        assertTrue(new File(home.getFilesDir(), home.getString(R.string.photo_file_name)).length() > 0);

        // The header reads the saved profile in onResume, which is called here directly so the new
        // names and number show without restarting.
        home.onResume(); // the user is back on the home screen
        assertEquals("Okafor Ada", name.getText().toString());
        assertEquals("08031234567", phone.getText().toString());
    }

    @Test
    public void aboutAndWebsitesShowTheConfig() {
        StartActivity home = TestViews.startHome();
        drawer(home, R.id.aboutQualeraMenu);
        AboutActivity about = TestViews.next(home, AboutActivity.class);
        String aboutText = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        // The about text is built from the app's name, version and activation price.
        assertTrue(aboutText, aboutText.startsWith("Qualera UTME (version 1.0) helps you prepare for the UTME"));
        assertTrue(aboutText, aboutText.contains("Activate it for 2,500 naira"));

        // The home screen's websites view opens the list screen directly.
        home.websitesView.performClick();
        WebsiteActivity websites = TestViews.next(home, WebsiteActivity.class);
        ListView list = websites.findViewById(R.id.website_list);
        // The list holds two entries; clicking the second starts a view intent for its address
        // from the websites activity, while home stays open underneath.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("JAMB e-Facility", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        assertEquals(Uri.parse("https://efacility.jamb.gov.ng"), started(websites).getData());
        assertFalse(home.isFinishing());
    }
}
