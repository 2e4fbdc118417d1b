package quiz.model;

import com.gallatec.qualera.AppController;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class Subject {
	public String name;
	public String[] subsetNames;
	public int[] questionCounts = new int[]{10, 20, 30, 40, 50};
	public String folder;
	public boolean compulsory = false, objective;

	public String defaultSubset = "";
	public int defaultCount = 0;
	public int defaultSubsetIndex = 0, defaultCountIndex = 0;
	
	public boolean compulsoryMode = false;
	private List<String> topicList = new ArrayList<String>();
	
	public String folderPath = "";
	
	public SubjectSet course;
	private String mergeKey = "";
	
	private String selectedSubset;
	private int selectedCount;
	
	public Subject(Element node, SubjectSet course){
		this.course = course;
		// course.parent must be set, since the decryption key is taken from it.
		mergeKey = course.parent.mergeKey;
		
		name = Utils.getElementText(node, "name").trim();
		// Entries are split on commas but not trimmed individually, so "A, B" yields " B".
		subsetNames = Utils.getElementText(node, "subset").trim().split(",");
		
		String noque = "" + Utils.getElementText(node, "noque").trim();
		String[] ss = noque.split(",");
		questionCounts = CommonUtils.stringsToInts(ss);
		
		// Boolean.valueOf is true only for "true" in any case. The tag name is read as spelled.
		compulsory = Boolean.valueOf(Utils.getElementText(node, "compulsary").trim());
		
		folder = Utils.getElementText(node, "folder").trim();
		// Default indices come from the attributes of the "default" child
		defaultSubsetIndex = Integer.valueOf(Utils.getChildAttribute(node, "default", "ds").trim());
		defaultCountIndex = Integer.valueOf(Utils.getChildAttribute(node, "default", "dq").trim());
		
		// ds and dq index the subset and count lists; out-of-range values throw. For example,
		// subset "A,B,RANDOM" with ds 2 gives "RANDOM".
		defaultSubset = subsetNames[defaultSubsetIndex];
		defaultCount = questionCounts[defaultCountIndex];
		
		String id = Utils.getElementText(node, "id").trim(),
				revision = Utils.getElementText(node, "revision").trim();
		compulsoryMode = compulsory;
		
		String topic = Utils.getElementText(node, "topics").trim();
		String[] topics = topic.length() > 0 ? topic.split(",") : null;
		if (topics != null) topicList.addAll(Arrays.asList(topics));
		boolean allQuiz = node.getElementsByTagName("quiz").getLength() > 0 ? 
				Boolean.valueOf(Utils.getElementText(node, "quiz")) : false;
	
		// folderPath is the base for the .tdx files and the images folder of this subject.
		folderPath = Utils.joinPath(course.basePath, folder);
	}
	
	@SuppressWarnings("unused")
	private String readXml(final String path){
		String decoded = null,
			fileData = null;
		try {
			fileData = FileUtils.readAssetEncoded(AppController.getInstance()
					.getApplicationContext(), path, true);
			decoded = CryptoUtils.decryptWithKey(fileData, mergeKey);
		} catch (Exception e) {
			// Unreadable files give null
		}
		return decoded;
	}

	public int setSelectedCount(int count){
		selectedCount = count;
		return selectedCount;
	}
	
	public int getCount(){
		// A count of 0 means nothing was selected and falls back to the default.
		return selectedCount != 0 ? selectedCount : defaultCount;
	}
	
	public String getSelectedSubset(){
		// A null or empty selection falls back to the default subset.
		return selectedSubset != null && selectedSubset.length() != 0 ? selectedSubset : defaultSubset;
	}
	
	public String setSelectedSubset(String set){
		selectedSubset = set;
		return selectedSubset;
	}
	
	public List<String> getTopics(){
		return topicList;
	}
	
	private String buildPath(final String pathExt){	
		return Utils.joinPath(folderPath, pathExt + ".tdx");
	}
	
	public boolean isObjectiveCourse(){
		return course.isObjective();
	}
	
	public Element loadQuestionXml(String path){
		// path is a subset name; buildPath adds the folder and the .tdx extension.
		return Utils.parseXml(readXml(buildPath(path))).getDocumentElement();
	}
	
	/**
	 * Provides the path to the images folder of this subject.
	 */
	public String getImagesPath(){
		return Utils.joinPath(folderPath, "imgs");
	}
	
	/**
	 * Returns whether the selected subset is RANDOM.
	 */
	public boolean isRandom(){
		return getSelectedSubset().equals("RANDOM");
	}
	
	/**
	 * Loads and return the xml element containing questions data for this subject; for the RANDOM
	 * and ALL subsets the questions of every subset are joined.
	 */
	public Element loadElement(){
		String xml = "";
		
		// For RANDOM and ALL, each subset file loses its first 5 and last 11 characters and the
		// remaining bodies are wrapped in one xml element. Every file must be readable and at
		// least 16 characters long; the RANDOM and ALL entries themselves have no file.
		if("RANDOM".equals(getSelectedSubset()) || "ALL".equals(getSelectedSubset())){
			String subsetXml;
			for(String subsetName : this.subsetNames){
				if("RANDOM".equals(subsetName) || "ALL".equals(subsetName)) continue;
				subsetXml = readXml(buildPath(subsetName));
				
				xml += subsetXml.substring("<xml>".length(), 
						subsetXml.length() - 11);
			}
			xml = "<xml>" + xml + "</xml>";
			
		} else {
			xml = readSelectedXml();
		}
		Element node = Utils.parseXml(xml).getDocumentElement();
		return node;
	}

	/**
	 * Reads the XML of the selected subset.
	 */
	public String readSelectedXml(){
		return readXml(buildPath(getSelectedSubset()));
	}
	
}
