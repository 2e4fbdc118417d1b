package app.steps;

import app.exam.steps.StepItem;

import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One theory paper: its items, answered as free text, and the current one. key is the paper's
 * subject. Item indices are 1-based.
 */
public class Step {
	public String key;
	private StepItem[] items;
	private int index = 1;
	
	/**
	 * Keeps at most count items of those whose topic is in topics (all when topics is null or
	 * empty), in document order. A paper left without items stops the tracker.
	 */
	public Step(Element paper, Integer count, String renderingPath, StepTracker tracker, String[] topics){
		key = Utils.getElementText(paper, QuestionSet.SUBJECT_TAG);
		NodeList elements = paper.getElementsByTagName(Question.QUESTION_ELEMENT_TAG);
		boolean filterByTopic = (topics != null) && (topics.length > 0);
		List<Element> kept = new ArrayList<Element>();
		for(int k = 0; k < elements.getLength() && kept.size() < count; k++){
			Element element = (Element) elements.item(k);
			if(!filterByTopic || Utils.contains(topics, Utils.getElementText(element, Question.TOPIC_TAG))){
				kept.add(element);
			}
		}
		if(kept.size() == 0){
			tracker.stopped = true;
			return;
		}
		items = new StepItem[kept.size()];
		for(int i = 0; i < items.length; i++){
			items[i] = new StepItem(kept.get(i), i + 1, items.length, renderingPath);
		}
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public int getIndex(){
		return index;
	}
	
	public int getCount(){
		return items.length;
	}
	
	/**
	 * Sets the current item by its zero-based position.
	 */
	public void setPosition(int position){
		index = position + 1;
	}
	
	public StepItem[] getItems(){
		return items;
	}
	
	public StepItem getCurrentItem(){
		return items[index - 1];
	}
	
	public StepInfo getInfo(){
		return getCurrentItem();
	}
	
	/**
	 * n is 1-based, and a value below 1 means the current item.
	 */
	public void recordView(int n){
		n = (n < 1) ? index : n;
		items[n - 1].viewCount += 1;
	}
	
	/**
	 * Clears every typed answer and time and goes back to the first item.
	 */
	public void reset(){
		for(StepItem item : items){
			item.note = "";
			item.timeSpent = 0;
			item.viewCount = 0;
		}
		index = 1;
	}
	
	public double getScore(){
		double score = 0;
		for(StepItem item : items) score += item.getScore();
		return score;
	}
	
	public double getTotal(){
		double total = 0;
		for(StepItem item : items) total += item.maxScore;
		return total;
	}
	
	/**
	 * Score over total marks, from 0 to 1.
	 */
	public double getRatio(){
		double total = getTotal();
		return total > 0 ? getScore() / total : 0;
	}
	
	/**
	 * Seconds spent on all items.
	 */
	public int getDuration(){
		int duration = 0;
		for(StepItem item : items) duration += item.timeSpent;
		return duration;
	}
	
	/**
	 * Average seconds per item.
	 */
	public Double getTime(){
		return (double) getDuration() / items.length;
	}
	
	/**
	 * Share of the items answered, from 0 to 1.
	 */
	public Double getLevel(){
		int answered = 0;
		for(StepItem item : items) if(item.note.trim().length() > 0) answered++;
		return (double) answered / items.length;
	}
	
	/**
	 * Maps each topic to {score sum, max score sum, item count}, as QuestionSet.groupByTopic does.
	 */
	public LinkedHashMap<String, Double[]> getStepValues(){
		LinkedHashMap<String, Double[]> values = new LinkedHashMap<String, Double[]>();
		for(StepItem item : items){
			Double[] value = values.get(item.topic);
			if(value == null){
				values.put(item.topic, new Double[]{item.getScore(), item.maxScore, 1.0});
			} else {
				value[0] += item.getScore();
				value[1] += item.maxScore;
				value[2] += 1;
			}
		}
		return values;
	}
}
