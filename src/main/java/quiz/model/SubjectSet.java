/*
 * Parses a subject-set XML into Subject objects kept in an array parallel to their names, resolves
 * subjects by name and builds mock exam sessions. buildPaper groups requested question ids per
 * subject by subset, loads each subset's question XML once through the subject, puts matching
 * elements back in the caller's order, renumbers their groups with countGroups and hands papers,
 * per-subject counts and image folders to an ObjectiveExam wrapped in an ExamSession.
 */
package quiz.model;

import app.exam.steps.ExamSession;
import app.steps.ObjectiveExam;
import app.exam.steps.ExamSettings;

import com.qualera.gen.AppConfig;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubjectSet {
	public int subjectCount;
	public Subject[] subjects;
	public String[] subjectNames;

	public QuizContent parent = null;
	String folderName;
	private boolean objective;
	/**
	 * pathRoot joined with the XML's "foldername"; each Subject joins its own folder onto it.
	 */
	public String basePath = "";
    
    public SubjectSet(String xml, String pathRoot, QuizContent content, 
    		boolean objective, String mergeKey){
    	parent = content;
    	this.objective = objective;
    	    	
    	Document doc = Utils.parseXml(xml);
    	// subjectcount sizes both arrays, so it must be at least the number of subject elements;
    	// fewer elements leave trailing null entries.
    	subjectCount = Integer.valueOf(Utils.getAttribute(doc.getDocumentElement(), "subjectcount"));
    	String name = Utils.getAttribute(doc.getDocumentElement(), "tabname");
    	folderName = Utils.getAttribute(doc.getDocumentElement(), "foldername");
    	
    	basePath = Utils.joinPath(pathRoot,
    			folderName);
    	
    	subjects = new Subject[subjectCount];
    	subjectNames = new String[subjectCount];
    	
    	NodeList subjectList = doc.getDocumentElement()
    			.getElementsByTagName("subject");
    	Subject subject;
    	for(int i = 0; i < subjectList.getLength(); i++){
    		subject = new Subject((Element) subjectList.item(i), this);
    		subjects[i] = subject;
    		// A folder named "obj" marks every subject objective, whatever flag the set was given.
    		if(folderName.equals("obj"))
    			subjects[i].objective = true;
    		subjectNames[i] = subject.name;
    	}
    }

	
	/**
	 * Every name must match a subject, since a -1 index would throw here; paths come back in the
	 * given order.
	 */
	public String[] getImagePaths(final String[] subjectNames){
		List<String> list = new ArrayList<String>();
		Subject subject;
		int index;
		for(String item : subjectNames){
			index = indexOfSubject(item);
			subject = subjects[index];
			list.add(subject.getImagesPath());
		}
		
		return list.toArray(new String[list.size()]);
	}
	
	public Subject getSubject(String name){
		int index = indexOfSubject(name);
		if(index < 0){
			return null;
		}
		return subjects[index];
	}
	
	public Element getQuestionXml(String sbjName, String subsetName){
		// Uses Utils.indexOf on the names rather than the case-insensitive indexOfSubject.
		int index = Utils.indexOf(subjectNames, sbjName);
		Subject subject = subjects[index];
		
		return subject.loadQuestionXml(subsetName);
	}
	
	/**
	 * Compares lower-cased names, trimming only the query; Subject already trims the stored names.
	 */
	public int indexOfSubject(String name){
		name = name.toLowerCase().trim();
		for(int i = 0; i < subjectNames.length; i++){
			if(subjectNames[i].toLowerCase().equals(name)){
				return i;
			}
		}
		
		return -1;
	}
	
	public boolean hasSubject(String name){
		return indexOfSubject(name) >= 0;
	}
	
	public boolean isObjective(){
		return objective;
	}
	
	/**
	 * Renumbers each element's "grp" in place from 1, opening a new group whenever the original
	 * grp or the id's subset part differs from the previous element, and returns the last number.
	 * Example: (grp, subset) pairs (1,A), (1,A), (2,A), (1,B) become 1, 1, 2, 3 and give 3; an
	 * empty array gives 1.
	 */
	private int countGroups(Element[] ques){
		String id = "", set;
		int group = 1, value, oldValue = 0;
		int index = 0;
		
		for(Element elem : ques){
			value = Integer.valueOf(Utils.getAttribute(elem, "grp").trim());
			// Each id must contain a backslash, since its second part names the subset.
			set = Utils.getAttribute(elem, "id").split(Pattern.quote("\\"))[1];
			
			if(index != 0) // Not the seed!
				if(value != oldValue || !set.equals(id)){
					group++;
				}
			id = set;
			elem.setAttribute("grp", group + "");
			
			oldValue = value;
			index++;
		}
		
		return group;
	}
	
	/**
	 * Builds a mock test paper from the given question ids.
	 * 
	 * @param data the question ids per subject name, each id holding its subset name as the
	 * second backslash-separated part
	 * @param title the title passed to the paper
	 * @param duration the duration passed to the paper
	 * @param callback the callback set on the paper
	 * @return the built paper
	 */
	public ExamSession buildPaper(Map<String, List<String>> data, String title, int duration,
			ExamSession.Callback callback){
		// One paper is built per subject key, in the map's iteration order; que and topics are
		// filled in the same order.
		Element[] papers = new Element[data.size()];
		Element paper;
		Integer[] que = new Integer[data.size()];
		
		List<String> topics = new ArrayList<String>();
		String subsetName, id;
		Element subsetXml;
		List<String> ids;
		
		Map<String, List<String>> subsetMap;
		
		List<String> questionIds;
		
		int index = 0;
		for(String subjectName : data.keySet()){
			// Keeps subsets in the order their first id appears, so each subset file is read once
			// per subject.
			subsetMap = new LinkedHashMap<String, List<String>>();
			questionIds = data.get(subjectName);
			que[index] = questionIds.size();

			// One null topic per subject keeps topics aligned with papers and que.
			topics.add(null);
			paper = Utils.createElement("xml", "");
			
			Utils.addTextChild(paper, "subject", subjectName);
			Utils.addTextChild(paper, "season", "rndc");
			Utils.addTextChild(paper, "totalque", String.valueOf(questionIds.size()));
			
			for(String questionId : questionIds){
				to:{
					subsetName = questionId.split(Pattern.quote("\\"))[1];
					if(!subsetMap.containsKey(subsetName)){
						subsetMap.put(subsetName, new ArrayList<String>());
					}
					subsetMap.get(subsetName).add(questionId);
				}
			}
			
			List<Element> list = new ArrayList<Element>();
			
			Element[] ques = new Element[questionIds.size()];
			
			
			for(String sub : subsetMap.keySet()){
				ids = subsetMap.get(sub);
				list.clear();
				
				subsetXml = getQuestionXml(subjectName, sub);
				                                      
				list = Utils.filterByAttributeIn(subsetXml.getElementsByTagName("queset"), "id", ids);
				
				for(Element element : list){
					to:{
						id = Utils.getAttribute(element, "id").trim();
						// Slots follow the id's position in questionIds, so the paper keeps the
						// caller's order. Example: ids [a\A\3, a\B\1, a\A\1] read subset A first,
						// filling slots 0 and 2, then B fills slot 1.
						ques[questionIds.indexOf(id)] = element;
					}
				}
			}

			// countGroups runs before appending, so the appended elements already carry renumbered
			// grp values.
			Utils.addTextChild(paper, "totalgrp", String.valueOf(countGroups(ques)));
			
			Utils.appendAll(paper, ques);
			papers[index] = paper;
			index++;
		}
		
		// The key set iterates as in the loop above, so image paths line up with papers.
		String[] paths = getImagePaths(data.keySet().toArray(new String[data.size()]));

		ObjectiveExam objectiveExam = new ObjectiveExam(papers,
				que, paths, true, true, ExamSettings.ExamMode.Mock, topics, null);
		objectiveExam.activated = AppConfig.isActivated();
    	objectiveExam.count = 5;

		ExamSession session = new ExamSession(title, duration, objectiveExam, null,
				ExamSettings.ExamMode.Mock);
		
		session.callback = callback;
		
		return session;
	}

}
