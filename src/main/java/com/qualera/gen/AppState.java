/*
 * Holds static state shared across screens: common views, the current exam settings and session,
 * the ad, and the lock flag with its free-question limit. It also maps question pool ids to built
 * option views, so each pool is built once and reused until clearCache empties the map.
 */
package com.qualera.gen;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;

import app.exam.ui.OptionView;
import app.core.steps.InterstitialAd;
import app.exam.steps.ExamSession;
import app.exam.steps.ExamSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppState {
    private static Map<Integer,List<OptionView>> questionCache = new HashMap<>(); // stores questions for reuse
    public static View toolbarView,bottomBarView,fab;
    public static ExamSettings examSettings;
    public static ExamSession examSession;
    public static InterstitialAd interstitialAd;
    public static boolean unlocked = false;//default is locked
    public static int freeQuestionLimit; // highest question index usable while locked

    public static int getMaxAttempts(){ return 5; }
    public static int getBatchSize(){ return 3; }

    /**
     * Returns null when the id was never cached; hasCachedQuestions tells that apart from a cached
     * null list.
     */
    public static List<OptionView> getCachedQuestions(Integer questionPoolId){
        return questionCache.get(questionPoolId);
    }
    public static void setFabIcon(Context context,int icon){
        ((FloatingActionButton)fab).setImageDrawable(ContextCompat.getDrawable(context,icon));
    }

    /**
     * Only disables, never re-enables; while locked with a limit of 10, index 10 is left as is and
     * index 11 is disabled.
     */
    public static void lockIfBeyondLimit(View view, int index){
        if((!unlocked) && (index > freeQuestionLimit)){
            view.setEnabled(false);
        }
    }
    public static void cacheQuestions(Integer questionPoolId, List<OptionView> questions){
        questionCache.put(questionPoolId, questions);
    }

    public static boolean hasCachedQuestions(Integer questionPoolId){
        return questionCache.containsKey(questionPoolId);
    }

    public static void clearCache(){ questionCache = new HashMap<>(); }
}
