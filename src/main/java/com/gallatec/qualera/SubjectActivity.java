/*
 * Runs the subject selection step before an exam: a two-page pager holds a subject list and a
 * time-and-options page, both working on the shared AppState.examSettings. The bottom button first
 * moves from page 0 to page 1. On page 1 it checks that subjects are chosen, builds a session from
 * the settings and stores it in AppState.examSession before opening ExamActivity. currentPage,
 * updated by the page listener, decides both what the button does and what back does.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import app.exam.steps.ExamSession;
import app.exam.steps.ExamSettings;
import app.exam.ui.ExamSettingsFragment;
import app.exam.ui.SubjectListFragment;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.AppState;
import com.qualera.gen.PagerTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectActivity extends AppCompatActivity {
    
    /**
     * Launch counter key for this screen, raised in onCreate by markUsage.
     */
    private static String usageKey = "usage_selectsubject";
    
    int currentPage = 0;
    private Button startButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    
    /**
     * Both fragments are added before setAdapter, so page 0 is the subject list and page 1 the
     * options page, the indices startExamOrNextPage and onBackPressed rely on.
     */
    private void setupPager(ViewPager viewPager) {
        
        if (AppState.examSettings == null)
            finish();
        
        SubjectPagerAdapter pagerAdapter = new SubjectPagerAdapter(getSupportFragmentManager());
        
        SubjectListFragment subjects = new SubjectListFragment();
        ExamSettingsFragment options = new ExamSettingsFragment();
        
        pagerAdapter.addFragment(subjects, "Subjects");
        pagerAdapter.addFragment(options, "Time & Options");
        
        viewPager.setAdapter(pagerAdapter);
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }
            
            @Override
            public void onPageScrolled(int i, float v, int offsetPixels) {
            }
            
            @Override
            public void onPageSelected(int i) { // selected
                
                currentPage = i;
                
                if (i == 0)
                    startButton.setText(R.string.continue_name);
                
                else
                    startButton.setText(R.string.start);
            }
        });
    }
    
    private void setupToolbar(String title){
        
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        lp.setScrollFlags(0); // disable scroll scroll
        toolbar.setLayoutParams(lp);
        
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        
        // examSettings is read directly here. With examType OBJECTIVE the subtitle is "name - Objective";
        // any other value gives "name - Theory".
        ExamSettings settings = AppState.examSettings;
        String subtitle = settings.name;
        
        if (settings.hasExamType())
            subtitle += (AppState.examSettings.examType == ExamSettings.OBJECTIVE) ? " - Objective" : " - Theory";
        
        getSupportActionBar().setSubtitle(subtitle);
        // The back arrow finishes this screen rather than navigating up to a parent.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                SubjectActivity.this.finish();
            }
        });
    }
    
    public static Map<String, Integer> getUsageCounts() {
        
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> tmp = new HashMap<>();
        
        Integer count = prefs.getInt(usageKey);
        tmp.put(usageKey, count);
        
        return tmp;
    }
    
    public static void markUsage() {
        
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey, 1, true);
    }
    
    /**
     * Fragments and titles are parallel lists, so index i of each belongs to the same page;
     * addFragment is the only way in, which keeps both lists the same length.
     */
    class SubjectPagerAdapter extends FragmentPagerAdapter {
        
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        
        public SubjectPagerAdapter(FragmentManager fragManager) {
            super(fragManager);
        }
        
        @Override
        public int getCount() {
            
            return fragments.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            
            return titles.get(position);
        }
        
        public void addFragment(Fragment newFragment, String title) {
            
            fragments.add(newFragment);
            titles.add(title);
        }
        
        @Override
        public Fragment getItem(int position) {
            
            return fragments.get(position);
        }
    }
    
    /**
     * On page 0 it only animates to page 1. On page 1 it shows a dialog and stops when no subject
     * is chosen, and does nothing further when createSession returns null.
     */
    private void startExamOrNextPage() {
        
        if (currentPage == 0) {

            viewPager.setCurrentItem(1, true);
            return;
        }
        
        if (!AppState.examSettings.subjectSelection.hasSelection()) { // not selected subjects
            
            AlertDialog.Builder builder = new
                    AlertDialog.Builder(this);
            
            builder.setMessage(R.string.no_subject_selected);
            builder.setPositiveButton(R.string.got_it, null);
            builder.show();
            return;
        }

        ExamSession selectedSession = AppState.examSettings.createSession(this);
        
        if (selectedSession == null)
            return;
        
        // examSession is set and the cache cleared before ExamActivity starts, so that screen
        // works from the new session.
        AppState.examSession = selectedSession;
        AppState.clearCache();
        Intent intent = new Intent(this, ExamActivity.class);
        startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
        
        // On the options page, back returns to the subject list; only from page 0 does back leave
        // the screen.
        if (currentPage == 1) // we are on the exam setup page
            viewPager.setCurrentItem(0);
        
        else
            super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // The set-up lives only in AppState, so a restarted process has none to show.
        if (AppState.examSettings == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_select_subject);
        setupToolbar(getString(R.string.select_subjects));
        
        // setupPager runs before tabLayout.setupWithViewPager, so the tabs are built from the
        // adapter's page titles.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new PagerTransformer());
        setupPager(viewPager);
        
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        
        startButton = (Button)findViewById(R.id.start_button);
    
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                startExamOrNextPage();
            }
        });
        
        // Reached only after the settings passed the null check, so a screen that finishes at once
        // is not counted.
        markUsage();
    }


}
