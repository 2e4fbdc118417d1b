/*
 * Drives the exam in AppState.examSession. A pager holds one ExamFragment per subject key, and
 * page changes go to session.selectPage. The previous, next and answer buttons act on the fragment
 * in view. A RepeatingTask calls onTick, which updates the clock and calls submit once
 * session.isTimeUp. submit stops the timer, calls session.submit, refreshes the built pages and
 * the menu, and then opens the results screen. The timer runs only between onResume and onPause,
 * and only while the session is not being reviewed.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.exam.steps.ExamSession;
import app.exam.steps.ExamSettings;
import app.exam.ui.ExamFragment;
import app.steps.Question;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.AppState;
import com.qualera.gen.Calculator;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.RepeatingTask;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the exam in AppState.examSession: one ExamFragment page per subject, previous and next
 * buttons, the clock, and the answer button. Submitting, by hand or when time is up, turns the
 * session to review and opens ExamResultActivity.
 */
public class ExamActivity extends AppCompatActivity {

    private static String usageKey = "usage_exam";

    /**
     * The same object AppState holds, so what submit changes here is seen by any other screen
     * reading AppState.examSession.
     */
    private ExamSession session;
    private ViewPager viewPager;
    private ExamPagerAdapter pagerAdapter;
    private TextView timerText;
    private FloatingActionButton fab;
    /**
     * Built with a period of 1000 in onCreate. It is started in onResume unless reviewing, and
     * stopped in onPause and in submit.
     */
    private RepeatingTask timer;

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * One page per subject key, in the session's order.
     */
    class ExamPagerAdapter extends FragmentPagerAdapter {

        /**
         * Every fragment is made up front, and getItem hands back the same instance. As a result,
         * position i in this list is always page i of the pager, and currentFragment and submit
         * rely on that.
         */
        final List<ExamFragment> fragments = new ArrayList<>();
        final String[] keys;

        ExamPagerAdapter(FragmentManager fragManager, String[] keys) {
            super(fragManager);
            this.keys = keys;
            for (int i = 0; i < keys.length; i++) {
                fragments.add(ExamFragment.newInstance(i, keys[i]));
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return keys[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private ExamFragment currentFragment() {
        return pagerAdapter.fragments.get(viewPager.getCurrentItem());
    }

    // a page whose view is not built yet is drawn when it is built
    private void refreshPage(ExamFragment fragment) {
        if (fragment.getView() != null) {
            fragment.refreshView();
        }
    }

    /**
     * The page is redrawn only when session.advance reports a move, so pressing a button at either
     * end changes nothing on screen.
     */
    private void move(int offset) {
        if (session.advance(offset, this)) {
            refreshPage(currentFragment());
        }
    }

    private void onTick() {
        session.tick();
        timerText.setText(CommonUtils.formatClock(session.getClock()));
        // submit stops the timer as its first step, so time-up leads to one submission.
        if (session.isTimeUp()) {
            Toast.makeText(this, R.string.time_up, Toast.LENGTH_LONG).show();
            submit();
        }
    }

    /**
     * The order matters. The session turns to review before the pages redraw, so refreshQuestion
     * sees the reviewed state. invalidateOptionsMenu then makes onPrepareOptionsMenu retitle the
     * submit item. The fab is shown again here even for a Mock exam, where onCreate hid it.
     */
    private void submit() {
        timer.stop();
        session.submit();
        fab.setVisibility(View.VISIBLE);
        for (ExamFragment fragment : pagerAdapter.fragments) {
            if (fragment.getView() != null) {
                fragment.refreshQuestion();
            }
        }
        invalidateOptionsMenu();
        startActivity(new Intent(this, ExamResultActivity.class));
    }

    private Question currentQuestion() {
        return session.objectiveExam.getCurrentSet().getCurrentQuestion();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exam_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // After submission the same item opens the result instead of submitting again.
        menu.findItem(R.id.submit_menu).setTitle(session.reviewing ? R.string.view_result : R.string.submit_name);
        menu.findItem(R.id.bookmark_menu).setVisible(session.isQuestionMode());
        menu.findItem(R.id.report_error_menu).setVisible(session.isQuestionMode());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.submit_menu) {
            if (session.reviewing) {
                startActivity(new Intent(this, ExamResultActivity.class));
            } else {
                submit();
            }
        } else if (id == R.id.bookmark_menu) {
            // Saves the question now on screen as XML, tagged with the session's userName.
            AppConfig.addBookmark(this, currentQuestion().toXml(session.userName));
        } else if (id == R.id.report_error_menu) {
            FeedbackDialogs.showErrorReportDialog(this, currentQuestion().id);
        } else if (id == R.id.calculator_menu) {
            Calculator.show(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A typed number or letter answers the question on screen, as ExamFragment.submitAnswer reads
     * it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // getUnicodeChar gives 0 for keys with no character, such as arrows. Those keys, and any
        // that submitAnswer rejects, go on to the default handling.
        int unicode = event.getUnicodeChar();
        if (session.isQuestionMode() && !session.reviewing && unicode > 0
                && currentFragment().submitAnswer(String.valueOf((char) unicode))) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = AppState.examSession;
        // The session lives only in AppState, so a restarted process has none to show.
        if (session == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_exam);
        Utils.setupToolbar(this, session.title, session.mode.toString());

        timerText = (TextView) findViewById(R.id.timer_box);
        View previousButton = findViewById(R.id.previous_button);
        View nextButton = findViewById(R.id.next_button);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The pages hide these on the first and the last item.
        AppState.toolbarView = previousButton;
        AppState.bottomBarView = nextButton;
        AppState.fab = fab;
        // A Mock exam, sat as on the day, offers the answers only once submitted.
        if (session.mode == ExamSettings.ExamMode.Mock && !session.reviewing) {
            fab.setVisibility(View.GONE);
        }

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move(-1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move(1);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFragment().toggleExplanation();
            }
        });

        // The session's page is set to 0 before the pager is built, because the pager starts on
        // its first page and only a later change reaches onPageSelected.
        String[] keys = session.getKeys();
        session.selectPage(0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager(), keys);
        // With the limit equal to the page count, every subject's fragment stays alive next to the
        // current one. This lets a page keep its view while another is shown.
        viewPager.setOffscreenPageLimit(keys.length);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                session.selectPage(i);
                refreshPage(currentFragment());
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        timer = new RepeatingTask(new Runnable() {
            @Override
            public void run() {
                onTick();
            }
        }, 1000);
        // Shows the clock at once, before the timer's first tick.
        timerText.setText(CommonUtils.formatClock(session.getClock()));

        markUsage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // timer is still null when onCreate finished early for lack of a session. The check comes
        // first, so session is not read in that case.
        if (timer != null && !session.reviewing) {
            timer.start();
        }
    }

    @Override
    protected void onPause() {
        if (timer != null) {
            timer.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any speech started through CommonUtils is stopped, so it does not go on after the exam
        // screen is gone.
        CommonUtils.stopSpeaking();
        super.onDestroy();
    }
}
