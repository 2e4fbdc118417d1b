/*
 * Turns a named command and its argument map into a ValueItem reply, with build sending each name
 * to one private builder. Builders that can answer at once return a finished item. Those that wait
 * on a network call, the background solver or store loading return a loading item now and later
 * pass the final item to the ResultSink from a callback. parseParams pulls each command's
 * arguments out of typed text, and getWords supplies suggestion lists. Quiz progress is kept in
 * the static quizSession, so a quiz answer only works after a call that started a session.
 */
package app.command;

import android.content.Context;

import app.algebra.SolverDispatcher;
import app.algebra.Topic;
import app.algebra.WorkingsBlock;
import app.institution.Course;
import app.institution.School;
import app.institution.SchoolRepository;
import app.purchase.BankPayment;
import app.purchase.KeyCheck;
import app.purchase.MeaningLookup;
import app.purchase.PinActivator;
import app.purchase.PriceLookup;
import app.purchase.SalesOutletLookup;
import quiz.model.Question;
import app.quiz.QuestionSelector;
import quiz.model.QuestionSequence;
import quiz.model.QuizCatalog;
import quiz.model.QuizContent;
import quiz.model.Subject;
import app.steps.Dictionary;
import app.steps.SettingsStore;
import app.text.TextParser;
import app.text.TextSource;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.ResultSink;
import com.qualera.gen.SettingsListener;
import com.qualera.gen.SmsSender;
import com.qualera.gen.SolveListener;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;
import com.qualera.gen.WordSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CommandRouter {
    /**
     * Shared by all calls. A quiz start without an answer argument replaces it, and each later
     * answer reads it and moves it forward.
     */
    static QuestionSequence quizSession;

    /**
     * Names must match exactly, including case; any other name gives a terminal item carrying the
     * unsupported-command label. Only some builders use context, modal or sink. Several builders
     * call string methods on args values without checking for null, so the arguments a command
     * reads must be present.
     */
    public static ValueItem build(Context context, String name, Map<String, String> args, boolean modal, ResultSink sink) {
        switch (name) {
            case "quiz":
                return buildQuiz(args);
            case "activation_key":
                return buildActivationKey(args);
            case "activation_pin":
                return buildActivationPin(args, context, sink);
            case "dictionary":
                return buildMeaning(args, modal, sink);
            case "credit_card_payment":
                return buildCreditCardPayment(args, sink);
            case "sales_outlets":
                return buildSalesOutlets(args, sink);
            case "bank_payment":
                return buildBankPayment(args, context);
            case "school_finder":
                return buildSchoolFinder(args, modal, sink);
            case "price":
                return buildPrice(args, sink);
            case "game":
                return buildGame(args);
            case "mathsolver":
                return buildMathSolver(args, context, sink);
            default:
                ValueItem unsupported = new ValueItem(Labels.UNSUPPORTED_COMMAND);
                unsupported.setTerminal(true);
                return unsupported;
        }
    }

    /**
     * Solves the text synchronously through SolverDispatcher.solveInput. When workings come back,
     * the item lists a header and then all working parts and is marked successful; otherwise null
     * is returned instead of an empty item.
     */
    public static ValueItem buildWorkings(String text) {
        WorkingsBlock workings = SolverDispatcher.solveInput(text);
        ValueItem item = new ValueItem("");
        if (workings!=null) {
            item.getItems().add(Labels.WORKINGS_HEADER);
            item.getItems().addAll(workings.getParts());
            item.setSuccess(true);
            return item;
        }else {
            return null;
        }
    }

    /**
     * Builds the follow-up reply once a background solve ends. With null or empty workings, the
     * problem text is itself tried as a topic key. If that fails, the user is prompted again with
     * the numbered topic list and the chosen topic's examples, marked as info. If it names a
     * topic, that topic's prompt and suggestions are shown. Real workings are listed under a
     * header, followed by a fresh problem field and a random example from the same topic.
     */
    private static ValueItem buildSolverResult(String problem, Topic topic, WorkingsBlock workings) {
        ValueItem item = new ValueItem("");

        if (workings == null || !workings.hasContent()) {
            Topic t = Topic.findTopic(problem);
            if (t == null) {
                item.addText(CommonUtils.formatPlaceholders(Labels.UNSOLVED_PROMPT, topic.toNumberedList()));
                item.addField(new InputField(Labels.PROBLEM_PARAM, Labels.PROBLEM_LABEL, "", "", InputField.InputType.TEXT));
                item.addLines(topic.examples);
                item.setInfo(true);
                return item;
            } else {
                // The problem text matched a topic key, so it is kept under the topic parameter in
                // this item's params.
                item.getParams().put(Labels.TOPIC_PARAM, problem);
                item.addText(CommonUtils.formatPlaceholders(Labels.TOPIC_PROMPT, t.subtopic, t.topic, t.randomExample()));
                item.addField(new InputField(Labels.PROBLEM_PARAM, Labels.PROBLEM_LABEL, "", "", InputField.InputType.TEXT));
                item.addLines(t.getSuggestions());
                return item;
            }
        } else {
            item.getItems().add(Labels.WORKINGS_HEADER);
            item.getItems().addAll(workings.getParts());
            item.addText(CommonUtils.formatPlaceholders(Labels.SOLVED_PROMPT, topic.randomExample()));
            item.addField(new InputField(Labels.PROBLEM_PARAM, Labels.PROBLEM_LABEL, "", "", InputField.InputType.TEXT));
            item.addLines(topic.getSuggestions());
            item.setSuccess(true);
            return item;
        }
    }

    /**
     * The text must be non-null. An empty string falls back to Dictionary.defaultText for the key
     * and is marked as info. Only non-modal results become closable.
     */
    private static ValueItem buildText(String key, String text, boolean modal){
        ValueItem item = new ValueItem("");
        if(text.length() == 0){
            text = Dictionary.defaultText(key);
            item.setInfo(true);
        }
        item.addText(text);
        if (!modal) item.setClosable(true);
        return item;
    }

    private static ValueItem buildActivationKey(Map<String, String> args){
        ValueItem item = new ValueItem("");
        // The key must be present. It is upper-cased and trimmed before both the check and
        // storage, so a key typed in lower case with spaces is stored in its normalised form.
        String key = args.get(Labels.ACTIVATION_KEY_PARAM).toUpperCase().trim();
        // When the app is already activated, the new key is ignored and the reply only repeats the
        // stored key.
        if (AppConfig.isActivated()){
            item.addText(String.format(Labels.ALREADY_ACTIVATED, AppConfig.activationKey));
            return item;
        }else {
            KeyCheck keyCheck = new KeyCheck(key);
            if (!keyCheck.hasObjective()) {
                item.addText(Labels.INVALID_KEY);
                item.setWarning(true);
                item.setInfo(true);
                return item;
            } else {
                // Stores the key only after KeyCheck accepts it, so a rejected key leaves the
                // current value unchanged. It is saved and activates the app at once.
                AppConfig.activationKey = key;
                AppPreferences.getInstance().setActKey(key);
                AppConfig.activated = true;
                item.addText(Labels.KEY_ACCEPTED);
                item.setSuccessNote(true);
                return item;
            }
        }
    }

    /**
     * Answers course questions from one repository. The typed course is first resolved to a
     * canonical name, and a correction note is placed before the reply when that name differs from
     * the input by more than case. With a school argument, it shows that school's requirement text
     * for the course and warns if the school or the course is missing. Without one, it summarises
     * the course and, when several schools offer it, asks the user to pick a school.
     */
    private static ValueItem buildCourseAnswer(Map<String, String> args, SchoolRepository repo){
        ValueItem item = new ValueItem("");
        String correction,answer = args.get(Labels.COURSE_PARAM).trim();
        answer = repo.resolveCourseName(answer);
        // Both sides are lower-cased before comparing. If 'medicine' resolved to 'Medicine' there
        // would be no correction; if it resolved to 'Medicine and Surgery' there would be one.
        if(!answer.toLowerCase().equals(args.get(Labels.COURSE_PARAM).trim().toLowerCase()))
            correction = String.format(Labels.CORRECTED_COURSE, answer);
        else correction = "";
        if(args.containsKey(Labels.SCHOOL_PARAM)){
            String school = args.get(Labels.SCHOOL_PARAM);
            School aSchool = repo.findSchool(school);
            if(aSchool == null){
                item.addText(String.format(Labels.SCHOOL_NOT_FOUND, school));
                item.setWarning(true);
                item.setInfo(true);
                return item;
            }else{
                Course result = aSchool.findCourse(answer);
                if(result == null){
                    item.addText(String.format(Labels.COURSE_NOT_AT_SCHOOL, school, answer));
                    item.setWarning(true);
                    item.setInfo(true);
                    return item;
                }else {
                    if(result.utmeSpecialConsideration.length()>0){
                        String note = "\n"+result.utmeSpecialConsideration;
                    }
                    if(result.directEntrySpecialConsideration.length()>0){
                        String note = "\n"+result.directEntrySpecialConsideration;
                    }
                    // A found course is still marked as a warning, the same as the not-found
                    // replies.
                    item.addText(correction+result.buildRequirementText(true, false));
                    item.setWarning(true);
                    return item;
                }
            }
        }else {
            Course course = repo.findCourse(answer);
            if (course != null) {
                List<School> schools = repo.findSchoolsOffering(answer);
                // The first format slot is filled with an empty string; the others carry the
                // course name, cutoff score, third-choice value and direct-entry requirement.
                String summary = correction+String.format(Labels.COURSE_SUMMARY, "", answer, course.cutoffScore, course.thirdChoice, course.directEntryRequirement);
                // With one school or none, the summary alone is the text. With several, the
                // summary moves into the items list, the text gives the school count, and the
                // school names are offered under a school field.
                if(schools.size()>1) {
                    item.getItems().add(summary);
                    item.addText(String.format(Labels.COURSE_SCHOOL_COUNT, schools.size(), answer));
                    item.addField(new InputField(Labels.SCHOOL_PARAM, Labels.SCHOOL_PARAM, "", "", InputField.InputType.TEXT));
                    List<String> mappedSchools = new ArrayList<>();
                    for(School sch : schools)mappedSchools.add(sch.name);
                    item.addLines(mappedSchools);
                }else item.addText(summary);
                return item;
            } else {
                item.addText(String.format(Labels.COURSE_NOT_FOUND, answer));
                item.setWarning(true);
                item.setInfo(true);
                return item;
            }
        }
    }

    /**
     * When the store is loaded, the answer is returned directly. Otherwise a listener is
     * registered and a loading item returned, and the word's text reaches the sink once onDictionary
     * fires.
     */
    private static ValueItem buildMeaning(Map<String, String> args, boolean modal, ResultSink sink){
        ValueItem item = new ValueItem("");
        // The word is upper-cased before use, so both the definition search and the fallback text
        // in buildText receive the upper-cased word.
        String word = args.get(Labels.WORD_PARAM).trim().toUpperCase();
        if(SettingsStore.isLoaded()){
            String text = SettingsStore.getDictionary().findDefinition(word, false, new StringBuilder());
            return buildText(word, text, modal);
        } else {
            // A new listener is registered on every call made before loading finishes. Only
            // onDictionary acts; school events are ignored.
            SettingsStore.register(new SettingsListener() {
                @Override
                public void onDictionary(Dictionary container) {
                    String text = SettingsStore.getDictionary().findDefinition(word, false, new StringBuilder());
                    sink.accept(buildText(word, text, modal));
                }

                @Override
                public void onSchool(SchoolRepository repository) {

                }
            });
            item.addText(String.format(Labels.DICTIONARY_LOADING  , word));
            item.setLoading(true);
            return item;
        }
    }

    /**
     * The pin comes from the question argument, and the step and contact state are lower-cased.
     * All three must be present. After the activation and validity checks, the SMS step prepares
     * the activator and returns instructions with the first SMS number and message body, finished
     * at once. Any other step activates over the network. The result arrives through the sink
     * later: success as a success note, failure as a terminal warning.
     */
    private static ValueItem buildActivationPin(Map<String, String> args, Context context, ResultSink sink){
        ValueItem item = new ValueItem("");
        String number = args.get(Labels.QUESTION).toUpperCase().trim();
        String step = args.get(Labels.STEP_PARAM).trim().toLowerCase();
        String state = args.get(Labels.CONTACT_PARAM).trim().toLowerCase();
        if (AppConfig.isActivated()){
            item.addText(String.format(Labels.ALREADY_ACTIVATED, AppConfig.activationKey));
            return item;
        }else {
            PinActivator pinActivator = new PinActivator(number, state);
            if (!pinActivator.isValid()) {
                item.addText(Labels.INVALID_PIN);
                item.setWarning(true);
                item.setInfo(true);
                return item;
            } else if (step.equals(Labels.SMS_STEP)) {
                pinActivator.prepare(context);
                item.addText(String.format(Labels.SMS_INSTRUCTIONS, AppConfig.getFirstSmsNumber(), pinActivator.getSmsBody()));
                item.setDone(true);item.setConfirmed(true);
                return item;
            } else{
                pinActivator.activate(context, new UrlUtils.ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        ValueItem item = new ValueItem(data);
                        item.setSuccessNote(true);
                        sink.accept(item);
                    }

                    @Override
                    public void onError(String data) {
                        ValueItem item = new ValueItem(data);
                        item.setWarning(true);
                        item.setTerminal(true);
                        sink.accept(item);
                    }
                });
                item.setLoading(true);
                item.addText(Labels.PLEASE_WAIT);
                return item;
            }
        }
    }

    /**
     * BankPayment validates the bank, account name, account number and amount, and its message is
     * the reply either way. Only valid details send the payment SMS to the first support phone.
     * The item is returned right away, with no loading state.
     */
    private static ValueItem buildBankPayment(Map<String, String> args, Context context){
        String bank = args.get(Labels.BANK_PARAM);
        String accountNumber = args.get(Labels.ACCOUNT_NUMBER_PARAM);
        String accountName = args.get(Labels.ACCOUNT_NAME_PARAM);
        String amount = args.get(Labels.AMOUNT_PARAM);
        ValueItem item = new ValueItem("");
        BankPayment bankPayment = new BankPayment(bank, accountName, accountNumber, amount);
        if (!bankPayment.isValid()){
            item.addText(bankPayment.message);
            item.setWarning(true);
            item.setInfo(true);
            return item;
        }else {
            item.addText(bankPayment.message);
            SmsSender.send(context, bankPayment.getSmsBody(), AppConfig.getFirstSupportPhone());
            return item;
        }
    }

    /**
     * Validates the price code, then submits it over the network. On success the response text
     * goes to the sink as it is. On error the sink gets a terminal item, and the price request is
     * also sent by SMS to the first SMS number. The SMS uses the application context, because this
     * method has no Context of its own.
     */
    private static ValueItem buildPrice(Map<String, String> args,  ResultSink sink){
        ValueItem item = new ValueItem("");
        String code = args.get(Labels.PRICE_CODE_PARAM);
        PriceLookup priceLookup = new PriceLookup(code);
        if (!priceLookup.isValid()) {
            item.addText(priceLookup.message);
            item.setInfo(true);
            item.setWarning(true);
            return item;
        } else {
            priceLookup.submit(new UrlUtils.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    ValueItem item = new ValueItem(data);
                    sink.accept(item);
                }

                @Override
                public void onError(String data) {
                    ValueItem item = new ValueItem(data);
                    item.setTerminal(true);
                    SmsSender.send(AppController.getInstance().getApplicationContext(), priceLookup.getSmsBody(), AppConfig.getFirstSmsNumber());
                    sink.accept(item);
                }
            });
            item.setLoading(true);
            item.addText(Labels.PLEASE_WAIT);
            return item;
        }
    }

    /**
     * Course lookup requires activation and uses the Degree repository held by SettingsStore.
     */
    private static ValueItem buildSchoolFinder(Map<String, String> args, boolean modal, ResultSink sink){
        ValueItem item = new ValueItem("");
        if(!AppConfig.isActivated()){
            item.addText(Labels.ACTIVATION_REQUIRED);
            return item;
        }
        return buildCourseAnswer(args, SettingsStore.getRepository(SchoolRepository.InstitutionType.Degree));
    }

    /**
     * State and address must both be present and are upper-cased before validation. Valid input is
     * submitted with the application context. Success and error replies are both marked as
     * warnings, but only the error reply is terminal.
     */
    private static ValueItem buildSalesOutlets(Map<String, String> args, ResultSink sink){
        ValueItem item = new ValueItem("");
        String state = args.get(Labels.STATE_PARAM).toUpperCase().trim();
        String address = args.get(Labels.ADDRESS_PARAM).toUpperCase().trim();
        SalesOutletLookup outletLookup = new SalesOutletLookup(state, address);
        String saveDevice = Labels.SAVE_DEVICE_NOTE;
        if (!outletLookup.isValid()) {
            item.addText(outletLookup.message);
            item.setWarning(true);
            item.setInfo(true);
            return item;
        } else {
            outletLookup.submit(AppController.getInstance().getApplicationContext(), new UrlUtils.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    ValueItem item = new ValueItem(data);
                    item.setWarning(true);
                    sink.accept(item);
                }

                @Override
                public void onError(String data) {
                    ValueItem item = new ValueItem(data);
                    item.setWarning(true);item.setTerminal(true);
                    sink.accept(item);
                }
            });
            item.setLoading(true);
            item.addText(Labels.PLEASE_WAIT);
            return item;
        }
    }

    /**
     * The card value is read from the contact argument and the depositor is lower-cased. The
     * lookup is built before the activation check, so both arguments must be present even when the
     * app is already activated. On success the response goes to the sink first and then the
     * lookup's payment URL is opened in the app. An error only posts a warning and is not
     * terminal.
     */
    private static ValueItem buildCreditCardPayment(Map<String, String> args, ResultSink sink){
        ValueItem item = new ValueItem("");
        String card = args.get(Labels.CONTACT_PARAM).toUpperCase().trim();
        String depositor = args.get(Labels.DEPOSITOR_PARAM).toLowerCase().trim();
        MeaningLookup lookup = new MeaningLookup(card, depositor);
        if (AppConfig.isActivated()){
            item.addText(String.format(Labels.ALREADY_ACTIVATED , AppConfig.activationKey));
            return item;
        }else if (!lookup.isValid()){
            item.addText(lookup.message);
            item.setWarning(true);
            item.setInfo(true);
            return item;
        }else{
            UrlUtils.ResponseCallback callback = new UrlUtils.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    ValueItem item = new ValueItem(data);
                    sink.accept(item);
                    UrlUtils.openUrlInApp(lookup.paymentUrl);
                }

                @Override
                public void onError(String data) {
                    ValueItem item = new ValueItem(data);
                    item.setWarning(true); sink.accept(item);
                }
            };
            lookup.submit(AppController.getInstance().getApplicationContext(), callback, true);
            item.setLoading(true);
            item.addText(Labels.PLEASE_WAIT);
            return item;
        }
    }

    /**
     * WordGameCommands picks the game from the game argument.
     */
    private static ValueItem buildGame(Map<String, String> args){
        return WordGameCommands.buildGame(args);
    }

    /**
     * Supplies suggestion words for each command, and unknown names get an empty list. For the
     * dictionary before loading, an empty list is returned now, and the terms are stored
     * later under the same command name.
     */
    public static List<String> getWords(String name, WordSource wordSource){
        switch (name) {
            case "mathsolver":
                return Topic.allTopicKeys();
            case "school_finder":
                // Returns the repository's allCourseNames field itself rather than a new list.
                return SettingsStore.getRepository(SchoolRepository.InstitutionType.Degree).allCourseNames;
            case "game":
                return WordGameCommands.availableGames();
            case "quiz":
                // These are the subject names of the first quiz in the catalog, the same quiz that
                // buildQuiz starts sessions from.
                return CommonUtils.arrayToList(QuizCatalog.getInstance().first().objectiveSet.subjectNames);
            case "dictionary":
                if(SettingsStore.isLoaded()){
                    return SettingsStore.getDictionary().getTerms();
                }
                SettingsStore.register(new SettingsListener() {
                    @Override
                    public void onDictionary(Dictionary container) {
                        wordSource.store(name, SettingsStore.getDictionary().getTerms());}
                    @Override
                    public void onSchool(SchoolRepository repository) {}});
                return new ArrayList<>();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Builds the default table for parseWithDefaults. The key 'state' maps to Utils.STATES split
     * on commas, and both key and values are lower-cased. A new map is built on every parseParams
     * call.
     */
    private static Map<String, String[]> defaultStates(){
        Map<String, String[]> list = new HashMap<>();
        list.put("State".toLowerCase(), Utils.STATES.toLowerCase().split(","));
        return list;
    }

    /**
     * Parses the line twice, once plainly and once with state defaults and the true flag. It then
     * copies only the keys that the named command needs, stored under the parameter names its
     * builder reads. A value from the plain parse beats an inferred one. Commands without a case
     * here, such as mathsolver or game, get an empty map.
     */
    public static Map<String, String> parseParams(final String name, String line, final TextSource textSource){
        Map<String, String> result = new HashMap<>();
        Map<String, String> manual  = TextParser.parse(textSource, line);
        Map<String, String> inferred  = TextParser.parseWithDefaults(textSource, line, true, defaultStates());
        switch (name) {
            case "quiz":
                copyParam(manual, inferred, result, "subject", Labels.SUBJECT_PARAM);
                break;
            case "dictionary":
                copyParam(manual, inferred, result, "meaning", Labels.WORD_PARAM);
                break;
            case "sales_outlets":
                copyParam(manual, inferred, result, "state", Labels.STATE_PARAM);
                copyParam(manual, inferred, result, "address", Labels.ADDRESS_PARAM);
                break;
            case "activation_key":
                copyParam(manual, inferred, result, "activation_key", Labels.ACTIVATION_KEY_PARAM);
                break;
            case "school_finder":
                copyParam(manual, inferred, result, Labels.COURSE_PARAM, Labels.COURSE_PARAM);
                break;
        }
        return result;
    }

    /**
     * Only the name 'feedback' does anything, by showing the feedback dialog; every other name is
     * ignored.
     */
    public static void sendFeedback(String name, Context context){
        switch (name) {
            case "feedback":
                FeedbackDialogs.showFeedbackDialog(context);
                break;
        }
    }

    /**
     * Looks the key up in primary first, then in secondary, and writes the value under targetKey.
     * If neither map has the key, container is left unchanged. Example: primary {subject=maths}
     * and secondary {subject=physics} store maths under the subject parameter.
     */
    private static void copyParam(Map<String, String> primary, Map<String, String> secondary, Map<String, String> container, String key, String targetKey){
        String value;
        if(primary.containsKey(key)) value = primary.get(key);
        else if(secondary.containsKey(key)) value = secondary.get(key);
        else return;
        container.put(targetKey, value);
    }

    /**
     * Without an answer argument, it starts a new session for the named subject in the first
     * catalog quiz. With one, it grades the current question of the existing session and moves on.
     * Each reply shows the numbered question, its option labels as lines and a combo field that
     * lists them.
     */
    private static ValueItem buildQuiz(Map<String, String> args){
        String subjectName = args.get(Labels.SUBJECT_PARAM);
        ValueItem item = new ValueItem("");
        if(!args.containsKey(Labels.ANSWER_PARAM)){
            QuizContent quiz = QuizCatalog.getInstance().first();
            if(quiz.objectiveSet.hasSubject(subjectName)){
                Subject subject = quiz.objectiveSet.getSubject(subjectName);
                subject.setSelectedSubset("ALL");
                // Activated users get up to 200 questions from the full set and others 5.
                // Activation also sets the first and last selector flags.
                subject.setSelectedCount(AppConfig.isActivated()?200:5);
                QuestionSelector selector = new QuestionSelector(subject, AppConfig.isActivated(), false, AppConfig.isActivated());
                quizSession = new QuestionSequence(selector.getQuestions());
                Question question = quizSession.current();
                item.addText(question.toHtmlNumbered(quizSession.getCount()));
                item.setSuccess(true); item.addLines(question.getOptionLabels());
                item.addField(new InputField(Labels.ANSWER_PARAM, Labels.ANSWER_PARAM, CommonUtils.joinList(question.getOptionLabels(), ","), "", InputField.InputType.COMBO));
                return item;
            }else {
                item.addText(String.format(Labels.SUBJECT_NOT_FOUND, subjectName));
                item.setInfo(true);
                item.setClosable(true);
                return item;
            }
        }else{
            // Uses the session left by an earlier start; an answer does not create one.
            Question question = quizSession.current();
            String answer  = args.get(Labels.ANSWER_PARAM).trim().toUpperCase();
            List<String> options = question.getOptionLabels();
            // An answer that is not one of the option labels shows the same question again with
            // the valid options listed, and the session does not move on.
            if(!options.contains(answer)){
                item.setInfo(true);
                item.getItems().add(String.format(Labels.INVALID_OPTION, CommonUtils.joinList(options, ", ")));
                item.addText(question.toHtmlNumbered(quizSession.getCount()));
                item.setSuccess(true); item.addLines(options);
                item.addField(new InputField(Labels.ANSWER_PARAM, Labels.ANSWER_PARAM, CommonUtils.joinList(options, ","), "", InputField.InputType.COMBO));
                return item;
            }else{
                // option letter 'A' maps to answer index 1
                int index = answer.charAt(0)-64;
                // The session moves on before grading, so the reply grades the answered question
                // and then shows the next. Example: answer 'C' gives 67-64=3; if the answer index
                // is 3, the correct label prints (char)(3+64), which is 'C'.
                Question next = quizSession.next();
                if(question.getAnswerIndex() == index){
                    item.getItems().add(String.format(Labels.CORRECT_ANSWER, (char)(question.getAnswerIndex()+64)));
                }else item.getItems().add(String.format(Labels.WRONG_ANSWER, (char)(question.getAnswerIndex()+64)));
                // Any worked solution for the answered question is added after the verdict under
                // its own header.
                if(question.hasSolution()){
                    item.getItems().add(Labels.SOLUTION_HEADER);
                    item.getItems().add(question.solution);
                }
                item.addText(next.toHtmlNumbered(quizSession.getCount()));
                item.setSuccess(true);
                item.addLines(next.getOptionLabels());
                item.addField(new InputField(Labels.ANSWER_PARAM, Labels.ANSWER_PARAM, CommonUtils.joinList(next.getOptionLabels(), ","), "", InputField.InputType.COMBO));
                return item;
            }
        }
    }

    /**
     * Looks the topic up by the topic parameter. Without a problem, it prompts using the first
     * example, so a topic's examples must not be empty. With a problem, it solves in the
     * background and sends the result through buildSolverResult to the sink.
     */
    private static ValueItem buildMathSolver(Map<String, String> args, Context context, ResultSink sink){
        ValueItem item = new ValueItem("");
        String topicKey = args.get(Labels.TOPIC_PARAM);
        Topic topic = Topic.findTopic(topicKey);
        if (topic != null) {
            if (!args.containsKey(Labels.PROBLEM_PARAM)) {
                item.addText(CommonUtils.formatPlaceholders(Labels.TOPIC_PROMPT, topic.subtopic, topic.topic, topic.examples.get(0)));
                item.addField(new InputField(Labels.PROBLEM_PARAM, Labels.PROBLEM_LABEL, "", "", InputField.InputType.TEXT));
                item.addLines(topic.examples);
                return item;
            } else {
                final String problem = args.get(Labels.PROBLEM_PARAM);

                SolveListener callback = new SolveListener() { @Override public void onResult(WorkingsBlock workings) { sink.accept(buildSolverResult(problem, topic, workings)); }};
                // The task gets the topic key and the problem as its two arguments and reports
                // back through the callback on completion.
                new SolverDispatcher.SolveTask(context, callback).execute(topicKey, problem);

                // The bound is the array length, so the index always falls inside the wait
                // messages as long as the array is not empty.
                int msg_idx = new Random().nextInt(Labels.WAIT_MESSAGES.length);
                item.addText(Labels.WAIT_MESSAGES[msg_idx]);
                item.setLoading(true);
                return item;
            }
        } else {
            // An unknown or missing topic key gives an info warning and starts no solve.
            item.addText(CommonUtils.formatPlaceholders(Labels.TOPIC_NOT_FOUND, topicKey));
            item.setInfo(true);item.setWarning(true);
            return item;
        }
    }
}
