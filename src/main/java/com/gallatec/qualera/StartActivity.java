/*
 * Builds the app's home screen: a column of feature cards, a navigation drawer with the user's
 * profile header, and a question-and-answer info panel read from an asset. onCreate loads
 * AppConfig first, because its fields decide which optional cards exist, the card texts, the
 * toolbar title and which drawer items show. Every card and the agent button send their clicks to
 * the single onClick, which matches the clicked view against the stored card fields and starts the
 * matching screen. A back press closes the drawer first; otherwise it may show a rating dialog,
 * and then exitApp shuts shared services down. A static launch counter is raised in each onCreate
 * and reported through getUsageCounts.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.exam.session.SessionManager;
import app.exam.steps.InfoReader;
import app.exam.ui.CardFactory;
import app.exam.ui.OptionsMenuHandler;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.TintProvider;
import com.qualera.gen.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StartActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    
    /**
     * Preference key of this screen's launch counter. markUsage raises it, getUsageCounts reports
     * it and onBackPressed reads it to time the rating prompt.
     */
    private static String usageKey = "usage_start";
    
    /**
     * Card views are kept so onClick can tell which card was tapped by identity. Cards for
     * optional features stay null when AppConfig lacks them, and a null field never equals a
     * clicked view, so those branches are never taken.
     */
    View practiceExamView = null;
    View activateView = null;
    View schoolAdviserView = null;
    View dictionaryView = null;
    View literatureView = null;
    View challengeView = null;
    View virtualAgentView = null;
    View websitesView = null;
    View searchView = null;
    View analysisView = null;
    View examinerView = null;
    
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    View headerView;
    Menu menu;
    
    /**
     * Kept as a field because the info panel's button listeners page through it and onDestroy
     * closes it.
     */
    InfoReader infoReader;
    
    /**
     * Must run before setupDrawer, which builds its drawer toggle from the toolbar field set here.
     */
    private void setupToolbar(String title){
        
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
    }
    
    /**
     * Runs in onCreate and again in onResume, so the activation card disappears once the user
     * comes back licensed. It only hides; nothing here shows the card again.
     */
    private void hideActivateButtonIfDone() {
        
        if (AppConfig.isLicensed(this))
            activateView.setVisibility(View.GONE);
    }
    
    /**
     * Speech is shut down, the usage report sent and the session cleared before finish, and every
     * exit through onBackPressed comes here, whichever rating button was chosen.
     */
    private void exitApp() {

        CommonUtils.shutdownSpeech();
        AppConfig.sendUsageReport();
        SessionManager.clearSession();
        finish();
    }
    
    /**
     * Returns a one-entry map from usageKey to its stored count, so a caller can merge the counts
     * of several screens.
     */
    public static Map<String, Integer> getUsageCounts() {
        
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> tmp = new HashMap<>();
        
        Integer count = prefs.getInt(usageKey);
        tmp.put(usageKey, count);
        
        return tmp;
    }
    
    /**
     * Fills the drawer header from the saved photo and the stored name and number; it needs
     * headerView from setupDrawer. onResume calls it again, so edits made in ProfileActivity show
     * on return.
     */
    private void loadProfileHeader() {
        
        File photoFile = FileUtils.createFileInFilesDir(this, getString(R.string.photo_file_name));
        ImageView imageView = (ImageView)headerView.findViewById(R.id.profile_picture);
        
        // File.length is 0 for a missing or empty file, so the layout's default picture stays
        // until a photo is saved.
        if (photoFile.length() > 0)
            imageView.setImageBitmap(BitmapUtils.decodeBitmap(photoFile));
        
        AppPreferences prefs = AppPreferences.getInstance();
        String surname = prefs.getSurname();
        
        // Each empty field is swapped for its "not set" string, so the header never shows a blank;
        // e.g. an empty surname and other name "Ada" give the surname placeholder, a space, then
        // "Ada".
        if (surname.length() <= 0)
            surname = getString(R.string.surname_not_set);
        
        String otherName = prefs.getOtherName();
        
        if (otherName.length() <= 0)
            otherName = getString(R.string.other_name_not_set);
        
        String mobile = prefs.getMobileNumber();
        
        if (mobile.length() <= 0)
            mobile = getString(R.string.mobile_number_not_set);

        String fullName = surname + " " + otherName;
        TextView info_box = (TextView)headerView.findViewById(R.id.user_name);
        TextView mobile_box = (TextView)headerView.findViewById(R.id.phone_number);
        
        info_box.setText(fullName);
        mobile_box.setText(mobile);
        
        // Tapping the photo opens the profile, the same as the edit button wired in setupDrawer.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                openProfile();
            }
        });
    }

    /**
     * Each entry InfoReader returns is an array whose index 0 is the question and index 1 the
     * answer; the answer is shown after "Ans: ".
     */
    private void loadInfoPanel() {
        
        String infoString = FileUtils.readAssetText(this, getString(R.string.asset_app_folder) +
                getString(R.string.info_content_name));
        
        infoReader = new InfoReader(infoString);
        
        View previousButton = findViewById(R.id.previous_info);
        View nextButton = findViewById(R.id.next_info);
        
        TextView questionBox = (TextView)findViewById(R.id.question_box);
        TextView answerBox = (TextView)findViewById(R.id.answer_box);
        String[] info = infoReader.first();
        
        questionBox.setText(info[0]);
        answerBox.setText("Ans: " + info[1]);
        
        // The reader keeps the position; the buttons only redraw whatever previous or next
        // returns.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                String[] info = infoReader.previous();
                questionBox.setText(info[0]);
                answerBox.setText("Ans: " + info[1]);
            }
        });
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                String[] info = infoReader.next();
                questionBox.setText(info[0]);
                answerBox.setText("Ans: " + info[1]);
            }
        });
    }
    
    /**
     * Order matters: headerView must be inflated before loadProfileHeader, and menu fetched before
     * setupMenuItems. setupMenuItems also touches websitesView, so onCreate calls this only after
     * that card exists.
     */
    private void setupDrawer() {
        
        drawerLayout = (DrawerLayout)findViewById(R.id.nav_drawer);
        
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer);
        
        drawerLayout.addDrawerListener(toggle);
        // syncState brings the toolbar's drawer icon in step with whether the drawer is open.
        toggle.syncState();
        
        navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        
        headerView = navigationView.inflateHeaderView(R.layout.nav_drawer_header);
        loadProfileHeader();
        
        menu = navigationView.getMenu();
        setupMenuItems();
        
        View editProfile = headerView.findViewById(R.id.edit_profile);
        
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                openProfile();
            }
        });
    }
    
    /**
     * Hides entries whose target is not configured: the Facebook item when the page string is
     * empty, and both the websites card and its drawer item when there are no website links.
     */
    private void setupMenuItems() {
        
        String nameAlt = AppConfig.productShortName.toLowerCase();
        MenuItem fbMenu = menu.findItem(R.id.likeusMenu);
        
        if (AppConfig.facebookPage.length() == 0)
            fbMenu.setVisible(false);
        
        MenuItem aboutMenu = menu.findItem(R.id.aboutQualeraMenu);
        aboutMenu.setTitle("About " + AppConfig.productName);
        
        if (AppConfig.websitePageMap.size() == 0) { // no link, hide it
            
            websitesView.setVisibility(View.GONE);
            menu.findItem(R.id.websitesMenu).setVisible(false);
        }
    }

    /**
     * Counts one launch; onCreate calls it, so each creation of this activity adds one.
     */
    public static void markUsage() {
        
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey, 1, true);
    }
    
    /**
     * The drawer is closed after the profile screen is started, so it is shut when the user
     * returns.
     */
    private void openProfile() {
        
        startActivity(new Intent(this, ProfileActivity.class));
        drawerLayout.closeDrawer(Gravity.START);
    }
    
    /**
     * OptionsMenuHandler acts on the item; returning true shows the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        
        OptionsMenuHandler.handleMenuItem(this, menuItem);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Asks only when the app is activated and the profile is still incomplete. The dialog cannot
     * be dismissed without a button: No just closes it, Yes opens ProfileActivity, whose changes
     * onResume then loads into the header.
     */
    public void promptProfileCompletion() {
        
        if (!AppConfig.isActivated() || AppConfig.isProfileComplete())
            return;
        
        // The outer activity is captured because inside the dialog listener 'this' is the
        // listener, not a Context.
        StartActivity activity = StartActivity.this;
        
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("You have not completed your profile. \n\nWould you like to fill it now?");
        alert.setTitle("User Profile");
        alert.setCancelable(false);

        alert.setNegativeButton("No", null);

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                
                Intent intent = new Intent(activity, ProfileActivity.class);
                startActivity(intent);
            }
        });

        alert.show();
    }

    @Override
    public void onBackPressed() {
    
        // An open drawer takes the back press and nothing else happens.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        
        AppPreferences prefs = AppPreferences.getInstance();
        
        // markUsage has already run in onCreate, so the count read here covers this launch. The
        // prompt shows only while rate_app is still 0; e.g. counts 5 and 10 show it, 7 does not.
        if (prefs.getInt("rate_app") == 0 &&
                prefs.getInt(usageKey) % 5 == 0) { // 5th, 10th, 15th, etc.. launch

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.rating_name);
            builder.setMessage(R.string.rate_us_pop_message);
            // Never and Rate both set rate_app to 1, which stops the prompt for good; Later leaves
            // it at 0, so the prompt returns at the next multiple of five. Each button ends in
            // exitApp, so the dialog takes the place of the plain exit.
            builder.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.addToInt("rate_app", 1, false);
                    exitApp();
                }
            });

            builder.setPositiveButton(R.string.rating_name, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.addToInt("rate_app", 1, false);
                    Utils.rateApp(getApplicationContext());
                    exitApp();
                }
            });

            builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitApp();
                }
            });

            builder.show();
        }

        else
            exitApp();
    }
    
    /**
     * Chooses the target screen by comparing the clicked view with the stored card fields; a view
     * matching none leaves intent null and nothing starts.
     */
    @Override
    public void onClick(View view) {

        Intent intent = null;
        
        if (view == practiceExamView) {
            
            int length = AppConfig.holdList.length;
            intent = new Intent(this, SelectExamActivity.class);
        }

        else if (view == schoolAdviserView)
            intent = new Intent(this, SchoolAdviserActivity.class);
        
        else if (view == dictionaryView)
            intent = new Intent(this, DictionaryActivity.class);
        
        else if (view == literatureView)
            intent = new Intent(this, LiteratureActivity.class);
        
        else if (view == activateView)
            intent = new Intent(this, ProActActivity.class);
        
        else if (view == websitesView)
            intent = new Intent(this, WebsiteActivity.class);
        
        else if (view == challengeView)
            intent = new Intent(this, ChallengeActivity.class);
        
        else if (view == virtualAgentView)
            intent = new Intent(this, VirtualAssistantActivity.class);
        
        else if (view == searchView)
            intent = new Intent(this, QuestionSearchActivity.class);
        
        else if (view == analysisView)
            intent = new Intent(this, AnalysisActivity.class);
        
        else if (view == examinerView)
            intent = new Intent(this, ExaminerActivity.class);
        
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Cards are created in a fixed order and tintProvider hands out the next tint per card, so a
     * card's tint depends on how many optional cards were created before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        AppConfig.loadConfig(this);
        
        // A failed config load only shows a toast; the screen is still built from whatever
        // AppConfig holds.
        if (!AppConfig.configLoaded) {
            
            Toast.makeText(getApplicationContext(), R.string.failed_to_start, Toast.LENGTH_LONG).show();
        }
        
        ViewGroup container = (ViewGroup) findViewById(R.id.start_page_item_container);
        // The activate button and the virtual agent view come from the layout rather than
        // CardFactory, but share the same onClick.
        activateView = findViewById(R.id.activate);
        activateView.setOnClickListener(this);
        
        TintProvider tintProvider = new TintProvider();
        CardFactory factory = new CardFactory();
        
        // The exam name fills the title template, and the question count, converted to an Integer
        // and grouped with commas, fills the subtitle template.
        practiceExamView = factory.createCard(container, String.format(
                getString(R.string.practice_exam_title), AppConfig.examName),
                String.format(getString(R.string.with_no_question),
                        CommonUtils.formatWithCommas(Integer.valueOf(
                                AppConfig.questionCount))),
                R.drawable.practice, tintProvider.nextTint());
        
        practiceExamView.setOnClickListener(this);
        
        // Optional cards are created only when AppConfig flags the feature; otherwise their fields
        // stay null.
        if (AppConfig.hasExaminerReports) {
            
            examinerView = factory.createCard(container,
                    AppConfig.fillTemplate("Examiners' Report"), "Important observations from the chief examiners",
                    R.drawable.ic_report_white, tintProvider.nextTint());
            
            examinerView.setOnClickListener(this);
        }
        
        searchView = factory.createCard(container, getString(R.string.search_title),
                getString(R.string.search_desc), R.drawable.ic_search,
                tintProvider.nextTint());
        searchView.setOnClickListener(this);

        analysisView = factory.createCard(container, getString(R.string.performance_analysis_title),
                getString(R.string.performance_analysis_desc),
                R.drawable.ic_trending_up, tintProvider.nextTint());
        analysisView.setOnClickListener(this);
        
        if (AppConfig.hasLiterature) {
            
            literatureView = factory.createCard(container, String.format(
                    getString(R.string.literature_title), AppConfig.examName),
                    "Summary of prescribed literature textbooks",
                    R.drawable.literature, tintProvider.nextTint());
            
            literatureView.setOnClickListener(this);
        }
        
        if (AppConfig.hasDucFile) {
            
            challengeView = factory.createCard(container,
                    AppConfig.fillTemplate("[ExamName] Challenge"), "Compete in real time with your peers and win prizes",
                    R.drawable.cup, tintProvider.nextTint());
            
            challengeView.setOnClickListener(this);
        }
        
        if (AppConfig.hasSchoolData) {
            
            schoolAdviserView = factory.createCard(container,
                    getString(R.string.school_finder_title), getString(R.string.school_finder_desc),
                    R.drawable.school_adviser, tintProvider.nextTint());
            
            schoolAdviserView.setOnClickListener(this);
        }
        
        if (AppConfig.hasGeneralContent) {
            
            dictionaryView = factory.createCard(container,
                    getString(R.string.dictionary_title), getString(R.string.dictionary_desc),
                    R.drawable.dictionary, tintProvider.nextTint());
            
            dictionaryView.setOnClickListener(this);
        }
        
        virtualAgentView = findViewById(R.id.virtual_agent);
        virtualAgentView.setOnClickListener(this);
        
        websitesView = factory.createCard(container, getString(R.string.more_title),
                getString(R.string.more_desc), R.drawable.ic_web,
                tintProvider.nextTint());
        websitesView.setOnClickListener(this);
        
        // These calls come after all views exist: hideActivateButtonIfDone needs activateView, and
        // setupDrawer needs the toolbar from setupToolbar and websitesView.
        // promptProfileCompletion may put a dialog over the finished screen.
        hideActivateButtonIfDone();
        setupToolbar(AppConfig.productName);
        setupDrawer(); // must have ID nav_drawer
        loadInfoPanel();
        promptProfileCompletion();
        markUsage();
    }
    
    @Override
    protected void onDestroy() {
        
        // Closes the reader created in loadInfoPanel.
        infoReader.close();
        super.onDestroy();
    }
    
    @Override
    public void onResume(){
        
        // Refreshes what other screens can change while this one is in the background: the licence
        // state and the profile header.
        super.onResume();
        hideActivateButtonIfDone();
        loadProfileHeader();
    }
}
