/*
 * Collects shared helpers for the screens: searching arrays and lists, building int ranges, plural
 * suffixes and duration text, string checks and case-insensitive replacement, XML DOM parsing and
 * building, and Android tasks such as dialogs, the clipboard, the toolbar and opening the store
 * page. The methods keep no state of their own apart from the STATES list. The XML helpers work
 * together: parseXml builds a document, createElement builds a one-element document through it,
 * and appendCopy imports such an element into another document. Calculator relies on contains to
 * recognise its operator keys.
 */
package com.qualera.gen;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.AppController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.Duration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Utils
{
    /**
     * One comma-separated string of upper-case names, which getStates splits in this order.
     */
    public static String STATES = "ABIA,ADAMAWA,AKWA IBOM,ANAMBRA,BAUCHI,BAYELSA,BENUE,BORNO,CROSS RIVER,DELTA,EDO,"
            + "EBONYI,EKITI,ENUGU,FCT,GOMBE,IMO,JIGAWA,KADUNA,KANO,KATSINA,KEBBI,KOGI,KWARA,LAGOS,NIGER,OGUN,ONDO,"
            + "OSUN,OYO,NASSARAWA,PLATEAU,RIVERS,SOKOTO,TARABA,YOBE,ZAMFARA";

    /**
     * Returns the first index of the element starting at the specified position.
     * Null elements are equivalent.
     */
    public static <T> int indexOf (List<T> arr, T elem, int fromIndex) {
        // Elements before fromIndex are still walked, only to keep i counting positions. A null
        // elem matches only null entries; otherwise an entry matches by identity or equals. The
        // result is -1 when nothing matches.
        int i = 0;
        if (elem == null) {
            for (T el: arr) {
                if (i >= fromIndex && el == null) {
                    return i;
                }
                i++;
            }
        }
        else {
            for (T el: arr) {
                if (i >= fromIndex && (el == elem || elem.equals(el))) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Searches from the start of the array.
     */
    public static <T> int indexOf (T[] arr, T elem) {
        return indexOf(arr, elem, 0);
    }

    public static <T> int indexOf (T[] arr, T elem, int fromIndex) {
        int i = 0;
        if (elem == null) {
            for (T el: arr) {
                if (i >= fromIndex && el == null) {
                    return i;
                }
                i++;
            }
        }
        else {
            for (T el: arr) {
                if (i >= fromIndex && (el == elem || elem.equals(el))) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Uses the same matching rule as indexOf, but without a start position.
     */
    public static <T> boolean contains (T[] arr, T elem) {
        if (elem == null) {
            for (T el: arr) {
                if (el == null) {
                    return true;
                }
            }
        }
        else {
            for (T el: arr) {
                if (el == elem || elem.equals(el)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ArrayAdapter<String> createAdapter (Context context, List<String> strings) {
        // Each string becomes one row in the platform's spinner drop-down layout.
        return new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, strings);
    }

    public static ArrayAdapter<String> createAdapter (Context context, String[] strings) {
        return new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, strings);
    }

    /**
     * Returns a range of integers which includes both the start and the end value.
     * @param start Inclusive start
     * @param end Inclusive end
     * @return range of integers.
     */
    public static int[] range (int start, int end) {
        return buildRange(start, end, 1);
    }

    /**
     * Counts up from 1 to to, inclusive. A to of 0 still gives one element, 1, and then counts
     * down to 0, giving [1, 0].
     */
    public static int[] rangeFromOne (int to) {
        return buildRange(1, to, 1);
    }

    public static int[] range (int start, int end, int step) {
        return buildRange(start, end, step);
    }

    /**
     * Example: (1, 10, 3) gives size 9/3+1 = 4 and values 1, 4, 7, 10. (1, 10, 4) gives size 3 and
     * values 1, 5, 9. A start above the end counts down: (3, 1, 1) gives 3, 2, 1. A step of 0
     * throws ArithmeticException.
     */
    private static int[] buildRange (int start, int end, int step) {
        int diff = end - start;
        // Integer division drops any remainder, so the last value may stop short of end.
        int size = Math.abs(diff) / step + 1;
        // Math.signum of 0 is 0, so a single-element range is given direction 1. Otherwise the
        // sign of diff picks up or down.
        int direction = size == 1 ? 1 : (int) Math.signum(diff);
        int[] arr = new int[size];
        int i = 0;
        for (; i < size; start += step * direction) {
            arr[i] = start;
            i++;
        }
        return arr;
    }

    /**
     * Returns <b>suffix</b> if <b>number</b> is plural.
     */
    public static String pluralize (long number, String suffix) {
        // Only values above 1 get the suffix; 0 and negative numbers get an empty string, like 1.
        return number <= 1 ? "" : suffix;
    }

    /**
     * Returns exactly <b>s</b> if <b>number</b> is plural .
     */
    public static String pluralSuffix (long number) {
        return pluralize(number, "s");
    }

    /**
     * Returns exactly <b>s</b> if <b>number</b> is plural .
     */
    public static String pluralSuffix (int number) {
        // Follows the same rule as the long overload, with "s" returned only above 1.
        return number > 1 ? "s" : "";
    }

    public static String formatDuration (Duration time) {
        int totalSecs = (int) time.getStandardSeconds();
        int days = (int) time.getStandardDays();
        // Whole days are removed first, so 90061 seconds becomes 1 day and 3661 seconds, which
        // secondsToHms splits and joinInts joins with ":". The day part reads "1 Day, " and "2
        // Days, ", and it is left out when under a day.
        int secs = totalSecs - days * 60 * 60 * 24;
        int[] hms = CommonUtils.secondsToHms(secs);
        return ((days > 0 ? days + " Day" + pluralSuffix(days) + ", " : "") + CommonUtils.joinInts(hms, ":")).trim();
    }

    // Functions for working with String.
    public static String replaceAllIgnoreCase (String s, String[] targets, String[] replacement) {
        // targets and replacement are paired by position, so replacement needs at least as many
        // entries. Each replacement runs on the output of the previous one, so a later target can
        // match text that an earlier one inserted.
        int i = 0;
        for (String target: targets) {
            s = replaceIgnoreCase(s, target, replacement[i]);
            i++;
        }
        return s;
    }

    public static String replaceIgnoreCase (String str, String target, String replacement) {
        // Pattern.quote makes the search text literal, and Matcher.quoteReplacement the
        // replacement, where "$" and "\" would otherwise be special.
        Pattern pattern = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll(Matcher.quoteReplacement(replacement));
    }

    public static boolean isValidText (String s) {
        // Empty text is false, and so is text made only of characters other than letters, digits,
        // underscore, whitespace, hyphen and comma. One allowed character is enough: "!!" is false
        // and "a!" is true.
        return s.length() == 0 ? false : !s.matches("[^\\w\\s\\-,]+");
    }

    public static boolean hasWordCharacter (String s) {
        // Works like isValidText without hyphen and comma in the allowed set: "---" is false,
        // while whitespace such as " " counts and returns true.
        return s.length() == 0 ? false : !s.matches("[^\\w\\s]+");
    }

    public static boolean isDecimal (String s) {
        // Accepts "-3", "3.5", ".5" and "-.5", but rejects "3." and "+3".
        return s.matches("-?\\d+(\\.\\d+)?|-?\\.\\d+");
    }

    public static boolean isPhoneNumber (String s) {
        // Takes an optional leading "+" and 10 to 14 digits, with no spaces or dashes.
        return s.matches("^\\+?[0-9]{10,14}$");
    }

    public static boolean isInteger (String s) {
        // With matches the whole string must fit, so the lazy quantifier still needs every digit:
        // "-12" is true, and "", "-" and "1.0" are false.
        return s.matches("-?\\d+?");
    }

    public static boolean isEmail (String s) {
        return s.matches("^([\\w\\.\\-]{2,})(@)([\\w\\-]+)(\\.[\\w\\-]+)+$");
    }

    public static String capitalizeWords (String s) {
        // Uppercases the first word character after each word boundary, so "hello world" becomes
        // "Hello World", while "o'neil" becomes "O'Neil" because the apostrophe ends a word. Other
        // letters keep their case.
        RegexReplacer replacer = new RegexReplacer("(\\b\\w)") {
            public String replacement () {
                return group(1).toUpperCase();
            }
        };
        return replacer.replaceAllMatches(s);
    }

    public static boolean isHtml (String html) {
        if (html.length() == 0) {
            return false;
        }
        html = html.trim().toLowerCase();
        // Needs "<", a word, at least one more character before a ">", and some text after it, as
        // in "<p class=\"a\">Hi". Empty input is rejected before this point.
        Pattern tagPattern = Pattern.compile("\\<(\\w+).+?\\>(.+)");
        return tagPattern.matcher(html).find();
    }

    public static String pad (String s, String padchar, int width, boolean toLeft) {
        // k is the number of pad units still needed. Text already at or beyond width comes back
        // unchanged, and pad("7", "0", 3, true) gives "007". A padchar longer than one character
        // adds that many characters per unit, so width can be overshot.
        int k = width - s.length();
        if (k <= 0) {
            return s;
        }
        for (int i = 0; i < k; i++) {
            s = toLeft ? padchar + s : s + padchar;
        }
        return s;
    }

    public static void copyToClipboard (String text) {
        // The clipboard is taken from the application object, so no activity context is needed.
        ClipboardManager clipboard = (ClipboardManager) AppController.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    public static String randomAlphanumeric (int length) {
        // Picks from 36 symbols, digits and lower-case letters, with a new Random on each call.
        String arr = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < length; i++) {
            builder.append(arr.charAt(rand.nextInt(arr.length())));
        }
        return builder.toString();
    }

    public static void loadHtml (WebView webView, String html) {
        // The asset base URL lets relative paths in the HTML, such as images, load from the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    public static Document parseXml (String xml) {
        DocumentBuilder db = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            db = dbf.newDocumentBuilder();
            // external entities resolve to nothing
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The string is encoded as UTF-8 bytes, and the parser reads an encoding from the XML
            // declaration if one is given.
            ByteArrayInputStream inStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            return db.parse(inStream);
        }
        catch (ParserConfigurationException | SAXException ex) {
            return null;
        }
        catch (IOException ex) {
            return null;
        }
    }

    public static String getElementText (Document xml, String tag) {
        return getElementText(xml.getDocumentElement(), tag);
    }

    public static String getElementText (Element parent, String tag) {
        // Takes the first matching descendant at any depth, in document order. item(0) is null
        // when the tag is absent, so a missing tag throws NullPointerException.
        return parent.getElementsByTagName(tag).item(0).getTextContent();
    }

    public static String getAttribute (Node node, String name) {
        // node must be an Element. A missing attribute comes back as an empty string, as the DOM
        // defines.
        return ((Element) node).getAttribute(name);
    }

    public static String getChildAttribute (Element parent, String name, String attribute) {
        return ((Element) parent.getElementsByTagName(name).item(0)).getAttribute(attribute);
    }

    public static String joinPath (String... args) {
        if (args.length == 0) {
            return "";
        }
        // Each further part is resolved under the path built so far, using the platform file
        // separator.
        File path = new File(args[0]);
        for (int i = 1; i < args.length; i++) {
            path = new File(path, args[i]);
        }
        return path.getPath();
    }

    public static int getScreenWidth () {
        // Reads the whole display's width in pixels from the system resources, not the width of
        // any one window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenSize (Context context) {
        // Masking keeps only the size bits of screenLayout, and the four known size constants are
        // returned as they are; any other value, such as undefined, gives 0.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return Configuration.SCREENLAYOUT_SIZE_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return Configuration.SCREENLAYOUT_SIZE_NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return Configuration.SCREENLAYOUT_SIZE_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return Configuration.SCREENLAYOUT_SIZE_XLARGE;
            default:
                return 0;
        }
    }

    public static void showAlert (Context context, String content, String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        // A null listener means the button only dismisses the dialog.
        dialog.setPositiveButton("Okay", null);
        dialog.show();
    }

    public static void appendAll (Element parent, Element[] elems) {
        for (Element elem: elems) {
            appendCopy(parent, elem);
        }
    }

    public static void appendCopy (Element parent, Element elem) {
        // importNode makes a deep copy owned by the parent's document, so elements from another
        // document, such as those from createElement, can be appended. The source element stays
        // where it was.
        parent.appendChild(parent.getOwnerDocument().importNode(elem, true));
    }

    // opens the app's page in the Play Store app if installed, otherwise in the browser
    public static void rateApp (Context context) {
        boolean inPlayStore = false;
        String pkgName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        PackageManager packageManager = context.getPackageManager();
        // Lists every activity that can open the market link, and only the Play Store package is
        // used; the loop stops at its first entry.
        List<ResolveInfo> otherApps = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo res: otherApps) {
            if (res.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo info = res.activityInfo;
                ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);
                // The flags let the store start from a non-activity context and open on its own
                // task, instead of stacking onto this app's screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(name);
                context.startActivity(intent);
                inPlayStore = true;
                break;
            }
        }
        if (!inPlayStore) {
            // NEW_TASK as above, since the exit prompt passes the application context
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static Element createElement (String tagName, String text) {
        // text is escaped, so "&" and "<" in it stay plain text.
        String tag = String.format("<%s>%s</%s>", tagName, text.replace("&", "&amp;").replace("<", "&lt;"), tagName);
        // The element belongs to its own new document, so appendCopy is needed to place it in
        // another one.
        return parseXml(tag).getDocumentElement();
    }

    public static Element addTextChild(Element parent, String tag, String text) {
        Element child = parent.getOwnerDocument().createElement(tag);
        // setTextContent stores the text as plain text, so no escaping is needed here, unlike in
        // createElement.
        child.setTextContent(text);
        parent.appendChild(child);
        return child;
    }

    public static <T> List<T> shuffle(List<T> arr, int seed) {
        // A seed of 0 gives a new order each time. Any other seed gives the same order for the
        // same seed and size, for example to repeat a question order.
        Random rnd = seed == 0 ? new Random() : new Random(seed);
        int size = arr.size();
        for (int i = 0; i < size; i++) {
            // Swaps position i with a random position from i to the end, so each element can land
            // anywhere. The list is changed in place and must support set; the same list is
            // returned.
            int i1 = rnd.nextInt(size - i) + i;
            if (i != i1) {
                T item = arr.get(i);
                arr.set(i, arr.get(i1));
                arr.set(i1, item);
            }
        }
        return arr;
    }

    public static <T> T[] shuffle(T[] arr, int seed) {
        // Uses the same seed rule and in-place swap as the list version.
        Random rnd = seed == 0 ? new Random() : new Random(seed);
        int size = arr.length;
        for (int i = 0; i < size; i++) {
            int i1 = rnd.nextInt(size - i) + i;
            if (i != i1) {
                T item = arr[i];
                arr[i] = arr[i1];
                arr[i1] = item;
            }
        }
        return arr;
    }

    public static List<Element> filterByAttribute (List<Node> nodes, String prop, String val) {
        List<Element> elems = new ArrayList<>();
        int len = nodes.size();
        Element elem;
        for (int i = 0; i < len; i++) {
            elem = (Element) nodes.get(i);
            // Every node must be an Element. A missing attribute reads as an empty string, so a
            // val of "" also selects elements without the attribute.
            if (elem.getAttribute(prop).equals(val)) {
                elems.add(elem);
            }
        }
        return elems;
    }

    public static List<Element> filterByAttributeIn(NodeList nodes, String prop, List<String> vals) {
        List<Element> elems = new ArrayList<>();
        int len = nodes.getLength();
        Element elem;
        for (int i = 0; i < len; i++) {
            elem = (Element) nodes.item(i);
            // Keeps elements whose attribute value appears in vals, and a missing attribute again
            // counts as "".
            if (vals.contains(elem.getAttribute(prop))) {
                elems.add(elem);
            }
        }
        return elems;
    }

    public static String[] getStates () {
        // Returns a new array on each call, so callers may change it.
        return STATES.split(",");
    }

    /**
     * The screens' toolbar: fixed while the content scrolls, with the title, the subtitle when one
     * is given, and a back arrow that closes the screen.
     */
    public static void setupToolbar (final AppCompatActivity activity, String title, String subtitle) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags stops the app bar from scrolling the toolbar away. This
        // assumes R.id.toolbar sits inside an AppBarLayout, otherwise the cast above fails.
        p.setScrollFlags(0);
        toolbar.setLayoutParams(p);
        activity.setSupportActionBar(toolbar);
        // Enabling home-as-up shows a navigation button, and the icon and listener set below
        // replace its default arrow and up action.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.setTitle(title);
        toolbar.setTitle(title);
        // A null subtitle leaves any subtitle already on the toolbar unchanged.
        if (subtitle != null) {
            toolbar.setSubtitle(subtitle);
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }
}
