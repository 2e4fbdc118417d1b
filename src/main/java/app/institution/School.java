/*
 * Holds one school's details and courses, read from a DOM element: attributes fill the string
 * fields, and every descendant "cs" element becomes a Course that keeps a reference back to this
 * school. Lookups by course name ignore case and return the first match in document order.
 */
package app.institution;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class School {
    public ArrayList<Course> courses;

    public String name = "";
    public String abbreviation = "";
    public String email = "";
    public String phone = "";
    public String state = "";
    public String website = "";
    public String ownedBy = "";
    public String catchmentArea = "";


    public School(Element el) {
        this.name = el.getAttribute("n");
        this.ownedBy = el.getAttribute("own");
        this.email = el.getAttribute("em");
        this.phone = el.getAttribute("pn");
        this.state = el.getAttribute("st");
        this.website = el.getAttribute("ws");
        this.abbreviation = el.getAttribute("ab").toUpperCase();

        this.catchmentArea = el.getAttribute("ca");

        courses  = new ArrayList<>();
        NodeList courseElements = el.getElementsByTagName("cs");
        for(int i = 0; i < courseElements.getLength(); i++){
            Element courseElement = (Element)courseElements.item(i);
            courses.add(new Course(courseElement, this));
        }
    }


    /**
     * A null name throws NullPointerException at toLowerCase; when no course name matches, the
     * result is null.
     */
    public Course findCourse(String name){
        name = name.toLowerCase();
        for (Course course: courses) {
            if(course.name.toLowerCase().equals(name))
                return course;
        }
        return null;
    }


    public boolean hasCourse(String name){
        name = name.toLowerCase();
        for (Course course: courses) {
            if(course.name.toLowerCase().equals(name))
                return true;
        }
        return false;
    }

    public ArrayList<String> getCourseNames(){
        ArrayList<String> courseNames = new ArrayList<>();
        for (Course course: courses) {
            courseNames.add(course.name);
        }
        return courseNames;
    }

    /**
     * This comparison is exact and case-sensitive, so "Federal" does not match; ownedBy is not
     * upper-cased like the abbreviation.
     */
    public boolean isFederal(){
        return ownedBy.equals("FEDERAL");
    }

    public boolean isState(){
        return ownedBy.equals("STATE");
    }

}
