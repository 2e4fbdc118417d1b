/*
 * Drives the assistant chat as a user would. openChat reaches it from the home screen, type sends
 * a message and idles the main looper one second for the reply, and tap clicks a chip in the
 * newest row holding it. Every reader binds each adapter position into a new view holder and reads
 * that row, taking a visible WebView row as the HTML last loaded into it. The tests cover the
 * quiz, dictionary, school finder, maths solver and its chart menu, games, feedback, misspelt
 * commands and refresh.
 */
package com.gallatec.qualera;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirtualAssistantTest {

    @Test
    public void quizAsksFiveQuestionsOfTheContentAndGradesEachLetter() {
        VirtualAssistantActivity chat = openChat();
        assertFalse(AppConfig.isActivated());
        type(chat, "quiz me on Mathematics");
        // The first question's HTML is kept to compare with the sixth, which is asked after five
        // answers.
        String first = question(text(chat), 1);
        for (int i = 1; i <= 5; i++) {
            // Answers "c" five times. Each answer is graded either correct or wrong with the right
            // letter, and the replies are counted below.
            type(chat, "c");
        }
        String shown = text(chat);
        assertEquals(5, count(shown, "(Correct! The answer is [A-D]|Wrong\\. The correct answer is [A-D])\\.\n"));
        assertTrue(shown.contains("Solution:\n"));
        // Not activated, the quiz goes round the same five questions.
        assertEquals(first, question(shown, 6));
    }

    @Test
    public void dictionaryGivesTheMeaningOfAWord() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "what is the meaning of osmosis?");
        // The meaning comes back later than type's one-second idle, so the test waits for it.
        TestViews.waitFor(() -> text(chat).contains("The movement of water molecules through a partially permeable membrane"));
    }

    @Test
    public void schoolFinderIsRefusedWhileNotActivated() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "which school offers the course Computer Science");
        // The course is echoed, then the finder explains itself and refuses. The chat ends with
        // Activation key and Menu chips as its last two lines.
        assertTrue(text(chat).endsWith("Computer Science\nI can find the schools that offer a course.\n"
                + "You need to activate this app to use the school finder.\nActivation key\nMenu\n"));
    }

    @Test
    public void mathsolverShowsTheWorkingsAndTheirChartCanBeSharedAndSaved() throws Exception {
        VirtualAssistantActivity chat = openChat();
        type(chat, "solve a maths problem");
        // Tapping the topic chip makes the chat prompt with an example of that topic.
        tap(chat, "Charts: Bar Chart");
        assertTrue(text(chat).contains("Type a problem on Bar Chart (Charts), for example:\n"));
        // Labels, values and a title, separated by semicolons, describe the bar chart to draw.
        type(chat, "A, B, C; 2, 3, 5; title=Sales");
        ListView choices = chartMenu(chat);

        ComponentName sharer = new ComponentName("example.share", "example.share.Share");
        shadowOf(chat.getPackageManager()).addActivityIfNotPresent(sharer);
        // An activity that takes images sent with the default category is registered, so the share
        // choice resolves to something to start.
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND, "image/*");
        images.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(chat.getPackageManager()).addIntentFilterForActivity(sharer, images);
        assertEquals("Share chart", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        Intent share = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The image is passed as a stream whose URI ends in shared_file.png.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/shared_file.png"));

        // As on a device, the public folders are in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Item 0 saves the chart. Saving first asks for storage permissions, and the saved path is
        // read only after both are granted below.
        chartMenu(chat).performItemClick(null, 0, 0); // Save chart
        // the user grants the storage permissions asked for
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        // The grant is sent back with the request code and permissions the activity asked for, one
        // granted result for each of the two.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // The media scanner record gives the saved path: graph_ plus 14 digits and .png, with a
        // non-empty file.
        assertTrue(saved.matches(".*/graph_\\d{14}\\.png") && new File(saved).length() > 0);
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The chat then opens a VIEW intent whose data ends with the saved file's name.
        assertTrue(view.getDataString().endsWith(saved.substring(saved.lastIndexOf('/'))));
    }

    @Test
    public void typedTextAnswersTheQuestionAskedUnlessItIsAnotherCommand() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "solve a maths problem");
        type(chat, "algebra linear equation"); // words of the maths solver's own phrases
        // While the solver waits for a topic, the typed words pick Linear Equations and the
        // example is shown.
        assertTrue(text(chat).endsWith("Type a problem on Linear Equations (Algebra), for example:\n3x + 5 = 2x - 7\n3x + 5 = 2x - 7\n"));
        // A game request is another command, so it is taken instead of being read as a topic.
        type(chat, "let's play a game");
        assertTrue(text(chat).endsWith("Which game would you like to play?\nLetter Game\nWord Game\n"));
        type(chat, "solve a maths problem");
        type(chat, "statistics: mean"); // a topic offered, though "mean" would open the dictionary
        assertTrue(text(chat).contains("Type a problem on Mean (Statistics), for example:\n"));
    }

    @Test
    public void freeTextMathsIsSolved() {
        VirtualAssistantActivity chat = openChat();
        // Maths typed with no command is solved directly: 4x - 7 = 13 gives 4x = 20, so x = 5.
        type(chat, "4x - 7 = 13");
        assertTrue(text(chat).contains("Here are the workings:\n"));
        assertTrue(text(chat).contains("Final Answer: </b></b>x = 5<hr/>"));
    }

    @Test
    public void gamesAnswerEachTurnAndStartAgain() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "let's play a game");
        tap(chat, "Letter Game");
        type(chat, "e");
        // Either reply is allowed because the word is unknown to the test. A miss leaves 5 misses,
        // and the masked word follows in capitals, underscores and spaces.
        assertTrue(text(chat).matches("(?s).*\n(Yes, E is in the word|No, E is not in the word\\. Misses left: 5)\\.\n[A-Z_ ]+\n.*"));

        // A game's answer box takes what is typed, so the other game is started from the menu.
        shadowOf(chat).clickMenuItem(R.id.updateMenu);
        // Games is tapped from the restarted chat's chips, then Word Game.
        tap(chat, "Games");
        tap(chat, "Word Game");
        assertTrue(text(chat).contains("Word Game: which word has this meaning?\n"));
        // Wrong choices are taken away until the word is found or given.
        while (!text(chat).matches("(?s).*\n(Correct! |The word is )[A-Z]+: [^\n]+\n.*")) {
            // The first chip of the newest row is typed each time. Wrong choices are taken away,
            // so the loop reaches the word.
            type(chat, lastChips(chat)[0]);
        }
        tap(chat, "Again");
        // Again starts a second round, so the prompt appears twice.
        assertEquals(2, count(text(chat), "Word Game: which word has this meaning\\?\n"));
    }

    @Test
    public void feedbackOpensTheFeedbackDialog() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "I want to send feedback");
        // Feedback answers with a dialog, not a chat bubble, and its Send button text is looked
        // for.
        assertTrue(TestViews.dialogText().contains("Send\n"));
    }

    @Test
    public void aMisspeltCommandIsRecognisedAndItsMissingParameterAsked() {
        VirtualAssistantActivity chat = openChat();
        // The misspelling is taken as the dictionary command, which asks for its missing word, and
        // the lower-cased text is stored in the va_us preference set.
        type(chat, "Dictonary");
        assertTrue(text(chat).endsWith("Which word or term should I look up?\n"));
        assertTrue(AppPreferences.getInstance().getStringSet("va_us").contains("dictonary"));
        type(chat, "isotope");
        TestViews.waitFor(() -> text(chat).contains("An atom of an element with the same number of protons"));
    }

    @Test
    public void refreshStartsTheChatAgainAndDropsTheQuestionAsked() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "quiz");
        assertTrue(text(chat).contains("Which subject would you like to practise?\n"));
        // The refresh menu item restarts the chat with a greeting, a Quiz chip and other chips.
        shadowOf(chat).clickMenuItem(R.id.updateMenu);
        assertTrue(text(chat).matches("(Hello! I am Clara|Hi, I am Clara)[^\n]*\nQuiz\n(.+\n)+"));
        type(chat, "Mathematics");
        // "Mathematics" would have answered the quiz's subject question, but after the refresh no
        // question is pending, so it is not understood.
        assertTrue(text(chat).endsWith("Mathematics\nSorry, I did not understand that.\n"));
    }

    static VirtualAssistantActivity openChat() {
        StartActivity home = TestViews.startHome();
        home.findViewById(R.id.virtual_agent).performClick();
        VirtualAssistantActivity chat = TestViews.next(home, VirtualAssistantActivity.class);
        // Polls the activity's ready flag so that no message is typed before the chat can take it.
        TestViews.waitFor(() -> chat.ready);
        return chat;
    }

    /** Types a message and sends it; the answer comes a second later. */
    static void type(VirtualAssistantActivity chat, String message) {
        chat.textBox.setText(message);
        chat.sendButton.performClick();
        // Advances main looper time by a second so that replies posted with a delay run before the
        // chat is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the chip with the label in the newest row of chips that has it. */
    static void tap(VirtualAssistantActivity chat, String label) {
        // Scans rows newest first, so an older row with the same label is not tapped.
        for (int i = chat.chatAdapter.getItemCount() - 1; i >= 0; i--) {
            ViewGroup chips = bound(chat, i).findViewById(R.id.chat_chips);
            // Rows without a chip group return null and are skipped.
            for (int j = 0; chips != null && j < chips.getChildCount(); j++) {
                if (((TextView) chips.getChildAt(j)).getText().toString().equals(label)) {
                    chips.getChildAt(j).performClick();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    return;
                }
            }
        }
        // Fails the test when no row has a chip with that label.
        throw new AssertionError("no chip " + label);
    }

    /** Waits for a chart's workings and long-presses the chart: the menu of what can be done with it. */
    static ListView chartMenu(VirtualAssistantActivity chat) {
        // Waits for the workings, then finds the newest row whose HTML holds an inline PNG image.
        TestViews.waitFor(() -> text(chat).contains("Here are the workings:\n"));
        // A WebView takes the long press through its engine, which hands it to the listener.
        View web = bound(chat, lastRowWith(chat, "<img src=\"data:image/png")).findViewById(R.id.chat_web);
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        // The long press shows an AlertDialog whose list holds the chart actions.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    static String[] lastChips(VirtualAssistantActivity chat) {
        // Every row contains the empty string, so this reads the newest row. Its visible texts,
        // one per line, are the chip labels.
        return TestViews.text(bound(chat, lastRowWith(chat, ""))).split("\n");
    }

    /** Everything the chat shows, one bubble or chip a line; HTML bubbles as their HTML. */
    static String text(VirtualAssistantActivity chat) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < chat.chatAdapter.getItemCount(); i++) {
            // Rows are read in adapter order, each ending with a newline, so the whole chat reads
            // top to bottom.
            out.append(rowText(bound(chat, i)));
        }
        return out.toString();
    }

    static int lastRowWith(VirtualAssistantActivity chat, String part) {
        for (int i = chat.chatAdapter.getItemCount() - 1; i >= 0; i--) {
            // Returns the newest row whose text contains part, and fails the test when none does.
            if (rowText(bound(chat, i)).contains(part)) return i;
        }
        throw new AssertionError("no row with " + part);
    }

    static String rowText(View row) {
        WebView web = row.findViewById(R.id.chat_web);
        // A visible WebView row is read as the HTML last loaded into it, plus a newline to keep
        // one row per line. Other rows fall back to their visible texts.
        if (web != null && web.getVisibility() == View.VISIBLE) {
            return shadowOf(web).getLastLoadDataWithBaseURL().data + "\n";
        }
        return TestViews.text(row);
    }

    static View bound(VirtualAssistantActivity chat, int position) {
        RecyclerView.Adapter adapter = chat.chatList.getAdapter();
        // A new view holder of the position's type is created and bound each time, so rows are
        // read without the list's own child views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(chat.chatList, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String question(String shown, int number) {
        // Captures the shortest text between "QUESTION n<hr/>" and the next <hr/>, taking the
        // first match.
        Matcher matcher = Pattern.compile("QUESTION " + number + "<hr/>(.*?)<hr/>").matcher(shown);
        assertTrue("no question " + number, matcher.find());
        return matcher.group(1);
    }

    static int count(String shown, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(shown);
        // Counts non-overlapping matches, each search resuming after the previous match.
        int found = 0;
        while (matcher.find()) found++;
        return found;
    }
}
