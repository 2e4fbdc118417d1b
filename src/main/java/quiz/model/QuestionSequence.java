/*
 * Hands out questions one at a time through an index order that shuffle rebuilds, shuffled only
 * when AppConfig reports activation. Once the last position is reached, next starts a fresh order
 * at position 0.
 */
package quiz.model;

import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.List;

/**
 * Defines a set of shuffleable questions that can be queried for retrieval one at a time!
 */
public class QuestionSequence {
	int position = 0;
	List<Question> questions;
	Integer[] order = null;
	int count = 0;
	
	
	
	public QuestionSequence(List<Question> list){
		questions = list;
		shuffle();
		// Starts at 1 because current already gives a question before any next call; each next
		// adds one.
		count = 1;
	}
	
	@SuppressWarnings("unused")
	private void shuffle(){
		if(AppConfig.isActivated()){
			order = CommonUtils.intsToIntegers(Utils.range(0, questions.size() - 1, 1));
			Utils.shuffle(order, 0);
		} else {
			order = CommonUtils.intsToIntegers(Utils.range(0, questions.size() - 1, 1));
		}
		// Reset position
		position = 0;
	}
	
	public Question current(){
		return questions.get(order[position]);
	}
	
	public Question next(){
		if(position == questions.size() - 1){
			shuffle();
		} else {
			position++;
		}
		count++;
		return questions.get(order[position]);
	}
	
	public int getCount(){
		return count;
	}
	
}
