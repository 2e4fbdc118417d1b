/*
 * Keeps an ordered set of steps built from XML elements, tracks which one is current, and limits
 * how far a step can move while the app is not unlocked. The constructor builds each Step with
 * this tracker, stores it by key, and selects the first one; keys fixes the order that every
 * per-step array follows. useStep and advance allow a position up to the smaller of attempts and
 * freeLimit unless unlocked is set, and advance shows an activation dialog when a move is refused.
 * The getters collect scores, times, counts and other figures across all steps.
 */
package app.steps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import app.exam.steps.ExamSettings;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.ProActActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.Utils;
import com.qualera.gen.WorkingsRenderer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class StepTracker {
	/**
	 * Number of elements given to the constructor; it sizes keys and the arrays from getTimes and
	 * getRatios.
	 */
	private int count;
	/**
	 * Checked after each Step is built. Once it is true, the constructor returns without storing
	 * that step or selecting one.
	 */
	public boolean stopped;
	private Map<String, Step> steps = new LinkedHashMap<String, Step>();
	private Step currentStep;
	private String currentKey;
	public String[] keys; 
	public String label;
	public ExamSettings.ExamMode mode;
	public int attempts=0;
	/**
	 * Highest position reachable while locked, further capped by attempts: with attempts 1 and
	 * freeLimit 3 the limit is 1.
	 */
	private int freeLimit=3;
	public boolean unlocked;
	
	/**
	 * elements, counts, imagePaths and topics are all read by the same index, so each needs at
	 * least elements.length entries.
	 */
	public StepTracker(Element[] elements, Integer[] counts, String[] imagePaths, ExamSettings.ExamMode mode,
			List<String[]> topics) {
		this.mode=mode;
		count = elements.length;
		keys = new String[count];
		for (int i = 0; i < count; i++) {
			Step step=new Step(elements[i], counts[i], imagePaths[i], this, topics.get(i));
			// Returning here leaves the remaining keys entries null and no step selected.
			if(stopped){ return; }
			steps.put(step.key, step);
			keys[i] = step.key;
		}
		// Starts on the first element's step; an empty elements array throws here.
		selectStep(keys[0]);
	}
	
	/**
	 * Sets the current selected step to that having the given key, else 
	 * the current step is left unchanged.
	 */
	private void selectStep(String key){
		if(Utils.contains(keys, key)){
			currentKey = key;
			currentStep = steps.get(currentKey);
		}
	}
	
	private Step getCurrentStep(){
		return currentStep;
	}
	
	public Step useStep(String key, int index){
		Step step=steps.get(key);
		// While locked, an index above min(attempts, freeLimit) returns the step with its index
		// unchanged: with attempts 2, index 3 is refused. An unknown key gives null, which the
		// allowed path then dereferences.
		if(!unlocked && Math.min(attempts, freeLimit)<index){
			return step;
		}
		step.setIndex(index);
		return step;
	}
	
	public String getCurrentKey(){
		return currentKey;
	}
	
	public String lookupText(final String text){
		return getCurrentStep().getInfo().translate(text);
	}
	
	/**
	 * Selects the step with index specified
	 */
	public void selectIndex(int index){
		// index is a 0-based position in keys, unlike the 1-based step index that advance uses.
		selectStep(keys[index]);
	}
	
	/**
	 * Moves the current step by +/-(index). Returns true
	 * 	only if successful, else false.
	 */
	public boolean advance(int index, final Context context){
		final Step step= currentStep;
		// The offset is added to the current index. From 2 with +1 the target is 3, which attempts
		// 5 and freeLimit 3 allow because the limit is 3. The target is then applied only if it
		// lies between 1 and getCount().
		index = step.getIndex() + index;
		if(!unlocked && Math.min(attempts, freeLimit)<index){
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.hmm));
			builder.setMessage(AppConfig.notActivatedPracticeText);
			// The dialog can't be cancelled by tapping outside or pressing back. Its positive
			// button opens ProActActivity, and the negative one only closes it.
			builder.setCancelable(false);
			builder.setPositiveButton(context.getString(R.string.activate_name), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    final Intent intent = new Intent(context, ProActActivity.class);
                    context.startActivity(intent);
                }
            });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();

        return false;
		}
		if(index > 0 && index <= step.getCount()){
			step.setIndex(index);
			return true;
		}
		return false;
	}
	
	public Step getStep(String key){
		return steps.get(key);
	}
	
	/**
	 * Resets all steps.
	 */
	public void resetAll() {
		for(String key:keys){
			getStep(key).reset();
		}
	}
	
	/**
	 * Returns the formatted value of the current step.
	 */
	public String getCurrentCode(){
		return WorkingsRenderer.format(getCurrentStep().getInfo().value);
	}
	
	/**
	 * Sets the note to be used for the current calculation step.
	 */
	public void setNote(String note){
		getCurrentStep().getInfo().note=note;
	}
	
	/**
	 * Returns the scores of the steps.
	 */
	public Double[] getScores(){
		// Each figure array follows the order of keys, so index i in every array belongs to the
		// same step.
		Double[] scores=new Double[keys.length];
		int i=0;
		for (String key : keys) {
			scores[i++]=(double)getStep(key).getScore();
		}
		return scores;
	}
	
	public String getTitle(){
		return getCurrentStep().getInfo().title;
	}
	
	/**
	 * Returns the times used for the steps.
	 */
	public Double[] getTimes(){
		Double[] times=new Double[count];
		int i=0;
		for (String key : keys) {
			times[i++]=getStep(key).getTime();
		}
		return times;
	}
	
	public Double[] getRatios(){
		Double[] ratios=new Double[count];
		int i=0;
		for (String key : keys) {
			// Multiplying by 1.0 makes the product a double, so it can be stored as a Double.
			ratios[i++]=getStep(key).getRatio()*1.0;
		}
		return ratios;
	}
	
	public Double[] getCounts(){
		Double[] counts=new Double[keys.length];
		int i=0;
		for (String key : keys) {
			counts[i++]=(double)getStep(key).getCount();
		}
		return counts;
	}
	
	public Double[] getLevels(){
		Double[] levels=new Double[keys.length];
		int i=0;
		for (String key : keys) {
			levels[i++]=getStep(key).getLevel();
		}
		return levels;
	}
	
	public Double[] getDurations(){
		Double[] durations=new Double[keys.length];
		int i=0;
		for (String key : keys) {
			durations[i++]=(double)getStep(key).getDuration();
		}
		return durations;
	}
	
	public Double[] getTotals(){
		Double[] totals=new Double[keys.length];
		int i=0;
		for (String key : keys) {
			totals[i++]=(double)getStep(key).getTotal();
		}
		return totals;
	}
	
	public boolean isFirst(){
		return getCurrentStep().getIndex()==1;
	}
	
	public boolean isComplete(){
		// The step is complete when its index equals getCount(), its last position.
		return getCurrentStep().getIndex()==getCurrentStep().getCount();
	}
	
	public String getSummary(){
		StepInfo step=getCurrentStep().getInfo();
		String text=WorkingsRenderer.format(step.amount);
		// Slashes in the name become spaces: a name "a/b" whose amount formats as "5" gives "a b.
		// 5".
		return step.name.replace("/", " ") + ". " + text;
	}
	
	public LinkedHashMap<String, LinkedHashMap<String, Double[]>> getStepMap(){
		LinkedHashMap<String, LinkedHashMap<String, Double[]>> map=new LinkedHashMap<String, LinkedHashMap<String,Double[]>>();
		for (String key : keys) {
			Step step=steps.get(key);
			map.put(key, step.getStepValues());
		}
		return map;
	}
	
	/**
	 * Moves the current step back to position 0.
	 */
	public void restart(){
		currentStep.setPosition(0);
	}
	
}
