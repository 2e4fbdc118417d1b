package app.exam.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.BitmapUtils;

/**
 * Makes the home screen's feature cards: title, description and a tinted icon.
 */
public class CardFactory {

    /**
     * Inflates a card, adds it to the end of the container and returns it, so the caller can set
     * its click listener.
     */
    public View createCard(ViewGroup container, String title, String description, int drawableRes, int tint) {
        Context context = container.getContext();
        View card = LayoutInflater.from(context).inflate(R.layout.start_card_item, container, false);

        TextView titleBox = (TextView) card.findViewById(R.id.card_title);
        TextView descriptionBox = (TextView) card.findViewById(R.id.card_description);
        ImageView iconBox = (ImageView) card.findViewById(R.id.card_icon);

        titleBox.setText(title);
        descriptionBox.setText(description);
        iconBox.setImageDrawable(BitmapUtils.tintDrawable(context, ContextCompat.getDrawable(context, drawableRes), tint));

        container.addView(card);
        return card;
    }
}
