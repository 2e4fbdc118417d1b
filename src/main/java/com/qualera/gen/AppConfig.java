/*
 * Holds the app's global settings and the helpers that read them, plus two small XML stores in the
 * app's files directory: one for bookmarks and one for exam results. loadConfig fills most static
 * fields once from an encrypted, JSON-encoded asset. It then sets up the license helper and seeds
 * the two XML files through initFiles. Each store method reads its whole file, parses it with
 * Jsoup in XML mode, edits the tree and writes the whole text back, so each file must already hold
 * a root element. buildUsageParams, collectUsageCounts and sendUsageReport gather profile and
 * usage data and send it to a server, whose reply can clear activation or end the process.
 */
package com.qualera.gen;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.AnalysisActivity;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.ChallengeActivity;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.gallatec.qualera.DictionaryActivity;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.ExamResultActivity;
import com.gallatec.qualera.ExaminerActivity;
import com.gallatec.qualera.ExaminerContentActivity;
import com.gallatec.qualera.LeaderboardActivity;
import com.gallatec.qualera.LiteratureActivity;
import com.gallatec.qualera.LiteratureContentActivity;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.ProfileActivity;
import com.gallatec.qualera.QuestionSearchActivity;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.SchoolAdviserActivity;
import com.gallatec.qualera.SelectExamActivity;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.SubjectActivity;
import com.gallatec.qualera.VirtualAssistantActivity;
import com.gallatec.qualera.WebsiteActivity;

import app.institution.SchoolRepository;
import app.core.system.ServerCheck;
import app.core.system.SystemInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

@SuppressWarnings({"unused"})
public class AppConfig{

    // Name of the results store, resolved through FileUtils.createFileInFilesDir; its entries are
    // res elements prepended under one root.
    public static String resultsFile = "fn2.tf";

    public static String bookmarksFile = "fn3.tf";

    // Seed text written into an empty store, and also the exact sentinel that getBookmarks and
    // getResults compare against. A file holding an empty root written any other way is not
    // treated as empty.
    public static String emptyXml = "<xml></xml>";

    public static String downloadFolderName = "examplevendor";

    // The defaults shown here hold until loadConfig overwrites them. Fields with no default stay
    // null until then, and fillTemplate substitutes several of them.
    public static String productName, productShortName, productVersion, authorId,
    supportEmail = "",
    supportPhone = "08000000001, 08000000002",
    facebookPage = "https://www.facebook.com/examplevendor",
    productKey, activationKey, productId, aboutText = "", questionCount,
    websitePages = "",
    smsParserNumber = "08000000003",
    examName = "",
    unitPrice = "1500", formattedPrice = "1,500", deviceType = "ANDROID", configData,
    bankAccount = "Bank Name: GTBank\r\nAccount Number: 0000000000\r\nAccount Name: Example Vendor Limited\r\nAccount Type: Current\r\n\r\nBank Name: Zenith\r\nAccount Number: 0000000000\r\nAccount Name: Example Vendor Limited\r\nAccount Type: Current",
    office = "",
    downloadLink = "";

    // Filled by loadConfig from the JSON array under the config key "data".
    public static String[] holdList;

    // Each flag starts true, but loadConfig replaces it with Boolean.valueOf of its config string.
    // A missing key, or any text other than "true" in any letter case, gives false.
    public static Boolean allowPin = true, allowBuy = true, allowSalesPointPay = true,
    allowCardPay = true, allowBankPay = true;

    // Bank names pulled by loadConfig from the bankAccount lines, in line order; entries are only
    // ever appended here.
    public static List<String> bankNames = new ArrayList<>();

    // Page entries parsed from websitePages, keyed by the text before the bar, in file order. A
    // repeated key keeps its first position but takes the last value.
    public static LinkedHashMap<String, String> websitePageMap = new LinkedHashMap<>();

    // True only when the stored activation key matches the code LicenseUtils derives; a server
    // reply handled in sendUsageReport can reset it.
    public static boolean activated;

    public static String resFolder = "res",
            miscFolder = "misc",
            settingsFile = "ssetting.tds",
            configFile = "mconf.tdl";

    // Known user names, newest first, loaded from preferences by initFiles and grown by
    // addUserName.
    public static List<String> userNames = new ArrayList<>();

    // Builds the store listing URL from the running package name, so it follows whatever package
    // the app is built as.
    public static String getPlayStoreUrl(){
        return "https://play.google.com/store/apps/details?id=" + AppController.getInstance().getApplicationContext().getPackageName();
    }

    public static void saveSetting(String key, String value){
        AppPreferences.getInstance().setString(key, value);
    }

    // Adds a bookmark fragment to the bookmarks store unless its id is already there, and reports
    // the outcome in a dialog either way.
    public static void addBookmark(Context ctx, String bookmarkXml){
        File bookmarksFile = FileUtils.createFileInFilesDir(ctx, AppConfig.bookmarksFile);
        String text = FileUtils.readFileText(bookmarksFile);
        Document doc = Jsoup.parse(text, "", Parser.xmlParser());
        // doc.child(0) is the store's root element. It throws on a file with no elements, which is
        // why initFiles seeds empty files with emptyXml.
        Element root = doc.child(0);
        // make sure not already added, then add
        Document tempDoc = Jsoup.parse(bookmarkXml, "", Parser.xmlParser());
        Elements tmpBmk = tempDoc.getElementsByTag("bm");
        // The id of the fragment's first bm element is the duplicate key; a fragment without any
        // bm throws here.
        String bookmarkId = tmpBmk.get(0).attr("id");
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(ctx);
        alert.setTitle(R.string.bookmark_name);
        alert.setPositiveButton(R.string.got_it, null);
        // The first test covers an empty store; the second lets the add go ahead only when no
        // element under root has that id value. Example: if the store holds a bm with id 7, adding
        // id 7 shows the already-added message and writes nothing.
        if(root.getElementsByTag("bm").size() == 0 || root.getElementsByAttributeValue("id", bookmarkId).size() == 0){
            // add
            root.prepend(bookmarkXml);
            String newXml = doc.html();
            FileUtils.writeFileText(bookmarksFile, newXml);
            alert.setMessage(ctx.getString(R.string.bookmark_just_added));
        }else{
            alert.setMessage(R.string.bookmark_already_added);
        }
        alert.show();
    }

    // Prepends a result fragment with no duplicate check and rewrites the file. The return is
    // always true, since any failure throws instead.
    public static boolean addResult(Context ctx, String resultXml){
        File resultsFile = FileUtils.createFileInFilesDir(ctx, AppConfig.resultsFile);
        String text = FileUtils.readFileText(resultsFile);
        Document doc = Jsoup.parse(text, "", Parser.xmlParser());
        Element root = doc.child(0);
        root.prepend(resultXml);
        String newXml = doc.html();
        FileUtils.writeFileText(resultsFile, newXml);
        return true;
    }

    // Returns an empty list when the file text is exactly emptyXml, otherwise every bm element
    // under the root. The elements come from a fresh parse, so editing them does not change the
    // file.
    public static List<Element> getBookmarks(Context ctx){
        String xml = FileUtils.readFileText(FileUtils.createFileInFilesDir(ctx, bookmarksFile));
        if(xml.equals(emptyXml)){
            return new ArrayList<>();
        }
        Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
        Element root = doc.child(0);
        return root.getElementsByTag("bm");
    }

    // Deletes the first element whose attribute, named by the bookmark_id string resource, equals
    // bookmarkId, then rewrites the file. Any exception, including no match, is swallowed and
    // reported as false.
    public static boolean removeBookmark(Context ctx, String bookmarkId){
        boolean success = false;
        try{
            File bookmarksFile = FileUtils.createFileInFilesDir(ctx, AppConfig.bookmarksFile);
            String xml = FileUtils.readFileText(bookmarksFile);
            Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
            Element root = doc.child(0);
            Elements allBookmarks = root.getElementsByAttributeValue(ctx.getString(R.string.bookmark_id), bookmarkId);
            Element bookmark = allBookmarks.get(0);
            bookmark.remove();
            FileUtils.writeFileText(bookmarksFile, doc.html());
            success = true;
        }catch(Exception e){}
        return success;
    }

    // Uppercases the text and returns a string of the same length built only from characters of
    // the pchar resource set; characters already in the set are kept as they are.
    public static String encodeText(String text){
        text = text.toUpperCase();
        String outstr = "";
        String chars = AppController.getInstance().getApplicationContext().getString(R.string.pchar);
        int len = chars.length();
        char chr;
        int i, x, j;
        for (i = 0; i < text.length(); i++) {
            chr = text.charAt(i);
            if(chars.contains(String.valueOf(chr))){
                outstr += chr;
            }else{
                // map characters outside the set onto it by their offset from '0'
                j = (int)chr - 48;
                // Example: with a 10-character set, a character of code 95 that is not in the set
                // gives j = 47 and x = 7, so the eighth set character is used.
                x = j % len;
                outstr += chars.charAt(x);
            }
        }
        return outstr;
    }

    // Seeds each store with emptyXml when its file has length zero, so the parsing methods always
    // find a root element. It then reloads userNames from preferences. Existing content is never
    // overwritten.
    private static void initFiles(Context ctx){
        File bookmarks = FileUtils.createFileInFilesDir(ctx, bookmarksFile);
        if(bookmarks.length() == 0){
            FileUtils.writeFileText(bookmarks, emptyXml);
        }
        File results = FileUtils.createFileInFilesDir(ctx, resultsFile);
        if(results.length() == 0){
            FileUtils.writeFileText(results, emptyXml);
        }
        loadUserNames(AppPreferences.getInstance().getUsers());
    }

    // Replaces userNames with the comma-separated items of text. An empty stored string yields one
    // empty-string entry, because splitting "" gives a single empty element.
    private static void loadUserNames(String text){
        userNames.clear();
        String[] items = text.split(",");
        for(int i=0; i<items.length; i++){
            userNames.add(items[i]);
        }
    }

    // Replaces each bracketed placeholder in b with the value at the same index in v, so the two
    // arrays must keep the same length and order. Matching ignores case, and Pattern.quote keeps
    // the brackets literal. Example: "Sit [examname] now" with examName "X" becomes "Sit X now".
    // Values are read at call time, so a template filled before loadConfig gets the defaults.
    public static String fillTemplate(String template){
        String[] b = {
                "[TermsAndConditions]",
                "[SupportEmailAddress]",
                "[SupportPhoneNumber]",
                "[SMSParserNumber]",
                "[ProductKey]",
                "[ProductName]",
                "[ProductShortName]",
                "[ProductVersion]",
                "[UnitPrice]",
                "[ExamName]",
                "[Device]",
                "[States]",
                "[BankAccount]",
                "[Office]",
                "[DownloadLink]"
        }, v = {
                Constants.termsAndConditions,
                supportEmail,
                supportPhone,
                smsParserNumber,
                productKey,
                productName,
                productShortName,
                productVersion,
                formattedPrice,
                examName,
                deviceType,
                Utils.STATES,
                bankAccount,
                office,
                downloadLink
        };
        String subject = template;
        for(int i=0; i<b.length; i++){
            Pattern pattern = Pattern.compile(Pattern.quote(b[i]), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(subject);
            subject = matcher.replaceAll(v[i]);
        }
        return subject;
    }

    // Returns the root of a fresh parse of the results file; changes to it are not saved unless
    // they are written back.
    public static Element getResultsRoot(Context ctx){
        String xml = FileUtils.readFileText(FileUtils.createFileInFilesDir(ctx, resultsFile));
        Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
        Element root = doc.child(0);
        return root;
    }

    // Returns the first result element whose date attribute equals date exactly; with no match,
    // get(0) throws.
    public static Element getResult(Context ctx, String date){
        String xml = FileUtils.readFileText(FileUtils.createFileInFilesDir(ctx, resultsFile));
        Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
        Element root = doc.child(0);
        Elements children = root.getElementsByAttributeValue("date", date);
        return children.get(0);
    }

    // Same flow as removeBookmark, but matched on the date attribute; returns false on any
    // failure, including no match.
    public static boolean removeResult(Context ctx, String date){
        boolean success = false;
        try{
            File resultsFile = FileUtils.createFileInFilesDir(ctx, AppConfig.resultsFile);
            String xml = FileUtils.readFileText(resultsFile);
            Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
            Element root = doc.child(0);
            Elements allResults = root.getElementsByAttributeValue("date", date);
            Element result = allResults.get(0);
            result.remove();
            FileUtils.writeFileText(resultsFile, doc.html());
            success = true;
        }catch(Exception e){}
        return success;
    }

    // Returns an empty list when the file is exactly emptyXml, otherwise every res element under
    // the root.
    public static List<Element> getResults(Context ctx){
        String xml = FileUtils.readFileText(FileUtils.createFileInFilesDir(ctx, resultsFile));
        if(xml.equals(emptyXml)){
            return new ArrayList<>();
        }
        Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
        Element root = doc.child(0);
        return root.getElementsByTag("res");
    }

    // Overwrites the results store with emptyXml, dropping all saved results; returns false if the
    // write throws.
    public static boolean initResults(Context ctx){
        boolean success = false;
        try{
            FileUtils.writeFileText(FileUtils.createFileInFilesDir(ctx, resultsFile), emptyXml);
            success = true;
        }catch(Exception e){}
        return success;
    }

    // Same reset as initResults, applied to the bookmarks store.
    public static boolean initBookmarks(Context ctx){
        boolean success = false;
        try{
            FileUtils.writeFileText(FileUtils.createFileInFilesDir(ctx, bookmarksFile), emptyXml);
            success = true;
        }catch(Exception e){}
        return success;
    }

    // True only when surname, other names and state are all non-null and non-empty; a value made
    // only of spaces still counts.
    public static boolean isProfileComplete(){
        AppPreferences prefs = AppPreferences.getInstance();
        String
                surname = prefs.getSurname(),
                otherNames = prefs.getOtherName(),
                state = prefs.getState();
        boolean
                surnameOk = surname != null && surname.length() != 0,
                otherNamesOk = otherNames != null && otherNames.length() != 0,
                stateOk = state != null && state.length() != 0;
        return surnameOk && otherNamesOk && stateOk;
    }

    // Strips spaces, splits on any run of characters other than digits and plus, and takes the
    // first piece. Example: "0800 111, 0800 222" becomes "0800111,0800222" and yields "0800111".
    // Text that starts with a separator yields an empty string.
    public static String getFirstSmsNumber(){
        String number = "";
        String[] parts = smsParserNumber.replace(" ", "").split("[^\\d\\+]+");
        if(parts.length > 0){
            number = parts[0];
        }
        return number;
    }

    // Same extraction as getFirstSmsNumber, applied to supportPhone.
    public static String getFirstSupportPhone(){
        String number = "";
        String[] parts = supportPhone.replace(" ", "").split("[^\\d\\+]+");
        if(parts.length > 0){
            number = parts[0];
        }
        return number;
    }

    // Resolves a named subfolder of the shared public Downloads directory, creating it and any
    // missing parents when it is absent.
    public static File getDownloadFolder(){
        String externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File downloadFolder = new File(externalStorageDirectory + "/" + downloadFolderName);
        if (! downloadFolder.exists()){
            downloadFolder.mkdirs();
        }
        return downloadFolder;
    }

    // The name carries a local-time stamp to the second: graph_ followed by 14 digits running from
    // year to second, then .png. Two calls within one second give the same name.
    public static String newGraphFileName(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentTimeStamp = sdf.format(new Date());
        return "graph_" + currentTimeStamp + ".png";
    }

    // Names are trimmed and uppercased, so " abc" and "ABC" count as one. A known name keeps its
    // position and a new one goes to the front. The list is stored comma-joined, so a name holding
    // a comma comes back as several after a reload.
    public static void addUserName(Context ctx, String text){
        text = text.trim().toUpperCase();
        if(userNames.contains(text)){
            return;
        }
        userNames.add(0, text);
        AppPreferences pref = AppPreferences.getInstance();
        pref.setUsers(CommonUtils.joinList(userNames, ","));
    }

    // Reads the preference stored by saveSetting under the same key.
    public static String getSetting(String key){
        return AppPreferences.getInstance().getString(key);
    }

    // Builds three coloured inline spans for score, time and remark and wraps them in one
    // white-text div. In the outer format string, %2$s takes the font size, while %1$s, %3$s and
    // %4$s take the score, time and remark spans, in that order on screen.
    public static String buildScoreHtml(String scorePretty, String durationPretty, String remark){
        String styleSpan = "<span style='margin:0;padding:3px 3px 3px 3px;background:";
        String scoreTag = String.format(styleSpan + "#43ac6a;'><b>Score:</b> %1$s</span>", scorePretty);
        String durationTag = String.format(styleSpan + "#ff6600;'><b>Time:</b> %1$s</span>", durationPretty);
        String remarkTag = String.format(styleSpan + "#43ac6a;'><b>Remark:</b> %1$s</span>", remark);
        int fontSize = 12;
        String html = String.format("<div style='color:#fff;font-size:%2$spx;font-weight:normal;font-family:verdana;padding:0;marging:0;'>%1$s %3$s %4$s</div>", scoreTag, fontSize, durationTag, remarkTag);
        return html;
    }

    // Shared Gson instance, used here to serialize the usage parameters and their nested values.
    public static Gson gson = new Gson();

    // Collects the product and profile fields sent with each usage report, under short keys. The
    // si, va and uc entries are themselves JSON strings nested inside this flat map.
    public static Map<String, String> buildUsageParams(){
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("pk", productKey);
        params.put("ak", prefs.getActKey());
        params.put("pn", productShortName);
        params.put("pv", productVersion);
        params.put("ai", authorId);
        // Example: empty other names and an empty surname give " ", which trims to "", so the best
        // user's name is sent instead.
        String userName = (prefs.getOtherName() + " " + prefs.getSurname()).trim();
        if(userName.length() <= 0){
            userName = prefs.getBestUser();
        }
        params.put("un", userName);
        params.put("us", prefs.getState());
        params.put("up", prefs.getMobileNumber());
        params.put("upp", "");
        params.put("bs", (prefs.getBestScore()) + "");
        params.put("bt", prefs.getBestTime() + "");
        params.put("dv", deviceType);
        Map<String, String> si = SystemInfo.collect();
        params.put("si", gson.toJson(si));
        params.put("va", gson.toJson(prefs.getStringSet("va_us")));
        Map<String, Integer> usage = collectUsageCounts();
        String usageString = new Gson().toJson(usage);
        params.put("uc", usageString);
        return params;
    }

    // Merges the counters reported by each screen into one map; when two screens use the same key,
    // the one merged later wins.
    public static Map<String, Integer> collectUsageCounts(){
        Map<String, Integer> allCounts = new HashMap();
        allCounts.putAll(AboutActivity.getUsageCounts());
        allCounts.putAll(BookmarkActivity.getUsageCounts());
        allCounts.putAll(DictionaryActivity.getUsage());
        allCounts.putAll(ExamActivity.getUsageCounts());
        allCounts.putAll(ExamResultActivity.getUsageCounts());
        allCounts.putAll(ProfileActivity.getUsageCounts());
        allCounts.putAll(ResultHistoryActivity.getUsageCounts());
        allCounts.putAll(SchoolAdviserActivity.getUsageCounts());
        allCounts.putAll(SelectExamActivity.getUsageCounts());
        allCounts.putAll(StartActivity.getUsageCounts());
        allCounts.putAll(SubjectActivity.getUsageCounts());
        allCounts.putAll(WebsiteActivity.getUsageCounts());
        allCounts.putAll(LiteratureActivity.getUsageCounts());
        allCounts.putAll(LiteratureContentActivity.getUsageCounts());
        allCounts.putAll(ChallengeActivity.getUsage());
        allCounts.putAll(ChallengeScoreboardActivity.getUsage());
        allCounts.putAll(ProActActivity.getUsageCounts());
        allCounts.putAll(VirtualAssistantActivity.getUsageCounts());
        allCounts.putAll(QuestionSearchActivity.getUsageCounts());
        allCounts.putAll(AnalysisActivity.getUsageCounts());
        allCounts.putAll(ExaminerActivity.getUsageCounts());
        allCounts.putAll(ExaminerContentActivity.getUsageCounts());
        allCounts.putAll(LeaderboardActivity.getUsageCounts());
        return allCounts;
    }

    // Sends the usage parameters, JSON-encoded under the data field of a usage payload, to the URL
    // in the mobile_query_url resource. The reply is parsed as a JSON object, and request errors
    // are ignored.
    public static void sendUsageReport(){
        UrlUtils.ResponseCallback callback = new UrlUtils.ResponseCallback(){
            @Override
            public void onSuccess(String response){
                Map<String, String> holder = new HashMap();
                holder = new Gson().fromJson(response, holder.getClass());
                // Only the JSON string "1" matches here, since Gson reads JSON numbers into this
                // map as Double. On a match, activation is cleared, a random 8-character pif
                // preference is stored, and productKey is replaced by LicenseUtils.generateKey().
                if(holder.containsKey("pif")){
                    if(holder.get("pif").equals("1")){
                        activated = false;
                        AppPreferences prefs = AppPreferences.getInstance();
                        prefs.setString("pif", Utils.randomAlphanumeric(8));
                        productKey = LicenseUtils.generateKey();
                    }
                }
                // The prcv value goes to ServerCheck; if that check reports shouldExit, the whole
                // process ends at once through System.exit.
                if(holder.containsKey("prcv")){
                    String upvString = holder.get("prcv");
                    ServerCheck check = new ServerCheck(upvString);
                    check.run();
                    if(check.shouldExit){
                        System.exit(0);
                    }
                }
            }
            @Override
            public void onError(String message){

            }
        };
        Map<String, String> usageParams = buildUsageParams();
        final Map<String, String> holder0 = new HashMap();
        Map<String, String> usageHolder = FeedbackDialogs.buildParams("usage", "data", gson.toJson(usageParams));
        String url = AppController.getInstance().getString(R.string.mobile_query_url);
        UrlUtils.ResponseCallback responseCallback = callback;
        UrlUtils.request(AppController.getInstance(), 1, url, usageHolder, responseCallback);
    }

    public static boolean isActivated(){
        return activated;
    }

    // Ignores ctx and returns the same flag as isActivated.
    public static boolean isLicensed(Context ctx){
        return activated;
    }

    // Loads the encrypted config asset once per process. configLoaded is set only at the end, so
    // any exception, which is swallowed, leaves the fields set so far in place and lets the next
    // call try again. A missing WebsitePages key or a non-integer UnitPrice throws and stops the
    // load at that point.
    public static void loadConfig(final Context c){

        if(configLoaded){
            return;
        }

        String data = FileUtils.readAssetEncoded(c, resFolder + "/" + configFile, true);

        try{

            // try to decrypt incoming data
            String decrypted = CryptoUtils.decryptWithDefaultKey(data);

            Gson gson = new Gson();
            Map<String, String> map = new HashMap();
            // Gson fills the map from the config's top-level keys; the string fields below expect
            // string JSON values.
            map = gson.fromJson(decrypted, map.getClass());

            // prefetch some values for later use
            productName = map.get("ProductName");
            productShortName = map.get("ProductShortName");
            productVersion = map.get("ProductVersion");
            authorId = map.get("AuthorID");
            supportEmail = map.get("SupportEmailAddress");
            supportPhone = map.get("SupportPhoneNumber");
            facebookPage = map.get("FacebookPage");
            String
                    primaryColor = map.get("PrimaryColor"),
                    secondaryColor = map.get("SecondaryColor"),
                    menuColor = map.get("MenuColor");
            aboutText = map.get("About");
            websitePages = map.get("WebsitePages").trim();
            smsParserNumber = map.get("SMSParserNumber");
            examName = map.get("ExamName");
            bankAccount = map.get("BankAccount");
            office = map.get("Office");
            // downloadLink is built from the running package, not read from the config.
            downloadLink = getPlayStoreUrl();

            allowPin = Boolean.valueOf(map.get("AllowPin"));
            allowBuy = Boolean.valueOf(map.get("AllowBuy"));
            allowSalesPointPay = Boolean.valueOf(map.get("AllowSalesPointPay"));
            allowCardPay = Boolean.valueOf(map.get("AllowCardPay"));
            allowBankPay = Boolean.valueOf(map.get("AllowBankPay"));

            // Rows are split on CRLF, and a row that does not split into exactly two pieces on the
            // bar is skipped. Example: the row A|B maps A to B.
            if(websitePages.length() > 0){
                String[] rows = websitePages.split(Pattern.quote("\r\n"));
                for(String row : rows){
                    String[] parts = row.split(Pattern.quote("|"));
                    if(parts.length == 2){
                        websitePageMap.put(parts[0], parts[1]);
                    }
                }
            }

            unitPrice = map.get("UnitPrice");
            questionCount = map.get("questioncount");
            String 
                objQC = map.get("objective_questioncount"),
                theoQC = map.get("theory_questioncount");

            // productId joins the short name and the version and becomes the preferences name. It
            // is set before this method's later AppPreferences calls.
            productId = productShortName + productVersion;
            AppPreferences.prefsName = productId;

            // LicenseUtils gets all of these fields before init(); its licenseKey and
            // activationCode are read only after init().
            LicenseUtils.context = c;
            LicenseUtils.productName = productName;
            LicenseUtils.productShortName = productShortName;
            LicenseUtils.productVersion = productVersion;
            LicenseUtils.authorId = authorId;
            LicenseUtils.pchars = c.getString(R.string.pchar);
            LicenseUtils.init();

            productKey = LicenseUtils.licenseKey;
            activationKey = AppPreferences.getInstance().getActKey();

            // activated is true only on an exact match; a null stored key would throw here and
            // abort the load.
            activated = activationKey.equals(LicenseUtils.activationCode);

            notActivatedPracticeText = c.getString(R.string.not_activated_practice);
            dictionaryNotActivatedText = c.getString(R.string.dictionary_not_activated);

            // fillTemplate runs after productKey and formattedPrice are set, so the three texts
            // get the loaded values rather than the defaults.
            formattedPrice = CommonUtils.formatWithCommas(Integer.valueOf(map.get("UnitPrice")));
            aboutText = fillTemplate(aboutText);
            notActivatedPracticeText = fillTemplate(notActivatedPracticeText);
            dictionaryNotActivatedText = fillTemplate(dictionaryNotActivatedText);

            initFiles(c);

            configData = map.get("data");

            holdList = new String[]{"hold"};
            // The one-element array only supplies String[] as the target type; Gson replaces it
            // with the parsed array, or with null when data is absent.
            holdList = gson.fromJson(configData, holdList.getClass());

            initFiles(c);

            // These flags default to true and reflect the assets only after a successful load.
            hasSchoolData = SchoolRepository.isDataAvailable();

            hasGeneralContent = FileUtils.assetExists("app/gcont.txt");
            hasLiterature = FileUtils.assetExists("app/lit.txt");
            hasDucFile = FileUtils.assetExists(ducFile);

            reportFolderPath = Utils.joinPath(new String[]{resFolder, reportDir});
            // Examiner reports count as present when a file with the config file's name exists
            // inside the report folder under resFolder.
            hasExaminerReports = FileUtils.assetExists(Utils.joinPath(new String[]{reportFolderPath, configFile}));

            // Example: the line "Bank Name: First Example" yields "First Example". Lines without
            // "bank name" are skipped, and matching ignores case.
            String[] banks = bankAccount.split("\r?\n");
            for(String item : banks){
                Pattern pattern = Pattern.compile("bank\\s+name:?\\s?([\\w\\s]+)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(item);
                if(matcher.find()){
                    bankNames.add(matcher.group(1));
                }
            }

            // Set last, so a failed load leaves the flag false.
            configLoaded = true;

        }catch(Exception e){
            // eat up
        }

    }

    // Asset path whose presence sets hasDucFile during loadConfig.
    public final static String ducFile = Utils.joinPath(new String[]{"app", "duc.txt"});

    public final static String vadFile = Utils.joinPath(new String[]{"app", "vad.txt"});

    public static boolean hasGeneralContent = true, hasSchoolData = true, hasLiterature = true, hasDucFile = true, hasExaminerReports = true;

    public static String appName = "QualeRa";

    // reportDir is joined under resFolder into reportFolderPath during loadConfig; before that,
    // reportFolderPath is empty.
    public static String reportFolderPath = "", reportDir = "rep";

    // Guards loadConfig, so a successful load runs only once per process.
    public static boolean configLoaded = false;

    // Filled from string resources and run through fillTemplate in loadConfig; both are empty
    // before that.
    public static String notActivatedPracticeText = ""
            , dictionaryNotActivatedText = "";
}
