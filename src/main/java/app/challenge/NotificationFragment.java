/*
 * Shows the challenge notice in a WebView through the ServerTabFragment hooks: location supplies
 * "challenge_notice", keep stores the server's answer, and bind displays what is stored.
 */
package app.challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.NotificationMessages;
import com.qualera.gen.Utils;

/**
 * Shows the challenge notice, an HTML text fetched from the challenge server and kept for offline
 * reading.
 */
public class NotificationFragment extends ServerTabFragment {
    WebView noticeBox;

    @Override
    String location(){
        return "challenge_notice";
    }

    @Override
    void keep(String response){
        // The whole answer is the notice.
        challenge.saveNotice(response);
    }

    @Override
    void bind(){
        String notice = challenge.getNotice();
        // A missing or blank notice falls back to the fixed empty-notice HTML.
        if(notice == null || notice.trim().length() == 0)
            notice = NotificationMessages.emptyNoticeHtml;
        Utils.loadHtml(noticeBox, notice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_notification, container, false);
        noticeBox = v.findViewById(R.id.challenge_notice_box);
        progressBar = v.findViewById(R.id.progress_bar);
        // bind runs before fetch, so the kept notice shows without waiting for the server.
        bind();
        fetch();
        return v;
    }
}
