/*
 * Shows a five-page tabbed screen: setupViewPager fills a TabAdapter with five fragments and
 * titles, setupWithViewPager turns those pages into tabs, and setupTabIcons then puts a
 * white-tinted icon on each tab by position. The activity implements ChallengeDataProvider, so the
 * fragments can reach the one ChallengeData instance through get(). onCreate runs these steps in a
 * fixed order and then bumps a usage counter. The static getUsage and recordUsage read and
 * increment that counter in AppPreferences under usageKey.
 */
package com.gallatec.qualera;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.challenge.AboutFragment;
import app.challenge.ChallengeData;
import app.challenge.CompetitionFragment;
import app.challenge.NotificationFragment;
import app.challenge.RegisterFragment;
import app.challenge.ScoreboardFragment;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.AppConfig;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.ChallengeDataProvider;
import com.qualera.gen.PagerTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeActivity extends AppCompatActivity implements ChallengeDataProvider
{
    /**
     * Preference key for the counter that recordUsage increments on every onCreate and getUsage
     * reads back.
     */
    private static String usageKey = "usage_challenge";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * A new instance is created on each onCreate, so a recreated activity does not keep the
     * previous ChallengeData.
     */
    public ChallengeData challengeData;

    /**
     * The order of the addFragment calls fixes page positions 0 to 4, and setupTabIcons indexes
     * tabs by those same positions, so reordering pages here means reordering the icons too. All
     * pages are added before setAdapter because the ViewPager reads the page count when the
     * adapter is attached.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        TabAdapter adapter = new TabAdapter(this.getSupportFragmentManager());
        AboutFragment frag1 = new AboutFragment();
        RegisterFragment frag2 = new RegisterFragment();
        CompetitionFragment frag3 = new CompetitionFragment();
        ScoreboardFragment frag4 = new ScoreboardFragment();
        NotificationFragment frag5 = new NotificationFragment();
        adapter.addFragment(frag1, "About");
        adapter.addFragment(frag2, "Register");
        adapter.addFragment(frag3, "Competition");
        adapter.addFragment(frag4, "Scoreboard");
        adapter.addFragment(frag5, "Notification");
        viewPager.setAdapter(adapter);
    }

    private void setupToolbar(String mTitle)
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cast only works if the toolbar sits directly inside an AppBarLayout in the layout;
        // any other parent throws ClassCastException.
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // keep the toolbar fixed while the content scrolls
        p.setScrollFlags(0);
        toolbar.setLayoutParams(p);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(mTitle);
        toolbar.setTitle(mTitle);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The up arrow closes this activity instead of navigating to a declared parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Holds two parallel lists, where index i of fragments and index i of titles describe the same
     * page; addFragment appends to both together, which keeps them the same length.
     */
    class TabAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public TabAdapter(android.support.v4.app.FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the prebuilt instance; FragmentPagerAdapter only asks for it when the
            // fragment manager has no fragment stored for that position.
            return fragments.get(position);
        }
    }

    private Drawable loadIcon(int icon)
    {
        // Every tab icon goes through here, so all of them are tinted white.
        return BitmapUtils.tintDrawable(this, ContextCompat.getDrawable(this, icon), Color.WHITE);
    }

    /**
     * Returns a one-entry map keyed by usageKey, holding whatever getInt gives for that key.
     */
    public static Map<String, Integer> getUsage()
    {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> ret = new HashMap<>();
        // The value is stored without any check, whatever getInt returns for a key that has never
        // been written.
        Integer val = prefs.getInt(usageKey);
        ret.put(usageKey, val);
        return ret;
    }

    public static void recordUsage()
    {
        AppPreferences prefs = AppPreferences.getInstance();
        // Adds 1 to the stored counter; the third argument is passed as true.
        prefs.addToInt(usageKey, 1, true);
    }


    private void setupTabIcons()
    {
        // Assumes tabs 0 to 4 already exist, which holds only after setupWithViewPager has built
        // one tab per adapter page; calling this earlier makes getTabAt return null.
        tabLayout.getTabAt(0).setIcon(loadIcon(R.drawable.ic_about));
        tabLayout.getTabAt(1).setIcon(loadIcon(R.drawable.ic_register));
        tabLayout.getTabAt(2).setIcon(loadIcon(R.drawable.compete));
        tabLayout.getTabAt(3).setIcon(loadIcon(R.drawable.cup));
        tabLayout.getTabAt(4).setIcon(loadIcon(R.drawable.ic_notifications));
    }

    @Override
    public ChallengeData get()
    {
        return challengeData;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the screen, the same as the toolbar arrow.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, which reattaches the fragments of a recreated activity,
        // so fragments calling get() never see null.
        this.challengeData = new ChallengeData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        String title = "[ExamName] Challenge";
        // The title template is passed through AppConfig.fillTemplate before it is shown.
        title = AppConfig.fillTemplate(title);
        setupToolbar(title);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new PagerTransformer());
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Creates one tab per adapter page, labelled by getPageTitle, so it must come before
        // setupTabIcons.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Runs on every creation, including recreation after a configuration change, so each of
        // these adds one to the count.
        recordUsage();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
