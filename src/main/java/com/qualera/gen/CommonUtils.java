/*
 * Static helpers for rounding and formatting numbers, converting durations among second counts,
 * {hours, minutes, seconds} triples and text, converting and joining arrays and lists, and
 * speaking text. secondsToHms feeds the duration formatters and formatClock, while parseTimeToHms
 * feeds timeToSeconds. The speech methods share the static tts, speechReady and volumeAdjusted
 * fields, and speak only talks once initSpeech's asynchronous setup has succeeded. The min and max
 * helpers compare elements by parsing their toString as a double.
 */
package com.qualera.gen;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CommonUtils {
    /**
     * Shared speech engine; null until initSpeech runs and null again after shutdownSpeech.
     */
    public static TextToSpeech tts;
    /**
     * Set true only in the engine's init callback on success, and reset by initSpeech and
     * shutdownSpeech; speak refuses to talk while it is false.
     */
    private static boolean speechReady = false;
    /**
     * Once true, speak leaves the music stream volume alone for the rest of the process.
     */
    private static boolean volumeAdjusted = false;

    /**
     * Scales by 10^places, rounds with Math.round (ties go toward positive infinity) and scales
     * back: roundDecimal(1.2345, 2) gives 123.45, then 123, then 1.23.
     */
    public static double roundDecimal(double value, int places) {
        double powR = Math.pow(10,places);
        double valAtR = Math.round(powR*value);
        double res = valAtR/powR;
        return res;
    }
    public static double sumDoubles(Double []vals) {
        double res = 0.0;
        for (double val : vals) {
            res+=val;
        }
        return res;
    }
    /**
     * Adding 0.5 before the int cast rounds non-negative results to nearest, so 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) ((dp * displayMetrics.density) + 0.5);
        return px;
    }
    /**
     * Anything other than a Double goes through its string form, so Integer 5 gives 5.0 and "2.5"
     * gives 2.5; a null val throws NullPointerException at getClass, and non-numeric text throws
     * NumberFormatException.
     */
    public static Double toDouble(Object val){
        if(Double.class.isAssignableFrom(val.getClass())){
            return (Double)val;
        }
        return Double.valueOf("" + val);
    }
    /**
     * Compares numerically, so {"3", "10", "7"} yields "10" rather than the lexical maximum; the
     * first element seeds max through the i == 0 test, ties keep the earlier element, and an empty
     * array throws at vals[0].
     */
    public static <T> T maxElement(T []vals) {
        int i=0;
        Double max = 0.0;
        T result = vals[0];
        for (T val : vals) {
            Double compVal = Double.valueOf(val.toString());
            if(i==0 || compVal > max){max=compVal;result = val;}
            i++;
        }
        return result;
    }

    public static String formatDecimal(double value) {
        // up to 12 fraction digits; a trailing ".0" is removed
        final DecimalFormat formatNew = new DecimalFormat("0");
        // Extra digits are rounded half-even, the DecimalFormat default; the pattern has no
        // grouping, and the decimal separator follows the default locale.
        formatNew.setMaximumFractionDigits(12);

        String res = formatNew.format(value);

        String newStr = res;
        if(res.length()>2 && res.substring(res.length()-2).equals(".0")){
            newStr = res.substring(0,res.length()-2);
        }
        return newStr;
    }

    public static String removeTrailingPointZero(String value) {
        if(value.length()>2 && value.substring(value.length()-2).equals(".0")){
            return value.substring(0,value.length()-2);
        }
        return value;
    }

    /**
     * ("x", "b", false) gives <b>x</b>; with cdata the content sits inside a CDATA section, and in
     * both forms it is inserted without escaping.
     */
    public static String wrapInTag(String content, String tag, boolean cdata) {
        return String.format(cdata ? "<%1$s><![CDATA[%2$s]]></%1$s>" : "<%1$s>%2$s</%1$s>", tag, content);
    }

    // replaces {0}, {1}, ... with the given values in order
    public static String formatPlaceholders(String text, Object... values) {
        // Each index replaces every occurrence of its placeholder before the next index runs, so a
        // value containing "{1}" is itself replaced later; ("{0} of {1}", 3, 5) gives "3 of 5",
        // and a null value throws at toString.
        int i = 0;
        for (Object value : values) {
            text = text.replace("{" + i + "}", value.toString());
            i++;
        }
        return text;
    }

    /**
     * Grouping follows the default locale, e.g. 1234567 becomes "1,234,567" under an English
     * locale.
     */
    public static String formatWithCommas(int value) {
        return String.format("%,d", value);
    }

    public static <T> double sumList(List<T> list){
        double res = 0.0;
        for (T val : list) {
            res+=toDouble(val);
        }
        return res;
    }

    /**
     * Truncating division: 3725 gives 3725 / 3600 = 1 hour, then (3725 - 3600) / 60 = 2 minutes,
     * leaving 5 seconds.
     */
    public static int[] secondsToHms(int duration) {
        int hours = (int) (duration / (60*60.0));
        int minutes = (int) (((duration - (hours*60*60)) / 60.0));
        int seconds = duration - (hours*60*60) - (minutes*60);

        int[] res = {hours,minutes,seconds};
        return res;
    }
    /**
     * Every part is led by a space, so the result starts with one. Zero hours or minutes are left
     * out; seconds appear when non-zero or when nothing else was written, so 0 gives " 0 second".
     * With speech, counts above 1 add "s": 3725 gives " 1 hour 2 minutes 5 seconds".
     */
    private static String formatDuration(final int duration, final String sHour, final String sMinute, final String sSecond, boolean speech) {
        int[] res = secondsToHms(duration);
        String formatted = "";
        formatted += res[0]==0 ? "" : " " + res[0] + " " + sHour + ((speech && res[0] > 1) ? "s" : "");
        formatted += res[1]==0 ? "" : " " + res[1] + " " + sMinute + ((speech && res[1] > 1) ? "s" : "");
        formatted += (res[2]==0 && formatted.length()!=0) ? "" : " "+ res[2] + " " + sSecond + ((speech && res[2] > 1) ? "s" : "");
        return formatted;
    }


    public static String formatSpokenDuration(final int duration) {
        return formatDuration(duration,"hour", "minute", "second",true);
    }

    /**
     * No plurals here: 3600 gives " 1 hr" and 65 gives " 1 min 5 sec".
     */
    public static String formatShortDuration(final int duration) {
        return formatDuration(duration,"hr", "min", "sec",false);
    }

    /**
     * Accepts "h:m:s" with exactly three numeric fields, or number-unit pairs such as "1 hr 30
     * min", which gives {1, 30, 0}.
     */
    public static int[] parseTimeToHms(String val) {
        String parts[];
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        if(val.contains(":")){
            parts = val.split(":");//val = hr:min:sec
            hours = Integer.valueOf(parts[0]);
            minutes = Integer.valueOf(parts[1]);
            seconds = Integer.valueOf(parts[2]);
        }else{
            // Units are matched by first letter, ignoring case; other letters are skipped and a
            // repeated unit keeps its last value. An odd token count throws at parts[i + 1], and
            // two spaces in a row leave an empty unit token that throws.
            parts = val.split("\\s");
            for(int i=0; i<parts.length; i+=2){
                int num = Integer.valueOf(parts[i]);
                String abbr = parts[i+1];
                if(abbr.toLowerCase().substring(0,1).equals("h")){
                    hours = num;
                }else if(abbr.toLowerCase().substring(0,1).equals("m")){
                    minutes = num;
                }else if(abbr.toLowerCase().substring(0,1).equals("s")) {
                    seconds = num;
                }
            }
        }
        int []res = {hours,minutes,seconds};
        return res;
    }
    /**
     * Values are truncated to whole seconds first, so 90.7 gives " 1 min 30 sec".
     */
    public static String[] toTimeStrings(Double []valArray){
        String []res = new String[valArray.length];
        for(int i=0;i<res.length;i++){
            res[i] = CommonUtils.formatShortDuration((int)CommonUtils.toDouble(valArray[i]).doubleValue());
        }
        return res;
    }
    public static String[] intsToStrings(int[] valArray) {
        String res[] = new String[valArray.length];
        for(int i=0; i<res.length; i++){
            res[i] = String.valueOf(valArray[i]);
        }
        return res;
    }
    public static String[] toStringArray(List<String> list) {
        int len = list.size();
        if(len==0){
            return new String[]{};
        }
        String[] res = new String[len];
        for(int i=0;i<len;i++){
            res[i]=list.get(i);
        }
        return res;
    }
    public static <T> List<T> arrayToList(T []array){
        List<T> res = new ArrayList<>();
        for(int i=0;i<array.length;i++){
            res.add(array[i]);
        }
        return res;
    }
    public static List<Integer> toIntegerList(int []array){
        List<Integer> res = new ArrayList<>();
        for(int val : array){
            res.add(val);
        }
        return res;
    }

    /**
     * "1:02:05" parses to {1, 2, 5} and gives 3600 + 120 + 5 = 3725.
     */
    public static int timeToSeconds(String timeValue) {
        int []duration = parseTimeToHms(timeValue);
        int res = duration[0]*60*60 + duration[1]*60 + duration[2];
        return res;
    }
    /**
     * Parses through a double and truncates toward zero, so "7.9" gives 7 and -7.9 gives -7;
     * values beyond the int range clamp to its limits.
     */
    public static int toInt(Object val){
        return Double.valueOf("" + val).intValue();
    }
    public static double[] stringsToDoublePrimitives(String[] vals){
        int len = vals.length;
        double []res = new double[len];
        for(int i=0;i<len;i++){
            res[i] = Double.valueOf(vals[i]);
        }
        return res;
    }
    public static Double[] stringsToDoubles(String[] vals){
        int len = vals.length;
        Double []res = new Double[len];
        for(int i=0;i<len;i++){
            res[i] = Double.valueOf(vals[i]);
        }
        return res;
    }
    public static <T> String joinList(List<T> list, String separator){
        StringBuilder sb = new StringBuilder();
        int len = list.size();
        for(int i=0; i<len; i++){
            if(i>0){
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
    public static String joinInts(int[] vArray, String separator){
        StringBuilder sb = new StringBuilder();
        int len = vArray.length;
        for(int i=0; i<len; i++){
            if(i>0){
                sb.append(separator);
            }
            sb.append(vArray[i]);
        }
        return sb.toString();
    }
    /**
     * Hours are not wrapped at 24, because secondsToHms never carries them into days.
     */
    public static String formatClock(int duration){
        return joinPadded(secondsToHms(duration), ":", "0", 2);
    }
    public static String joinPadded(int[] vArray, String separator, String padStr, int width){
        StringBuilder sb = new StringBuilder();
        int len = vArray.length;
        for(int i=0; i<len; i++){
            if(i>0){
                sb.append(separator);
            }
            sb.append(Utils.pad(String.valueOf(vArray[i]), padStr, width, true));
        }
        return sb.toString();
    }
    public static String joinStrings(String[] vArray, String separator){
        StringBuilder sb = new StringBuilder();
        int len = vArray.length;
        for(int i=0; i<len; i++){
            if(i>0){
                sb.append(separator);
            }
            sb.append(vArray[i]);
        }
        return sb.toString();
    }
    public static <T> String joinArray(final T[] vArray,final String separator){
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len=vArray.length; i < len; i++) {
            if(i>0){
                sb.append(separator);
            }
            sb.append(vArray[i]);
        }
        return sb.toString();
    }
    public static void stopSpeaking(){
        if(tts != null){
            tts.stop();
        }
    }

    /**
     * When tts is null this call only starts initialization, and like any call before the init
     * callback succeeds it shows a toast and returns. A call while speech is playing stops it
     * instead of speaking the new text, so two calls act as a toggle.
     */
    public static void speak(final Context context, String text, UtteranceProgressListener listener){
        HashMap<String, String> speechParams = new HashMap();
        // Every utterance uses this same ID, so listener callbacks cannot tell two utterances
        // apart.
        speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speechID");
        speechParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");

        if(tts == null){
            initSpeech();
        }

        if(!speechReady){
            Toast.makeText(context, "Still preparing speech. Please try again after 5 seconds.", Toast.LENGTH_LONG).show();
            return;
        }

        if(!volumeAdjusted) {
            // raises the music stream to its maximum once
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            volumeAdjusted = true;
        }

        if(tts.isSpeaking()){
            tts.stop();
        }else{
            // A null listener keeps whatever listener an earlier call set.
            if(listener != null){
                tts.setOnUtteranceProgressListener(listener);
            }
            // QUEUE_FLUSH drops anything still queued before this text.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, speechParams);
        }
    }
    /**
     * Releases any earlier engine, then builds one on the application context so no activity is
     * held. The engine is returned before it is ready; speechReady turns true only when onInit
     * reports SUCCESS, after US English and a 0.75 rate are set.
     */
    public static TextToSpeech initSpeech() {
        speechReady = false;
        shutdownSpeech();
        tts = new TextToSpeech(AppController.getInstance().getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On failure speechReady stays false and tts stays non-null, so speak keeps
                // showing its toast until initSpeech is called again.
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.US);
                    tts.setSpeechRate(0.75f);

                    speechReady = true;
                }

            }
        });
        return tts;
    }

    /**
     * Nulling tts makes the next speak call initialize a fresh engine.
     */
    public static void shutdownSpeech() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        speechReady = false;
    }

    public static Integer[] intsToIntegers(int[] vArray) {
        Integer res[] = new Integer[vArray.length];
        int i=0;
        for (int value : vArray) {
            res[i] = value; //undergoes autoboxing
            i++;
        }
        return res;
    }
    /**
     * A null element throws NullPointerException when unboxed.
     */
    public static int[] integersToInts(Integer[] vArray) {
        int res[] = new int[vArray.length];
        for (int i = 0; i < vArray.length; i++) {
            res[i] = vArray[i];
        }
        return res;
    }
    public static Double[] listToDoubleArray(List<Double> list){
        int len = list.size();
        if(len==0){
            return new Double[]{};
        }
        Double[] res = new Double[len];
        for(int i=0;i<len;i++){
            res[i]=list.get(i);
        }
        return res;
    }
    public static double[] listToDoublePrimitives(List<Double> list){
        int len = list.size();
        if(len==0){
            return new double[]{};
        }
        double[] res = new double[len];
        for(int i=0;i<len;i++){
            res[i]=list.get(i);
        }
        return res;
    }
    /**
     * Each string is parsed as a double and truncated, so "3.7" gives 3.
     */
    public static int[] stringsToInts(String[] listInt){
        int[] res = new int[listInt.length];
        int i=0;
        for(String str : listInt){
            res[i] = Double.valueOf(str).intValue();
            i++;
        }
        return res;
    }

    /**
     * Merging through a HashSet removes duplicates, even within one list, and leaves the result
     * order undefined.
     */
    public static <T> List<T> union(List<T> list1, List<T> list2) {
        Set<T> set = new HashSet<T>();

        set.addAll(list1);
        set.addAll(list2);

        return new ArrayList<T>(set);
    }
    public static <T,E> List<Pair<T,E>> toPairList(Map<T,E> map){
        List<Pair<T,E>> list = new ArrayList<>();
        for(T k: map.keySet()) {
            list.add(new Pair<T,E>(k, map.get(k)));
        }
        return list;
    }
    /**
     * Keeps list1's order and duplicates, matching by equals: ({1, 2, 2, 3}, {2, 3}) gives {2, 2,
     * 3}.
     */
    public static <T> List<T> intersect(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();

        for (T t : list1) {
            if(list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }
    /**
     * Compares parsed toString values; the first element seeds the minimum, ties keep the earlier
     * one, and an empty list throws at get(0).
     */
    public static <T> T minInList(List<T> vals) {
        int i=0;
        Double min = 0.0;
        T result = vals.get(0);
        for (T val : vals) {
            Double compVal = Double.valueOf(val.toString());
            if(i==0 || compVal < min){min=compVal;result = val;}
            i++;
        }
        return result;
    }
    /**
     * Same seeding, tie and empty-list rules as minInList.
     */
    public static <T> T maxInList(List<T> vals) {
        int i=0;
        Double max = 0.0;
        T result = vals.get(0);
        for (T val : vals) {
            Double compVal = Double.valueOf(val.toString());
            if(i==0 || compVal > max){max=compVal;result = val;}
            i++;
        }
        return result;
    }
    public static <T> T minElement(T []vals) {
        int i=0;
        Double min = 0.0;
        T result = vals[0];
        for (T val : vals) {
            Double compVal = Double.valueOf(val.toString());
            if(i==0 || compVal < min){min=compVal;result = val;}
            i++;
        }
        return result;
    }
    public static <T> ArrayList<T> setToList(Set<T> set){
        ArrayList<T> res  = new ArrayList<>();
        for(T value : set) {
            res.add(value);
        }
        return res;
    }
    /**
     * Duplicates are dropped by equals and hashCode, and the order follows the HashSet, not the
     * input.
     */
    public static <T> List<T> uniqueList(List<T> list){
        Set<T> set = new HashSet<>(list);
        return setToList(set);
    }
    /**
     * Both map levels keep their key iteration order, and each chapter list is copied into a
     * Double array of its own size.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Double[]>> convertTreeMap(LinkedHashMap<String, LinkedTreeMap<String, ArrayList<Double>>> mapLists) {
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> result = new LinkedHashMap<String, LinkedHashMap<String, Double[]>>();
        for(String moduleName : mapLists.keySet()){
            LinkedTreeMap<String, ArrayList<Double>> chapterLists = mapLists.get(moduleName);
            LinkedHashMap<String, Double[]> chapterArrays = new LinkedHashMap<String, Double []>();
            for(String chapterName : chapterLists.keySet()) {

                Double av[] = new Double[chapterLists.get(chapterName).size()];
                chapterArrays.put(chapterName,chapterLists.get(chapterName).toArray(av));
            }
            result.put(moduleName,chapterArrays);
        }
        return result;
    }
}
