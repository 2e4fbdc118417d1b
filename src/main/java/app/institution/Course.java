/*
 * Holds one course offered by a school, built from a DOM element whose attributes and child texts
 * give its name, cutoff score, four applicant counts and requirement texts. Each instance keeps a
 * reference to its owning School, whose fields supply the school details in the renderings. The
 * course is shown three ways: a pie chart of the four choice counts, a plain-text requirement
 * message, and an HTML page shown in a WebView. The text and HTML renderings both check
 * AppConfig.isActivated() and, when it is false, show a fixed notice instead of the requirements.
 */
package app.institution;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.steps.ChartBuilder;

import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class Course {
    public School school;
    public String name = "";

    public int cutoffScore = 0;

    /**
     * Applicant counts from attributes "c1" to "c4", in choice order; they become the four chart
     * slices and the four summary lines.
     */
    public int firstChoice;
    public int secondChoice;
    public int thirdChoice;
    public int fourthChoice;


    public String utmeSubjects = "";
    public String oLevelRequirement = "";
    public String utmeSpecialConsideration = "";
    public String directEntryRequirement = "";
    public String directEntrySpecialConsideration = "";


    /**
     * Integer.valueOf throws NumberFormatException when any of "t" or "c1" to "c4" is absent or
     * not a whole number, because DOM getAttribute returns an empty string for a missing
     * attribute. Every course element therefore needs all five as integers.
     */
    public Course(Element el, School school) {
        this.school = school;
        this.name = el.getAttribute("n");
        this.cutoffScore = Integer.valueOf(el.getAttribute("t"));
        firstChoice = Integer.valueOf(el.getAttribute("c1"));
        secondChoice = Integer.valueOf(el.getAttribute("c2"));
        thirdChoice = Integer.valueOf(el.getAttribute("c3"));
        fourthChoice = Integer.valueOf(el.getAttribute("c4"));

        directEntryRequirement = Utils.getElementText(el, "dr").trim();
        oLevelRequirement = Utils.getElementText(el, "ur").trim();
        // Every UTME subject list starts with English Language, so this field is never empty even
        // when "us" is blank.
        utmeSubjects = "English Language, " + Utils.getElementText(el, "us").trim();

        directEntrySpecialConsideration = Utils.getElementText(el, "dc").trim();
        utmeSpecialConsideration = Utils.getElementText(el, "uc").trim();
    }



    /**
     * The chart gets a fixed height of 500 pixels inside a full-width layout that wraps its
     * content. Values and legend labels are built in the same 1st-to-4th order, so each label
     * matches its slice.
     */
    public View buildChoiceView(Context context){
        ChartBuilder chartBuilder = new ChartBuilder(context);
        View chart = chartBuilder.buildPieChartWithLegend(new Double[]{(double)firstChoice, (double)secondChoice, (double)thirdChoice, (double) fourthChoice}, new String[]{"1st Choice - " + CommonUtils.formatWithCommas(firstChoice), "2nd Choice - " + CommonUtils.formatWithCommas(secondChoice), "3rd Choice - " + CommonUtils.formatWithCommas(thirdChoice), "4th Choice - " + CommonUtils.formatWithCommas(fourthChoice)}, " ");

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        return layout;

    }

    public String getRequirements(){
        return buildRequirementText(true, true);
    }


    /**
     * With counts 10, 20, 30 and 40, the result is the applicants label followed by the lines "1st
     * Choice: 10" through "4th Choice: 40"; %s prints the ints as plain decimals.
     */
    public String getSummary(){
        return String.format("%s \n1st Choice: %s\n2nd Choice: %s\n3rd Choice: %s\n4th Choice: %s", getApplicantsLabel(), firstChoice, secondChoice, thirdChoice, fourthChoice);
    }


    /**
     * Sections are appended in a fixed order: heading, UTME subjects, O-level, optional UTME
     * special consideration, direct entry, optional direct-entry special consideration, optional
     * catchment area, optional school info, then the optional advert.
     */
    public String buildRequirementText(boolean withSchoolData, boolean includeAdvert){
        String message;
        // When the app is not activated, both flags are ignored and only this notice is returned.
        if(!AppConfig.isActivated()){
            message = "You need to activate this app to view requirement.";
            return message;
        }

        message = String.format("Below are the requirements to study %s", this.name);

        if(withSchoolData)
            message += " in the " + this.school.name;

        message += "\n\n";



        message += "UTME Subjects:\n" + this.utmeSubjects;
        message += "\n\nO-Level Requirement:\n" + this.oLevelRequirement;


        // Special considerations are stored as one string with "|" between items. Each "|" becomes
        // a line break, so "A|B" prints A and B on separate lines, and an empty string leaves the
        // whole section out.
        if(utmeSpecialConsideration.length() > 0){
            message += "\n\nUTME Special Consideration:\n" + utmeSpecialConsideration.replace("|", "\n");
        }

        message += "\n\nDirect Entry Requirement:\n" + directEntryRequirement;

        if(directEntrySpecialConsideration.length() > 0){
            message += "\n\nDirect Entry Special Consideration:\n" + directEntrySpecialConsideration.replace("|", "\n");
        }


        // The catchment area is printed whenever the school has one, even when withSchoolData is
        // false.
        if(school.catchmentArea.length() > 0)
            message += "\n\nCatchment Area:\n" + this.school.catchmentArea;

        // State, website, email and phone are skipped when empty, but the abbreviation and owner
        // lines are always printed.
        if(withSchoolData){
            message += "\n\nSchool Info:";

            message += "\nAbbreviation: " + school.abbreviation;
            message += "\nOwned By: " + school.ownedBy;

            if(school.state.length() > 0)
                message += "\nState: " + school.state;

            if(school.website.length() > 0)
                message += "\nWebsite: " + school.website;

            if(school.email.length() > 0)
                message += "\nEmail Address: " + school.email;

            if(school.phone.length() > 0)
                message += "\nPhone Number: " + school.phone;

        }


        if(includeAdvert)
            message += AppConfig.fillTemplate("\n____________\nGenerated By [ProductName] App\n[DownLoadLink]");

        return message;
    }


    /**
     * The WebView fills a full-size layout with a minimum height of 900 pixels. Its HTML comes
     * from getHtmlPage, so the activation check applies here too.
     */
    public View buildHtmlView(Context context){

        WebView webView = new WebView(context);
        Utils.loadHtml(webView, getHtmlPage());

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setMinimumHeight(900);
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }


    public String getRequirementTitle(){
        return String.format("Below are the requirements to study %s", this.name) + " in " + school.name;
    }

    public String getApplicantsLabel(){
        return String.format("Number of %s applicant to the %s", this.name, this.school.name);
    }


    /**
     * Sections here are kept only when their text has at least two characters, unlike the text
     * version, so a one-character value is hidden.
     */
    public String getHtmlPage(){

        String ownedBy = this.school.ownedBy;
        String emailAddress = this.school.email;
        String phoneNumber = this.school.phone;
        String state = this.school.state;
        String website = this.school.website;
        String abbreviation = this.school.abbreviation.toUpperCase();




        // Pattern.quote is needed because a bare "|" is regex alternation, and split would then
        // break the string between every character. Every piece, blank ones included, becomes a
        // list item, so an empty field gives one empty item; its section is dropped below.
        String[] dEntries = directEntrySpecialConsideration.split(Pattern.quote("|"));
        String dEntryList = "";
        for (String entry : dEntries) {
            dEntryList += String.format("<li>%s</li>", entry);
        }
        dEntryList = String.format("<ul %s >%s</ul>", " style='margin-left:16px;padding:0;' ", dEntryList);

        // Blank or whitespace-only pieces are skipped here, so "A||B" gives two items.
        String[] utmeEntries = utmeSpecialConsideration.split(Pattern.quote("|"));
        String utmeList = "";
        for (String entry : utmeEntries) {
            if(entry.trim().length() == 0)
                continue;
            utmeList += String.format("<li>%s</li>", entry);
        }
        utmeList = String.format("<ul %s >%s</ul>", " style='margin-left:16px;padding:0;' ", utmeList);




        String content = "";
        String title = String.format("<h2 style='text-align:center' >%s</h2><h3 style='text-align:center' >%s</h3>", name, this.school.name);

        content += title + "<hr>";


        String abbr = String.format("<p><span %s >Abbreviation: %s</span></p>", " style='position:relative;top:-5px;left:2px;' ", this.school.abbreviation);

        // The icon lines share one template: %1$s is the image path, %2$s the width and height,
        // %3$s the text and %4$s the span style.
        String owned = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s institution</span></p>", Utils.joinPath(new String[]{"app", "building.png"}), "20px", ownedBy, " style='position:relative;top:-5px;left:2px;' ");

        String stateLine = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s state</span></p>", Utils.joinPath(new String[]{"app", "place.png"}), "20px", state, " style='position:relative;top:-5px;left:2px;' ");

        String email = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>", Utils.joinPath(new String[]{"app", "email.png"}), "20px", emailAddress, " style='position:relative;top:-5px;left:2px;' ");

        String phone = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>", Utils.joinPath(new String[]{"app", "phone.png"}), "20px", phoneNumber, " style='position:relative;top:-5px;left:2px;' ");

        String web = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>", Utils.joinPath(new String[]{"app", "web.png"}), "20px", website, " style='position:relative;top:-5px;left:2px;' ");

        String schoolInfo = "";

        schoolInfo += abbr;

        if(ownedBy.length() > 1){
            schoolInfo += owned;
        }

        if(state.length() > 1){
            schoolInfo += stateLine;
        }

        if(emailAddress.length() > 1){
            schoolInfo += email;
        }

        if(website.length() > 1){
            schoolInfo += web;
        }

        if(phoneNumber.length() > 1){
            schoolInfo += phone;
        }


        String schoolDiv = String.format("<div><h3 %s >School Info</h3>%s</div>", " style='width:100%;color:#616161' ", schoolInfo);


        String uSubDiv = String.format("<div><h3 %s >UTME Subject Combination</h3>%s</div>", " style='width:100%;color:#616161' ", utmeSubjects);
        String oReqDiv = String.format("<div><h3 %s >UTME O-Level Requirement</h3>%s</div>", " style='width:100%;color:#616161' ", oLevelRequirement);
        String sReqDiv = String.format("<div><h3 %s >%s Special Requirement For UTME Candidates</h3>%s</div>", " style='width:100%;color:#616161' ", abbreviation, utmeList);
        String dReqDiv = String.format("<div><h3 %s >Direct Entry Requirement</h3>%s</div>", " style='width:100%;color:#616161' ", directEntryRequirement);
        String eReqDiv = String.format("<div><h3 %s >%s Special Requirement For Direct Entry Candidates</h3>%s</div>", " style='width:100%;color:#616161' ", abbreviation, dEntryList);
        String catchDiv = String.format("<div><h3 %s >Catchment Area</h3>%s</div>", " style='width:100%;color:#616161' ", this.school.catchmentArea);


        // The constructor always prefixes "English Language, ", so this check always passes.
        if(utmeSubjects.length() > 1)
            content += uSubDiv;

        if(oLevelRequirement.length() > 1)
            content += oReqDiv;


        if(utmeSpecialConsideration.length() > 1)
            content += sReqDiv;


        if(directEntryRequirement.length() > 1)
            content += dReqDiv;

        if(directEntrySpecialConsideration.length() > 1)
            content += eReqDiv;

        if(this.school.catchmentArea.length() > 1)
            content += catchDiv;


        // schoolInfo always holds the abbreviation line, so this check always passes.
        if(schoolInfo.length() > 1)
            content += schoolDiv;


        // The activation check runs after the content is built. When the app is not activated,
        // that content is discarded and the notice is wrapped in the same page shell.
        String message;
        if(!AppConfig.isActivated()){
            message = "You need to activate this app to view requirement.";
        }else
            message = content;

        message = String.format("<html><body style='font-family:verdana;font-size:14;margin:2px;padding:20px;'><div style='margin:0;padding:0;'>%s</div></body></html>", message);

        return message;
    }



}
