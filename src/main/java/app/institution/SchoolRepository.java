/*
 * Loads every school of one institution category from an XML asset, then answers lookups by school
 * name, course name and approximate course name. The constructor picks the asset for the given
 * type and parses it. It then builds a School for each "sch" element and records the school names
 * and a de-duplicated list of all course names, which the later lookups only read. Static members
 * map category display names to types and read the subject-combination JSON from the same data
 * directory.
 */
package app.institution;

import app.text.TextUtils;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SchoolRepository {

    public ArrayList<School> schools;
    public ArrayList<String> allCourseNames, schoolNames;

    static String dataDirectory = "jamb/2016data/";

    /**
     * Degree maps to s1.xml, OND to s2.xml, NCE to s3.xml, and any other type, which is IEI, to
     * s4.xml.
     */
    public SchoolRepository(InstitutionType type) {
        String document;

        if(type.equals(InstitutionType.Degree))
            document = dataDirectory + "s1.xml";
        else if(type.equals(InstitutionType.OND))
            document = dataDirectory + "s2.xml";
        else if(type.equals(InstitutionType.NCE))
            document = dataDirectory + "s3.xml";
        else //InstitutionType.IEI
            document = dataDirectory + "s4.xml";


        document = FileUtils.readAssetEncoded(AppController.getInstance().getApplicationContext(), document, false);
        Document doc = Utils.parseXml(document);

        Element el = doc.getDocumentElement();

        schools = new ArrayList<>();
        schoolNames = new ArrayList<>();
        allCourseNames = new ArrayList<>();

        NodeList schoolElements = el.getElementsByTagName("sch");
        for(int i = 0; i < schoolElements.getLength(); i++){
            Element schoolElement = (Element) schoolElements.item(i);
            School school = new School(schoolElement);
            schools.add(school);


            schoolNames.add(school.name);
            allCourseNames.addAll(school.getCourseNames());
        }


        // The LinkedHashSet drops names that repeat exactly, case included, and keeps first-seen
        // order, so a course offered by many schools appears once.
        allCourseNames = CommonUtils.setToList(new LinkedHashSet<>(allCourseNames));

    }

    public static LinkedHashMap<String, ArrayList<String>>  loadSubjectCombinations() {

        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();
        String combinations = FileUtils.readAssetText(AppController.getInstance().getApplicationContext(), dataDirectory + "s.txt");
        // Gson is given only the raw LinkedHashMap class, so the declared generic types are not
        // checked and the cast below is unchecked.
        Object object = AppConfig.gson.fromJson(combinations, map.getClass());
        return ((LinkedHashMap<String, ArrayList<String>>)object);
    }

    public enum InstitutionType{
        Degree, OND, NCE, IEI
    }

    /**
     * Parallel to categoryTypes: typeFor finds a name's index here and returns the type at the
     * same index, so both arrays must keep the same order and length.
     */
    public static String[] categoryNames = new String[]{"Universities", "Polytechnics", "Colleges of Education", "Innovation and Entrepreneurship Institutions",};
    public static InstitutionType[] categoryTypes = new InstitutionType[]{InstitutionType.Degree, InstitutionType.OND, InstitutionType.NCE, InstitutionType.IEI};

    /**
     * Only s1.xml is checked; the constructor's other three files are not.
     */
    public static boolean isDataAvailable(){
        return FileUtils.assetExists(dataDirectory + "s1.xml");
    }

    public static InstitutionType typeFor(String categoryName){
        int index = Utils.indexOf(categoryNames, categoryName);
        return categoryTypes[index];
    }


    // fuzzy match against known course names by edit distance
    public String resolveCourseName(String name){

        if(isKnownCourse(name))
            return name;

        // \W+ strips every non-word character, so "Computer-Science" and "computer science" both
        // normalize to "computerscience".
        Pattern p = Pattern.compile("\\W+");

        String wanted = p.matcher(name.toLowerCase()).replaceAll("");

        int bestDistance = 100; String bestMatch = "", bestCompared = "";
        for(String s : allCourseNames) {

            String compare = p.matcher(s.toLowerCase()).replaceAll("");

            if(compare.equals(wanted))
                return s;

            int dist = TextUtils.editDistance(wanted, compare);
            // Strict less-than keeps the earliest candidate among equal distances. The starting
            // value of 100 means only distances under 100 are considered.
            if(dist < bestDistance){
                bestDistance = dist;
                bestMatch = s;
                bestCompared = compare;
            }
        }
        // A match is accepted only if its distance is below half the candidate's normalized
        // length, using integer division. For example, "physics" has 7 characters and 7/2 = 3, so
        // distances up to 2 pass. With no course names, bestCompared stays empty and the input is
        // returned unchanged.
        if(bestDistance < bestCompared.length()/2) //at least half way
            return bestMatch;

        return name;
    }


    public boolean isKnownCourse(String name){
        name = name.toLowerCase();
        for (String course: allCourseNames) {
            if(course.toLowerCase().equals(name))
                return true;
        }
        return false;
    }



    /**
     * Matches the full name or the abbreviation, ignoring case; the first school in file order
     * wins.
     */
    public School findSchool(String name){
        name = name.toLowerCase();
        for (School school: schools) {
            if(school.name.toLowerCase().equals(name) || school.abbreviation.toLowerCase().equals(name))
                return school;
        }
        return null;
    }

    /**
     * Returns the course from the first school, in file order, that offers it. That school's
     * course list is scanned twice, once by hasCourse and again by findCourse.
     */
    public Course findCourse(String name){
        for (School school: schools) {
            if(school.hasCourse(name))
                return school.findCourse(name);
        }
        return null;
    }

    /**
     * Collects the matching course from each school in school order, skipping schools that lack
     * it.
     */
    public ArrayList<Course> findCourses(String name, boolean sortCutOffScore){
        ArrayList<Course> courses = new ArrayList<>();

        for (School school: schools) {
            Course course = school.findCourse(name);
           if(course != null)
                courses.add(course);
        }


        if(sortCutOffScore){
            Collections.sort(courses, new Comparator<Course>() {
                @Override
                public int compare(Course lhs, Course rhs) {
                    // This sorts by cutoff, highest first: compare with lhs 200 and rhs 180 gives
                    // 180 - 200 = -20, so 200 comes first.
                    return rhs.cutoffScore - lhs.cutoffScore;
                }
            });
        }

        return courses;
    }


    public ArrayList<School> findSchoolsOffering(String name){
        ArrayList<School> offering = new ArrayList<>();
        for (School school: schools) {
            if(school.hasCourse(name))
                offering.add(school);
        }
        return offering;
    }
}
