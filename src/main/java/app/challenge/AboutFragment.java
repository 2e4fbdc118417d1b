package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.ChallengeDataProvider;

/**
 * Displays the about text of the current challenge.
 */
public class AboutFragment extends Fragment {
    ChallengeData challenge;

    private void bindAboutText(View v){
        TextView about = v.findViewById(R.id.about);
        about.setText(challenge.about);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_about, container, false);
        bindAboutText(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ChallengeDataProvider or this cast throws. bindAboutText
        // reads challenge, so it must be set before the view is built.
        challenge = ((ChallengeDataProvider)context).get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
