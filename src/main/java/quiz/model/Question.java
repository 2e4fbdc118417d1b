/*
 * Builds one quiz question from an XML element, passing question, solution and option texts
 * through resolveImages so image sources point under the given path. Objective questions may have
 * their options shuffled, with the stored answer renumbered to stay a 1-based option number that
 * getAnswerIndex and toHtml read back. The renderers label options A, B, C in array order, which
 * is the shuffled order.
 */
package quiz.model;

import com.google.common.primitives.Ints;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.Utils;
import com.qualera.gen.WorkingsRenderer;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides data and logic to turn a question element into a unit of question.
 */
public class Question {
	public String answer = "";
	public String solution = "";
	public String group = "";
	public String[] options = new String[0];
	public String text = "";
	public String id = "";
	public String topic = "";
	
	public int optionCount = 0; // Required by an objective package instance!
	
	/**
	 * Set from the constructor's objective argument; isSubjective returns its negation, and toHtml
	 * relies on it to decide whether to print an answer letter.
	 */
	private boolean objectiveFlag = true;
	
	public Question(final Element elem, final boolean objective, final boolean shuffle,
			String path, String subsetName){
		this.objectiveFlag = objective; 
		
		id = Utils.getAttribute(elem, "id").trim();
		
		text = resolveImages(Utils.getElementText(elem, "que"), path);
		answer = Utils.getElementText(elem, "ans");
		solution = resolveImages(Utils.getElementText(elem, "sol").trim(), path);
		double mark = Double.valueOf(Utils.getElementText(elem, "mrk").trim());
		topic = Utils.getElementText(elem, "top").trim();
		
		// Theory questions keep the raw answer text, get an empty options array and read their
		// group from the "gpn" child.
		if(!objective) {
			optionCount = 0;
			options = new String[optionCount];
			group = Utils.getElementText(elem, "gpn");
			if(group.equals("FINAL")){ 
			} else if(group.equals("CLOSENESS")){
			}
			String name = Utils.getAttribute(elem, "ntxt").trim();
			return; // Theory questions have no options
		}
		
		// Process options data from the list
		optionCount = Integer.valueOf(Utils.getAttribute(elem, "nopt").trim());	
		int groupNumber = Integer.valueOf(Utils.getAttribute(elem, "grp").trim());
		options = new String[optionCount];
		
		// Create the 1-based option order, shuffle it when asked and map the options onto it
		Integer[] indices = CommonUtils.intsToIntegers(Utils.range(1, optionCount));

		int[] optInts;
		
		// Shuffling applies only with more than one option; optInts then holds, for each displayed
		// position, the original 1-based option number.
		if(shuffle && optionCount > 1){
			Utils.shuffle(indices, 0);
			optInts = CommonUtils.integersToInts(indices);
			
			// The answer's new position is where its original number landed: with optInts
			// [3,1,4,2] and answer "4", indexOf gives 2, so the answer becomes "3".
			int answerValue = Integer.valueOf(answer),
					mappedAnswerValue = Ints.indexOf(optInts, answerValue);

			answer = mappedAnswerValue + 1 + "";
		} else {
			optInts = CommonUtils.integersToInts(indices);
		}

		
		NodeList options = elem.getElementsByTagName("opt");
		int mapIndex = 0;
		// A lone option becomes the answer text itself and is shown at the head of the solution.
		if(optionCount == 1){
			this.options[0] = options.item(mapIndex).getTextContent(); 
			this.answer = this.options[0];
			this.solution = "Answer: "+ this.answer + "<br>" + this.solution;
		} else {
			// Original option i goes to the position holding i + 1 in optInts; with [3,1,4,2] the
			// first option lands at index 1, matching the renumbered answer.
			for(int i = 0; i < optionCount; i++){
				// Place each option at its shuffled position
				this.options[Ints.indexOf(optInts, i + 1)] = resolveImages(options.item(i).getTextContent(), path);
			}
		}
	}
	
	/**
	 * A solution counts only when its plain text is not blank and lacks the "No explanation is
	 * provided" placeholder.
	 */
	public boolean hasSolution(){
		String value = WorkingsRenderer.toPlainText(solution);

		return value.trim().length() > 0 && 
				!value.contains("No explanation is provided");
	}
	
	public int getAnswerIndex(){
		return CommonUtils.toInt(answer);
	}
	
	
	public boolean isSubjective(){
		return !objectiveFlag;
	}
	
	public static String resolveImages(final String content, final String path){
		// The lookarounds match only the value inside src="...": word characters, slashes,
		// backslashes or spaces ending in a dot and an extension.
		RegexReplacer replacer = new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")"){
			@Override
			public String replacement(){
				// Backslashes become forward slashes before joining, so src="imgs\a.png" becomes
				// the given path joined with "imgs/a.png".
				String result = this.group(1).replace("\\", "/");
				result = Utils.joinPath(path, result);
				return result;
			}
		};
		return replacer.replaceAllMatches(content);
	}

	public String toHtml(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("QUESTION ").append("<hr/>");
		stringBuilder.append(text).append("<br>");
		
		char c = 'A';
		for(String name : options){
			stringBuilder.append("<h3>").append(c++).append("</h3>").append(name);
		}
		// The letter is 64 plus the 1-based answer, so answer "3" prints 'C', matching the option
		// headings.
		if(!isSubjective()){
			stringBuilder.append("<br>").append("ANSWER: ").
				append((char)(64 + CommonUtils.toInt(answer))).append("<br>");
		}
		
		stringBuilder.append("<br>EXPLANATION <hr/>").append(solution);
		
		if(topic != null && topic.length() > 0){
			stringBuilder.append("<br>TOPIC: ").append(topic);
		}
		
		return stringBuilder.toString();
	}
	
	public String toHtmlNumbered(int number){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("QUESTION ").append(number).append("<hr/>");
		stringBuilder.append(text).append("<hr/>");
		
		char c = 'A';
		for(String name : options){
			stringBuilder.append("<h3>").append(String.valueOf(c++)).append("</h3>").append(name);
		}
		stringBuilder.append("<hr/> Provide your answer by typing any of ").
			append(CommonUtils.joinList(this.getOptionLabels(), ", "));
		return stringBuilder.toString();
	}
	
		/**
		 * One letter per option from 'A'; the option texts themselves are not read.
		 */
		public List<String> getOptionLabels(){
			List<String> labels = new ArrayList<String>();
			char c = 'A';
			for(String name : this.options){
				labels.add(String.valueOf(c++));
			}
			return labels;
		}
}
