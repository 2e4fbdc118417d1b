package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.f;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.ChallengeProvider;

/**
 * Displays the about text of the current challenge.
 */
public class AboutFragment extends f {
    ChallengeData challenge;

    private void bindAboutText(View v){
        TextView about = v.findViewById(R.id.about);
        about.setText(challenge.about);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_about, container, false);
        bindAboutText(v);
        return v;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // The host context must implement ChallengeProvider or this cast throws. bindAboutText
        // reads challenge, so it must be set before the view is built.
        challenge = ((ChallengeProvider)context).get();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

    }
}
