package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.ChallengeDataProvider;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;

import java.util.Map;

/**
 * A challenge tab whose content comes from the challenge server and is kept, so the last one shows
 * offline. It is fetched when the tab is made and again from the refresh item.
 */
abstract class ServerTabFragment extends Fragment {
    ChallengeData challenge;
    ProgressBar progressBar;

    /** The request's location for the challenge server. */
    abstract String location();

    /** Keeps the server's answer in ChallengeData. */
    abstract void keep(String response);

    /** Shows what ChallengeData keeps. */
    abstract void bind();

    void fetch(){
        Map<String, String> params = FeedbackDialogs.buildParams(location(), "phone", challenge.phone);

        final Context context = getContext().getApplicationContext();
        progressBar.setVisibility(View.VISIBLE);
        UrlUtils.request(context, Request.Method.POST, context.getString(R.string.mobile_query_url), params, new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                keep(response);
                if(getView() == null) return;
                progressBar.setVisibility(View.GONE);
                bind();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.challenge_network_failed, Toast.LENGTH_LONG).show();
                if(getView() == null) return;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.leaderboard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.updateMenu){
            fetch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ChallengeDataProvider or this cast throws.
        challenge = ((ChallengeDataProvider)context).get();
    }
}
