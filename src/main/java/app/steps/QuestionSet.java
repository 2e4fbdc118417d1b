/*
 * Builds a paper of Question objects from a DOM element and tracks a learner's progress through
 * it. The constructor reads subject and season, optionally keeps only questions whose topic is in
 * the given list, and takes up to n of them in document order, in shuffled group order or in fully
 * random order. Afterwards currentIndex (1-based) drives navigation, and recordView, recordAnswer
 * and addSecond update both the chosen Question and the paper's counters. Score totals and
 * correctCount change only when refreshTotals is called.
 */
package app.steps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuestionSet {
    public String subject;
    public String season;
    public static String SUBJECT_TAG = "subject";
    public static String SEASON_TAG = "season";
    public static String TOTAL_GROUP_TAG = "totalgrp";
    private int questionCount;
    private Question[] questions;
    private String[] questionNumbers = null;
    /**
     * Receives the error flag and message when no question matches.
     */
    private ObjectiveExam objectiveExam;
    private int visitedCount = 0;
    private int answeredCount = 0;
    private int correctCount = 0;
    private double totalScore = 0;
    private double maxTotal = 0;
    private int timeSpent = 0;
    /**
     * 1-based and starts at the first question without counting a view for it.
     */
    private int currentIndex = 1;

    public QuestionSet(Element element, int n,
                       String renderingPath,boolean groupShuffle,
                       boolean optionShuffle,
                       ObjectiveExam exam,
                       String[] topics,
                       boolean randomize){
        this.objectiveExam = exam;
        this.subject = Utils.getElementText(element,SUBJECT_TAG);
        this.season = Utils.getElementText(element,SEASON_TAG);
        String seasonPath = Utils.joinPath(new String[]{this.subject,this.season});
        int groupCount = Integer.valueOf(Utils.getElementText(element,TOTAL_GROUP_TAG));
        NodeList questionElements = element.getElementsByTagName(Question.QUESTION_ELEMENT_TAG);
        int totalCount = questionElements.getLength();
        ArrayList<Node> filtered = new ArrayList<>();

        int fCount;
        // Topic filtering happens only for a non-null, non-empty topics array; otherwise every
        // question element is kept.
        boolean filterByTopic = (topics != null) && (topics.length > 0);
        //Filter topic
        for(int k = 0; k<totalCount; k++){
            if (filterByTopic) {
                Element current = (Element) questionElements.item(k);
                String currentTopic = Utils.getElementText(current,Question.TOPIC_TAG);
                if (Utils.contains(topics,currentTopic)) filtered.add(questionElements.item(k));
            }
            else filtered.add(questionElements.item(k));
        }
        // Example: n of 10 with 7 matching questions gives 7; a count of 0 takes the error branch
        // below.
        this.questionCount = Math.min(n,filtered.size());

        // Here questions stays null and only the exam's hasError and message are set. Callers
        // should check them before using the other methods.
        if (questionCount == 0){
            this.objectiveExam.hasError = true;
            this.objectiveExam.message = String.format("No question was found in " +
                            "\n%s %s\nthat match selected topics.\n\n" +
                            "Please consider changing the \nsubject topics"
                    ,this.subject,this.season);
        }
        else{
            questions = new Question[questionCount];
            if (groupShuffle || randomize) {
                // randomize takes precedence over groupShuffle when both are set.
                if (randomize) {
                    // Shuffles every position in filtered and keeps the first questionCount, so
                    // each filtered question has the same chance.
                    Integer[] rnd = CommonUtils.intsToIntegers(Utils.range(0,filtered.size() - 1));
                    Utils.shuffle(rnd,0);
                    fCount = 0;
                    for(Integer i:rnd){
                        Element qElement = (Element) filtered.get(i);
                        questions[fCount] = new Question(fCount + 1,qElement,optionShuffle,renderingPath);
                        fCount += 1;
                        if (fCount == questionCount) break;
                    }
                }
                else {
                    // Group numbers from the range are shuffled, and each group's questions are
                    // then taken in their filtered order.
                    Integer[] nGrpShuffle = CommonUtils.intsToIntegers(Utils.range(0,groupCount));
                    Utils.shuffle(nGrpShuffle,0);
                    int index = 0;
                    for (int k : nGrpShuffle) {
                        // Put all for that group
                        String groupNumber = String.valueOf(k);
                        List<Element> groupFiltered = Utils.filterByAttribute(filtered, Question.GROUP_TAG, groupNumber);
                        for (Element qElement : groupFiltered) {
                            questions[index] = new Question(index + 1, qElement, optionShuffle, renderingPath);
                            index += 1;
                            if (index == questionCount) break;
                        }
                        // The inner break only leaves the group loop, so this check stops the
                        // outer loop once the array is full.
                        if (index == questionCount) break;
                    }
                }
            }
            else{
                // Takes the first questionCount filtered questions in document order.
                int index = 0;
                for(int k = 0;k<questionCount;k++){
                    Element qElement = (Element) filtered.get(k);
                    questions[index] = new Question(index + 1,qElement,optionShuffle,renderingPath);
                    index += 1;
                }
            }
        }
    }
    /**
     * correctCount counts questions with a positive score rather than reading the correct flag.
     */
    private void computeTotals(){
        correctCount = 0;
        double total = 0;
        double maxScore = 0;
        for (Question question : questions) {
            total += question.score;
            maxScore += question.maxScore;
            if (question.score > 0) correctCount += 1;
        }
        totalScore = total;
        maxTotal = maxScore;
    }
    public int getCurrentIndex() {
        return currentIndex;
    }
    public void setCurrentIndex(int currentIndex) {
        // A view is recorded only on an actual change, and recordView(0) then resolves to the new
        // index.
        if (currentIndex != this.currentIndex){
            this.currentIndex = currentIndex;
            this.recordView(0);
        }
    }
    public void recordAnswer(int n, int option){
        // n below 1 means the current question; attemptCount grows each call, answeredCount only
        // on the first answer.
        n = (n < 1) ? this.currentIndex : n;
        questions[n-1].attemptCount += 1;
        questions[n-1].selectOption(option);
        if (!questions[n-1].answered){
            answeredCount += 1;
            questions[n-1].answered = true;
        }
    }
    public Question getCurrentQuestion(){
        // Throws when questions is null, which happens when no question matched.
        return questions[currentIndex - 1];
    }
    /**
     * Counts one second on question n (1-based, below 1 the current one) and on the paper.
     */
    public void addSecond(int n){
        n = (n < 1) ? this.currentIndex : n;
        questions[n - 1].timeSpent += 1;
        timeSpent += 1;
    }
    public void refreshTotals(){
        this.computeTotals();
    }
    public void recordView(int n){
        n = (n < 1) ? this.currentIndex : n;
        // visitedCount counts distinct questions, increasing only on the first view of each.
        if (this.questions[n-1].viewCount == 0) this.visitedCount += 1;
        this.questions[n-1].viewCount += 1;
    }
    public Question[] getQuestions() {
        return questions;
    }

    public String[] getQuestionNumbers() {
        // Labels "1" to the question count are built once and cached for later calls.
        if (this.questionNumbers == null){
            this.questionNumbers = new String[this.questions.length];
            for(int k=0;k<this.questions.length;k++){
                this.questionNumbers[k] = String.valueOf(k + 1);
            }
        }
        return this.questionNumbers;
    }
    public LinkedHashMap<String,Double[]> groupByTopic(){
        // Keeps first-seen topic order; each value is {score, maxScore, count}. Example: two
        // questions on one topic scoring 1 of 1 and 0 of 2 give {1.0, 3.0, 2.0}.
        LinkedHashMap<String,Double[]> groupSummary = new LinkedHashMap<>();
        String topic;
        for (Question question : questions) {
            topic = question.topic;
            if (groupSummary.containsKey(topic)){
                Double[] item = groupSummary.get(topic);
                item[0] = item[0] + question.score;
                item[1] = item[1] + question.maxScore;
                item[2] = item[2] + 1; // count of questions
                groupSummary.put(topic,item);
            }
            else groupSummary.put(topic,new Double[]{question.score,question.maxScore,1.0});
        }
        return groupSummary;
    }
    public int getAnsweredCount() {
        return answeredCount;
    }
    public int getCorrectCount() {
        // Reflects the last refreshTotals call, as do getMaxTotal and getTotalScore.
        return correctCount;
    }
    public double getMaxTotal() {
        return maxTotal;
    }
    public int getQuestionCount() {
        return questionCount;
    }
    public double getTotalScore() {
        return totalScore;
    }
    public int getTimeSpent() {
        return timeSpent;
    }
    public int getVisitedCount() {
        return visitedCount;
    }
}
