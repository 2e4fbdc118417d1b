/*
 * Hosts an offline chat assistant. onCreate wires the views and a ChatCallback, starts
 * AssistantLoadTask to decrypt and parse the assistant's data off the main thread, then creates
 * the chat adapter. The callback is the assistant's only path to the screen: it adds user lines,
 * replies and suggestion or option bubbles, swaps the autocomplete word list and delays work. When
 * loading ends, onPostExecute stores the Assistant, starts the conversation, wires the send button
 * and sets ready, which the menu's reset item requires.
 */
package com.gallatec.qualera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import app.exam.command.Assistant;
import app.exam.command.ChatAdapter;
import app.exam.command.ChatMessage;
import app.exam.command.ChatNode;
import app.exam.command.Suggestion;

import com.google.gson.Gson;
import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ChatCallback;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.PermissionRequester;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VirtualAssistantActivity extends AppCompatActivity {
    
    /**
     * Launch counter key, raised once per onCreate by markUsage.
     */
    private static String usageKey = "usage_virtual_assistant";
    
    RecyclerView chatList;
    ChatAdapter chatAdapter;
    ProgressBar progressBar;
    ImageButton sendButton;
    AutoCompleteTextView textBox;
    Assistant assistant;
    ChatCallback callback;
    /**
     * False until onPostExecute has stored the assistant; onOptionsItemSelected checks it before
     * using assistant.
     */
    boolean ready = false;
    
    private void setupToolbar(String title){
        
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        lp.setScrollFlags(0); // disable scroll scroll
        toolbar.setLayoutParams(lp);
        
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setSubtitle("Offline Virtual Assistant");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                finish();
            }
        });
    }
    
    public static Map<String, Integer> getUsageCounts() {
        
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> tmp = new HashMap<>();
        
        Integer count = prefs.getInt(usageKey);
        tmp.put(usageKey, count);
        
        return tmp;
    }
    
    public static void markUsage() {
        
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey, 1, true);
    }
    
    /**
     * Inside the anonymous ChatCallback 'this' is the callback, so this helper hands back the
     * activity itself as the Context.
     */
    private android.content.Context getActivityContext(){
        
        return this;
    }
    
    /**
     * Starts with an empty message list; each later message comes in through the callback's add
     * calls.
     */
    private void setupChat() {
        
        chatList.setLayoutManager(new LinearLayoutManager(this));
        List<ChatMessage> chatMessages = new ArrayList<>();
        chatAdapter = new ChatAdapter(chatMessages, this, callback);
        chatList.setAdapter(chatAdapter);
    }
    
    @Override
    public void onBackPressed() {
        
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_assistant);
        setupToolbar("Clara");
        
        chatList = (RecyclerView)findViewById(R.id.recyclerView);
        textBox = (AutoCompleteTextView)findViewById(R.id.text_box);
        sendButton = (ImageButton)findViewById(R.id.send_button);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Each show method adds one ChatMessage and scrolls to the new last index, getItemCount()
        // - 1, so the latest entry is in view.
        callback = new ChatCallback() {
            
            @Override
            public android.content.Context getContext() {
                
                return getActivityContext();
            }
            
            @Override
            public void showUserMessage(String message) { // user
                
                // The boolean is false for lines typed by the user and true for assistant replies.
                ChatMessage chatMessage = new ChatMessage(message, false);
                chatAdapter.addMessage(chatMessage); // add to log
                chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
            
            @Override
            public void showReply(String message, boolean altColor) {
                
                ChatMessage chatMessage = new ChatMessage(message, true);
                chatMessage.setAltColor(altColor);
                chatAdapter.addMessage(chatMessage); // add to log
                chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
            
            @Override
            public void showSuggestions(final List<Suggestion> suggestions) {
                
                // An empty list adds nothing, so no blank bubble appears; showOptions follows the
                // same rule.
                if (suggestions.size() == 0)
                    return;
                
                // Suggestion and option bubbles carry empty text and the user-side flag; their
                // content lives in the attached list.
                ChatMessage chatMessage = new ChatMessage("", false);
                chatMessage.setSuggestions(suggestions);
                chatMessage.setShowSuggestions(true);
                chatAdapter.addMessage(chatMessage); // add to log
                chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
            
            @Override
            public Assistant getAssistant() {
                
                return assistant;
            }
            
            @Override
            public void showOptions(final List<String> options) {
                
                if (options.size() == 0)
                    return;
                
                ChatMessage chatMessage = new ChatMessage("", false);
                chatMessage.setOptions(options);
                chatMessage.setShowOptions(true);
                chatAdapter.addMessage(chatMessage); // add to log
                chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
            
            @Override
            public void clearWords() { // clear words with an empty, non-null adapter
                
                // An empty adapter rather than null is set, so the text box still has an adapter
                // to query.
                textBox.setAdapter(new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_list_item_1, new ArrayList<String>()));
            }
            
            @Override
            public void setWords(List<String> newWords) {
                
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_list_item_1, newWords);
                textBox.setAdapter(adapter);
            }
            
            @Override
            public void runDelayed(Runnable runnable) {
                
                // A Handler built without a Looper binds to the calling thread's Looper; called
                // from the send click, the runnable runs on the main thread 1000 ms later.
                final Handler handler = new Handler();
                handler.postDelayed(runnable, 1000);
            }
        };
        
        // The task runs on the thread pool instead of AsyncTask's serial executor. setupChat comes
        // after it, yet chatAdapter exists before any callback fires, because onPostExecute runs
        // on the main thread only after onCreate has returned.
        new AssistantLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
        setupChat();
        markUsage();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.leaderboard_menu, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        
        // assistant is still null if the screen closes before loading finishes.
        if (assistant != null)
            assistant.shutdown();
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        int id = item.getItemId();
        
        // The reset item works only after loading: it clears the chat log, resets the assistant
        // and starts a fresh conversation.
        if (id == R.id.updateMenu && ready) {
            
            chatAdapter.clearMessages();
            assistant.reset();
            assistant.begin("");
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
        
        // Permission results are handed to PermissionRequester unchanged.
        PermissionRequester.dispatchResult(requestCode, permissions, grantResults);
    }
    
    /**
     * Takes the ChatCallback as its parameter and passes it into the Assistant it builds;
     * progressBar shows for the length of the load.
     */
    private class AssistantLoadTask extends AsyncTask<ChatCallback, Void, Assistant> {
        
        @Override
        protected void onPreExecute() {
            
            progressBar.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected Assistant doInBackground(ChatCallback... callbacks) {
            
            // heavy decryption stuff here
            Gson gson = new Gson();
            List<ChatNode> chatNodes = new ArrayList<>();
            String vaJson = null;
            
            try {
                
                // The asset named by AppConfig.vadFile is read through the application context and
                // decrypted; exceptions from reading or decrypting are caught here.
                vaJson = CryptoUtils.decryptWithDefaultKey(
                        FileUtils.readAssetEncoded(AppController.getInstance().getApplicationContext(), AppConfig.vadFile, true));
            }
            
            catch (Exception exc){}

            // The decrypted JSON is an object of string values: "nodes" holds a JSON list of node
            // JSON strings, "message" a JSON map of string lists, and "classifier" and "entity"
            // are passed through in keyValues. LinkedHashMap keeps the parsed order.
            Map<String, String> vaData = gson.fromJson(vaJson, new LinkedHashMap<String, String>().getClass());
            Type listType = new ArrayList<String>().getClass();
            List<String> nodes = gson.fromJson(vaData.get("nodes"), listType);
            Map<String, List<String>> messageData = gson.fromJson(vaData.get("message"), new LinkedHashMap<String, List<String>>().getClass());
            Map<String, String> keyValues = new LinkedHashMap<>();
            keyValues.put("classifier", vaData.get("classifier"));
            keyValues.put("entity", vaData.get("entity"));
            
            // Each node string is parsed into its own map and wrapped in a ChatNode, in list
            // order.
            for (String nodeJson: nodes) {
                
                Map<String, String> nodeData = gson.fromJson(nodeJson, new LinkedHashMap<String, String>().getClass());
                chatNodes.add(new ChatNode(nodeData));
            }
            
            // callbacks[0] is the ChatCallback passed to executeOnExecutor in onCreate.
            return new Assistant(chatNodes, messageData, callbacks[0], keyValues);
        }
        
        @Override
        protected void onPostExecute(Assistant result) {
            
            // Runs on the main thread; begin("") starts the conversation with no user input.
            assistant = result;
            assistant.begin("");
            
            // The send button is wired only here, so taps made during loading do nothing.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                    // Input is dropped while the assistant is busy and when the trimmed text is
                    // empty.
                    if (assistant.isBusy())
                        return;
                    
                    final String text = textBox.getText().toString().trim();
                    
                    if (text.length() == 0)
                        return;
                    
                    // The user's line shows at once and the box is cleared. handleInput gets the
                    // trimmed text as typed one second later through runDelayed, while the stored
                    // history holds the lower-cased form.
                    callback.showUserMessage(text); // raw, to user
                    textBox.setText(""); // clear
                    
                    try {
                        
                        AppPreferences prefs = AppPreferences.getInstance();
                        // Keeps up to 100 lower-cased past inputs under "va_us". At 100 entries,
                        // the first one in iteration order is removed before adding. A repeated
                        // input does not grow the set. A copy is changed and stored, since a changed
                        // instance from SharedPreferences would not be written.
                        Set<String> set = new HashSet<>(prefs.getStringSet("va_us"));
                        
                        if (set.size() >= 100) {
                            Iterator<String> iterator = set.iterator();
                            String first = iterator.next();
                            set.remove(first);
                        }
                        
                        set.add(text.toLowerCase());
                        prefs.setStringSet("va_us", set);
                    }
                    
                    catch (Exception exc) {}
                    
                    callback.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            
                            assistant.handleInput(text, false);
                        }
                    });
                }
            });
            
            progressBar.setVisibility(View.GONE);
            // ready is set last, after the send listener is in place and the progress bar is
            // hidden.
            ready = true;
        }
    }
}
