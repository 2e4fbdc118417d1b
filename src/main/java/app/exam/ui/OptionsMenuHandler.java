/*
 * Handles options-menu selections by item id, as a static helper that works from any context. Most
 * items start an activity or call a helper. Result history and bookmarks open only when AppConfig
 * reports at least one entry; otherwise a toast explains why nothing opened. The license, product
 * key and activation key items use a single AlertDialog builder, titled with the menu item's
 * title, to show text, and the two key dialogs offer to copy the key. An id that matches no case
 * does nothing.
 */
package app.exam.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.LeaderboardActivity;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.WebsiteActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Constants;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Utils;

public class OptionsMenuHandler {


    public static void handleMenuItem(Context context, MenuItem menuItem) {

        // The builder is created for every item, but only the three dialog cases fill it and show
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(menuItem.getTitle());

        DialogInterface.OnClickListener listener;

        // key is final so that the copy listeners can capture it; each case that uses key assigns
        // it exactly once.
        final String key;

        Intent intent;

        switch (menuItem.getItemId()) {

            case R.id.likeusMenu:
                FeedbackDialogs.openAppPage(context);
                break;

            case R.id.feedbackMenu:
                FeedbackDialogs.showFeedbackDialog(context);
                break;

            case R.id.websitesMenu:
                intent = new Intent(context, WebsiteActivity.class);
                context.startActivity(intent);
                break;

            case R.id.aboutQualeraMenu:
                intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
                break;

            case R.id.shareMenu:
                // The store link is built from the running package name, so it always matches the
                // installed app's id.
                String appLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                // share_text is a format string: the exam name fills its first placeholder and the
                // link fills its second.
                String shareText = String.format(context.getString(R.string.share_text), AppConfig.examName, appLink);
                FeedbackDialogs.shareText(context, shareText, AppConfig.productName);
                break;

            case R.id.leaderboardMenu:
                intent = new Intent(context, LeaderboardActivity.class);
                context.startActivity(intent);
                break;

            case R.id.resultHistoryMenu:

                if(AppConfig.getResults(context).size() > 0) {
                    intent = new Intent(context, ResultHistoryActivity.class);
                    context.startActivity(intent);
                }
                else {
                    Toast.makeText(context, R.string.no_result_history, Toast.LENGTH_LONG).show();
                }


                break;

            case R.id.bookmarkViewMenu:

                if(AppConfig.getBookmarks(context).size() > 0) {
                    intent = new Intent(context, BookmarkActivity.class);
                    context.startActivity(intent);
                }
                else {
                    Toast.makeText(context, R.string.no_bookmark, Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.ratingMenu:
                Utils.rateApp(context);
                break;

            case R.id.licenseMenu:
                String licenseText = AppConfig.fillTemplate(Constants.licenseTemplate);
                builder.setMessage(licenseText);
                // The button has a null listener, so it only closes the dialog.
                builder.setPositiveButton("Got It", null);
                builder.show();
                break;

            case R.id.productKeyMenu:
                key = AppConfig.productKey;

                builder.setMessage(key);

                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface onclicklistener, int i) {
                        // Copies exactly the key shown in the message; the button also closes the
                        // dialog.
                        Utils.copyToClipboard(key);
                    }
                };



                builder.setPositiveButton("Copy", listener);

                builder.setNegativeButton("Close", null);

                builder.show();
                break;

            case R.id.activationKeyMenu:
                key = AppPreferences.getInstance().getActKey();

                // A null or empty key counts as not activated. The message joins the product name
                // and the not-activated title with one space, and there is no copy button.
                if(key == null || key.length() == 0) {
                    String notActivated = AppConfig.productName + ' ' + context.getString(R.string.not_activated_title);

                    builder.setPositiveButton("Close", null);
                    builder.setMessage(notActivated);
                    builder.show();

                }
                else {
                    builder.setMessage(key);


                    // This is the same copy dialog as the product key case, but it shows the
                    // activation key read from AppPreferences.
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface onclicklistener, int i) {
                            Utils.copyToClipboard(key);
                        }
                    };

                    builder.setPositiveButton("Copy", listener);

                    builder.setNegativeButton("Close", null);

                    builder.show();
                }

                break;

        }


    }
}
