package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.ChallengeDataProvider;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.NotificationMessages;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

import java.util.Map;

/**
 * Shows the challenge notice, an HTML text fetched from the challenge server and kept for offline
 * reading.
 */
public class NotificationFragment extends Fragment {
    ChallengeData challenge;

    WebView noticeBox;
    ProgressBar progressBar;

    private void bindNotice(){
        String notice = challenge.getNotice();
        if(notice == null || notice.trim().length() == 0)
            notice = NotificationMessages.emptyNoticeHtml;
        Utils.loadHtml(noticeBox, notice);
    }

    private void fetchNotice(){
        Map<String, String> params = FeedbackDialogs.buildParams("challenge_notice", "phone", challenge.phone);

        final Context context = getContext().getApplicationContext();
        progressBar.setVisibility(View.VISIBLE);
        UrlUtils.request(context, 1, context.getString(R.string.mobile_query_url), params, new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The whole answer is the notice.
                challenge.saveNotice(response);
                if(getView() == null) return;
                progressBar.setVisibility(View.GONE);
                bindNotice();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_notification, container, false);
        noticeBox = v.findViewById(R.id.challenge_notice_box);
        progressBar = v.findViewById(R.id.progress_bar);
        bindNotice();
        fetchNotice();
        return v;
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
            fetchNotice();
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
