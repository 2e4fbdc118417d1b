/*
 * Loads topic and subtopic entries from an XML asset once into a static map keyed "topic:
 * subtopic". Each entry holds example expressions converted to HTML entity text by MathText.
 * findTopic looks up a user phrase in that map, first by exact case-insensitive key and then by
 * the key sharing the most words with it. Instance methods present a topic's examples as
 * suggestions, a numbered list or a random pick.
 */
package app.algebra;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import app.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Topic
{
    public String topic = "";
    public String subtopic = "";
    public String topicClass = "";
    public String subtopicClass = "";
    public List< String > examples = new ArrayList<>();
    /**
     * Cache filled by loadTopics and returned by reference to callers.
     */
    static Map<String, Topic> topicsByKey = new LinkedHashMap<>();

    public Topic( String topic, String topicClass, String subtopic, String subtopicClass, List< String > examples )
    {
        this.topic = topic;
        this.topicClass = topicClass;
        this.subtopic = subtopic;
        this.subtopicClass = subtopicClass;
        this.examples = examples;
    }

    /**
     * Returns the first key equal to the phrase, ignoring case. Otherwise it returns the key with
     * the largest word overlap; a tie keeps the earlier key in file order, and no shared word at
     * all gives null.
     */
    public static Topic findTopic( String match )
    {
        match = match.toLowerCase();

        Map<String, Topic> topics = loadTopics();
        List<String> words = TextUtils.tokenizeWords( match, "" );
        int topWordCount = 0;
        Topic closestMatch = null;

        Set<String> keys = topics.keySet();
        for ( String key : keys )
        {
            String lcKey = key.toLowerCase();

            if ( lcKey.equals( match ) )
            {
                return topics.get( key );
            }
            else
            {
                List<String> keyWords = TextUtils.tokenizeWords( key, "" );
                List<String> common = CommonUtils.intersect( keyWords, words );
                int ncommon = common.size();
                if ( ncommon > 0 )
                {
                    if ( ncommon > topWordCount )
                    {
                        closestMatch = topics.get( key );
                        topWordCount = ncommon;
                    }
                }
            }
        }

        return closestMatch;
    }

    /**
     * The cache counts as filled once it holds any entry. An asset with no subtopics leaves it
     * empty, so the file is read and parsed again on each call.
     */
    public static Map< String, Topic > loadTopics()
    {
        if ( topicsByKey.size() > 0 )
        {
            return topicsByKey;
        }
        final String filename = "TextData/topics.xml";
        final Context ctx = AppController.getInstance().getApplicationContext();
        String text = FileUtils.readAssetText( ctx, filename );
        Document dom = Utils.parseXml( text );
        Element root = dom.getDocumentElement();
        NodeList topics = root.getElementsByTagName( "topic" );
        int ntopics = topics.getLength();
        for ( int i = 0; i < ntopics; i++ )
        {
            Element etopic = ( Element ) topics.item( i );
            String topicName = etopic.getAttribute( "name" );
            String topicClass = etopic.getAttribute( "class" );
            // getElementsByTagName returns all descendants with that tag, so every stopic element
            // anywhere under the topic becomes an entry.
            NodeList subtopics = etopic.getElementsByTagName( "stopic" );
            int nsubtopics = subtopics.getLength();
            for ( int j = 0; j < nsubtopics; j++ )
            {
                Element subtopic = ( Element ) subtopics.item( j );
                String subtopicName = subtopic.getAttribute( "name" );
                String subtopicClass = subtopic.getAttribute( "class" );
                List<String> examples = new ArrayList<>();
                NodeList subExamples = subtopic.getElementsByTagName( "example" );
                int nexamples = subExamples.getLength();
                for ( int k = 0; k < nexamples; k++ )
                {
                    Element example = ( Element ) subExamples.item( k );
                    String expression = example.getTextContent();
                    String html = MathText.applyReplacements( expression, MathText.htmlEntitySymbols() );
                    examples.add( html );
                }
                Topic topicObj = new Topic( topicName, topicClass, subtopicName, subtopicClass, examples );
                // Two subtopics with the same combined name share a key, and the later one
                // replaces the earlier.
                String name = topicName + ": " + subtopicName;
                topicsByKey.put( name, topicObj );
            }
        }

        return topicsByKey;
    }

    public static List<String> allTopicKeys()
    {
        return CommonUtils.setToList( loadTopics().keySet() );
    }

    /**
     * Lists the topic's own examples first, then every topic key.
     */
    public List<String> getSuggestions()
    {
        List<String> suggestions = new ArrayList<>();

        suggestions.addAll( examples );
        suggestions.addAll( allTopicKeys() );

        return suggestions;
    }


    /**
     * Each entry is framed by CRLF pairs, so examples x and y give "\r\n1.  x\r\n\r\n2.  y\r\n".
     */
    public String toNumberedList()
    {
        String display = "";
        int count = 0;
        for ( String elem : examples )
        {
            count += 1;
            display += "\r\n" + count + ".  " + elem + "\r\n";
        }

        return display;
    }

    /**
     * Needs at least one example, since Random.nextInt(0) throws IllegalArgumentException.
     */
    public String randomExample()
    {
        Random randomGenerator = new Random();
        int loc = randomGenerator.nextInt( examples.size() );
        return examples.get( loc );
    }
}
