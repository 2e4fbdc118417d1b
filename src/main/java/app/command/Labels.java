/*
 * Holds only string constants for the chat commands: parameter names that also serve as field
 * labels, format templates, and fixed replies. The format specifiers in each template must match
 * the arguments in number, order and type.
 */
package app.command;

/**
 * Parameter names and the wording of the chat commands. String.format templates take %s/%d, the
 * {0}-style ones go through CommonUtils.formatPlaceholders.
 */
public class Labels {
    // Parameter names, also the labels of the fields that ask for them
    public static final String ACCOUNT_NAME_PARAM = "account name";
    /**
     * Assistant shows these names to the user through ASK_PARAM; for example, "amount" becomes
     * "Please type the amount."
     */
    public static final String ACCOUNT_NUMBER_PARAM = "account number";
    public static final String ACTIVATION_KEY_PARAM = "activation key";
    public static final String ADDRESS_PARAM = "address";
    public static final String AMOUNT_PARAM = "amount";
    public static final String ANSWER_PARAM = "answer";
    public static final String BANK_PARAM = "bank";
    public static final String CONTACT_PARAM = "phone number";
    public static final String COURSE_PARAM = "course";
    public static final String DEPOSITOR_PARAM = "email";
    public static final String GAME_PARAM = "game";
    public static final String PRICE_CODE_PARAM = "price code";
    public static final String PROBLEM_PARAM = "problem";
    // The recharge PIN of activation_pin
    public static final String QUESTION = "pin";
    public static final String SCHOOL_PARAM = "school";
    public static final String STATE_PARAM = "state";
    public static final String STEP_PARAM = "step";
    public static final String SUBJECT_PARAM = "subject";
    public static final String TOPIC_PARAM = "topic";
    public static final String WORD_PARAM = "word";

    // The STEP_PARAM value, lower-case, that activates by SMS instead of online
    public static final String SMS_STEP = "sms";

    // String.format templates
    public static final String ALREADY_ACTIVATED = "This app is already activated. Your activation key is %s.";
    public static final String CORRECTED_COURSE = "Showing results for %s.\n";
    public static final String SCHOOL_NOT_FOUND = "I could not find a school called %s. Type its full name or its abbreviation.";
    public static final String COURSE_NOT_AT_SCHOOL = "%s does not offer %s.";
    /**
     * The first two %s run together with no separator, so any spacing must come with the
     * arguments. The two %d need integer arguments; a String passed there makes String.format
     * throw IllegalFormatConversionException.
     */
    public static final String COURSE_SUMMARY = "%s%s\nCut-off mark: %d\nThird-choice applicants: %d\nDirect Entry requirement: %s";
    /**
     * The school count, a %d, comes first and the course name second.
     */
    public static final String COURSE_SCHOOL_COUNT = "%d schools offer %s. Type or pick a school to see its requirements.";
    public static final String COURSE_NOT_FOUND = "I could not find the course %s.";
    public static final String DICTIONARY_LOADING = "Looking up %s. The dictionary is still loading, please wait.";
    /**
     * The number to text comes first, then the message itself.
     */
    public static final String SMS_INSTRUCTIONS = "Send an SMS to %s with the text below. It has been copied, so you can paste it.\n%s";
    public static final String SUBJECT_NOT_FOUND = "There is no practice subject called %s.";
    /**
     * The %s takes the list of allowed answers, already joined into one string.
     */
    public static final String INVALID_OPTION = "Please answer with one of %s.";
    public static final String CORRECT_ANSWER = "Correct! The answer is %s.";
    public static final String WRONG_ANSWER = "Wrong. The correct answer is %s.";
    /**
     * Assistant.ask uses this when a node has no ask message of its own, passing the parameter
     * name.
     */
    public static final String ASK_PARAM = "Please type the %s.";

    // {0}-style templates
    public static final String UNSOLVED_PROMPT = "I could not solve that. Type it in one of these forms:\n{0}";
    /**
     * {0} is the topic, {1} its bracketed detail and {2} the example, in that order.
     */
    public static final String TOPIC_PROMPT = "Type a problem on {0} ({1}), for example:\n{2}";
    public static final String SOLVED_PROMPT = "Type another problem, for example:\n{0}";
    public static final String TOPIC_NOT_FOUND = "I could not find the topic {0}. Type a topic such as Algebra or Statistics.";

    // Plain text
    public static final String ACTIVATION_REQUIRED = "You need to activate this app to use the school finder.";
    public static final String INVALID_KEY = "That activation key is not valid for this app. Please check it and try again.";
    public static final String KEY_ACCEPTED = "Your activation key has been accepted. Thank you!";
    public static final String INVALID_PIN = "Please check the PIN and the phone number and try again.";
    public static final String PLEASE_WAIT = "Please wait...";
    public static final String SAVE_DEVICE_NOTE = "Outlets can activate this device for you when you bring it along.";
    public static final String SOLUTION_HEADER = "Solution:";
    public static final String UNSUPPORTED_COMMAND = "Sorry, I can't do that yet.";
    public static final String WORKINGS_HEADER = "Here are the workings:";
    public static final String PROBLEM_LABEL = "Problem";
    /**
     * Names the two games below, so its wording must change with them.
     */
    public static final String NO_SUCH_GAME = "There is no such game. Pick the Letter Game or the Word Game.";
    public static final String LETTER_GAME = "Letter Game";
    public static final String WORD_GAME = "Word Game";
    /**
     * Assistant.finish uses this as the title of the suggestion that starts a closable command
     * again.
     */
    public static final String AGAIN = "Again";
    /**
     * Assistant shows this when the input matches no node and can't be read as a maths problem.
     */
    public static final String NOT_UNDERSTOOD = "Sorry, I did not understand that.";

    public static final String[] WAIT_MESSAGES = {
            "Working it out, please wait...",
            "Solving, one moment...",
            "Let me work through that..."
    };
}
