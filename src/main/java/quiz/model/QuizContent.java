/*
 * Describes one quiz product from its catalog JSON: it locates the product folder, derives a key
 * from "mergeinfo", decrypts the product settings file with it and reads the name and exam
 * defaults. The settings' "objective" and "theory" XML texts each become a SubjectSet sharing
 * basePath and the key, and Subject later reads that key through its set's parent to decrypt
 * question files.
 */
package quiz.model;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuizContent {
	public String iconPath = "";
	public String name = "";
    static {
    	String[] examModes = new String[]{"Practice", "Study", "Mock"};
    }
    
    public String basePath;
	public SubjectSet objectiveSet = null, theorySet = null;
	/**
	 * The first 8 characters of the scrambled hash of "mergeinfo", so that hash must be at least 8
	 * characters long.
	 */
	public String mergeKey;
    
    private String objectiveXml, theoryXml;
	
	public boolean defaultShuffleQuestion, defaultShuffleOption;
	public String defaultExamMode, defaultExamTime;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public QuizContent(String config, String resFolder){
    	final Context context = AppController.getInstance().getApplicationContext();
    	String decoded = "";
    	// The catalog entry must hold the three question counts and "path"; Integer.valueOf throws
    	// on a missing or non-numeric count.
    	Map<String, String> data = (Map<String, String>) AppConfig.gson.fromJson(config, LinkedHashMap.class);
		
		// Obtain the icon of the product!
		if(data.containsKey("icon") && !"".equals(data.get("icon"))){
			// Built only when "icon" is present and non-empty, under the misc folder of the
			// resource root; otherwise iconPath stays empty.
			iconPath = Utils.joinPath(resFolder,
					AppConfig.miscFolder,
					data.get("icon"));
			FileUtils.readAssetBitmap(context, iconPath);
		}

		// Keep record of the total questions!
		int questionCount = Integer.valueOf(data.get("questioncount")),
			objectiveQuestionCount = Integer.valueOf(data.get("objective_questioncount")),
			theoryQuestionCount = Integer.valueOf(data.get("theory_questioncount"));
		
		// Instruct relative path of the config and content
        basePath = Utils.joinPath(resFolder, data.get("path").replace("\\", "/")); // Forward slashes
        // The settings file sits directly in basePath, whose "path" part had its backslashes
        // turned into forward slashes.
        final String configPath = Utils.joinPath(basePath, AppConfig.settingsFile);
        
        // Prepare the secret key used for decrypt content/map
        mergeKey = CryptoUtils.scrambleAndHash(data.get("mergeinfo")).substring(0, 8);

		String rawData = FileUtils.readAssetEncoded(context, configPath, true);
		
		try {
			// Any exception during decryption leaves the settings text empty.
			decoded	= CryptoUtils.decryptWithKey(rawData, mergeKey);
		} catch (Exception e) {
			decoded = "";
		}
		
		// Parse the decrypted settings
		data = (Map<String, String>) AppConfig.gson.fromJson(decoded, data.getClass());
		String contentName = data.get("contentname"),
				contentVersion = data.get("contentversion"),
				contentId = data.get("contentid"),
				companyName = data.get("companyname"),
				authorId = data.get("authorid"),
				revisionId = data.get("revision"),
				seasonName = "";
		name = contentName;
		
		// Determine whether some configs are reconfigurable in runtime!
    	boolean enableExamMode = Boolean.valueOf(data.get("enableexammode")),
    			enableExamTime = Boolean.valueOf(data.get("enableexamtime")),
    			enableShuffleQuestion = Boolean.valueOf(data.get("enableshufflequestion")),
    			enableShuffleOption = Boolean.valueOf(data.get("enableshuffleoption"));
    	
    	defaultExamMode = data.get("defaultexammode");
    	defaultExamTime = data.get("defaultexamtime");
    	// Boolean.valueOf gives true only for "true" in any case, so a missing flag reads as
    	// false.
    	defaultShuffleQuestion = Boolean.valueOf(data.get("defaultshufflequestion"));
    	defaultShuffleOption = Boolean.valueOf(data.get("defaultshuffleoption"));
    	
    	String defaultUsername = data.get("defaultexampleusername");
	    	    	
    	if(data.containsKey("seasonname")){
    		seasonName = data.get("seasonname");
    	}
    	
		objectiveXml = data.get("objective");
		// The "objective" value must be present. It is XML text parsed by SubjectSet. An empty
		// value leaves objectiveSet null, so hasObjective returns false.
		if(objectiveXml.length() > 0){ 
			// This packages hosts objective subjects
			objectiveSet = new SubjectSet(objectiveXml, basePath, this, true, mergeKey);
		} 
		
		// Like "objective", the "theory" value must be present; an empty value leaves theorySet
		// null and hasTheory false.
		theoryXml = data.get("theory");
        if(theoryXml.length() > 0){
        	// This packages hosts theory subjects
        	theorySet = new SubjectSet(theoryXml, basePath, this, false, mergeKey);
        }
	}
	
	public boolean hasObjective(){
		return objectiveSet != null;
	}
	
	public boolean hasTheory(){
		return theorySet != null;
	}
	
	/**
	 * Objective names come first, then theory names, dropping repeats in first-seen order; a
	 * missing set adds nothing. Example: objective [Math, English] and theory [English, Physics]
	 * give [Math, English, Physics].
	 */
	public List<String> getSubjectNames(){
		List<String> names = new ArrayList<String>();
		SubjectSet set = objectiveSet;
		for(String name : (set != null) ? set.subjectNames : new String[0]){
			if(!names.contains(name)) names.add(name);
		}
		set = theorySet;
		for(String name : (set != null) ? set.subjectNames : new String[0]){
			if(!names.contains(name)) names.add(name);
		}
		return names;
	}
}
