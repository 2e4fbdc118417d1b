/*
 * Shows a caller-supplied list of leaderboard entries as cards in a RecyclerView.
 * onCreateViewHolder inflates a card, and the view holder looks up its child views once.
 * onBindViewHolder then fills those views for the entry at a position, choosing the device icon,
 * the photo and the rank border by the entry's device and own fields. Drawable and colour lookups
 * branch on API level, because the overloads that take a theme exist only on newer releases. Taps
 * are handled inside the view holder, which uses the entry last bound to it and the adapter's
 * context.
 */
package app.exam.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.steps.LeaderboardEntry;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.ProfileActivity;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one LeaderboardEntry per row: rank, name, state, device icon, photo, score and time.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list itself, so the caller's
     * later changes to that list affect getItemCount and binding directly.
     */
    private List<LeaderboardEntry> items = new ArrayList<LeaderboardEntry>();
    /**
     * The context is used for resources, the theme, the photo file and starting the profile screen
     * from a tap.
     */
    private Context context;

    public LeaderboardAdapter(List<LeaderboardEntry> items, Context context) {
        this.items = items;
        this.context = context;
    }




    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder viewHolder,int position) {
        LeaderboardEntry item = items.get(position);
        viewHolder.rankBox.setText(item.rank);
        viewHolder.nameBox.setText(item.name);
        // An empty state shows the literal placeholder text, so the field is never blank.
        String state = item.state.length() == 0 ? "[STATE]" : item.state;
        viewHolder.stateBox.setText(state);
        viewHolder.item = item;

        // The comparison is exact and case-sensitive. Only "ANDROID" gets the phone icon, and any
        // other value, such as "android" or "WINDOWS", gets the desktop icon.
        if(!item.device.equals("ANDROID")) {

            // getDrawable with a theme argument exists only from Lollipop, so older releases use
            // the single-argument form.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) viewHolder.deviceBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_desktop));
            else viewHolder.deviceBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_desktop, context.getTheme()));

        }
        else {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) viewHolder.deviceBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone));
            else viewHolder.deviceBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone, context.getTheme()));
        }

        // The user's own row shows the photo file from the app's files dir. The file name
        // comes from a resource, so every such row uses the same file.
        if(item.own) {

            File photoFile = FileUtils.createFileInFilesDir(context, context.getString(R.string.photo_file_name));
            // A missing or empty file has length 0, so no decode is tried and the photo view keeps
            // whatever image it already holds.
            if(photoFile.length() > 0) {

               Bitmap bitmap = BitmapUtils.decodeBitmap(photoFile);
                viewHolder.photoBox.setImageBitmap(bitmap);
                // Clearing the tint lets the photo show in its own colours. This matters because
                // other rows tint the same view, and holders are reused between rows.
                DrawableCompat.setTintList(viewHolder.photoBox.getDrawable(), (ColorStateList) null);
            }

            // The themed getDrawable is used from M on, and setBackground exists only from Jelly
            // Bean, so releases older than that use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                viewHolder.rankBox.setBackground(context.getResources().getDrawable(R.drawable.username_border2, context.getTheme()));
            else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) viewHolder.rankBox.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.username_border2));
            else viewHolder.rankBox.setBackground( context.getResources().getDrawable(R.drawable.username_border2));

        }
        else {
            // Other rows get the default user icon, tinted in the primary colour, and
            // the plain border.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)viewHolder.photoBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user, context.getTheme()));
            else viewHolder.photoBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user));
            Drawable photo = viewHolder.photoBox.getDrawable();
            // getColor with a theme needs API 23, so the same three-way split also chooses the
            // colour lookup alongside the border call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DrawableCompat.setTintList(photo, ColorStateList.valueOf( context.getResources().getColor(R.color.colorPrimary, context.getTheme())));
                viewHolder.rankBox.setBackground( context.getResources().getDrawable(R.drawable.username_border, context.getTheme()));
            }
            else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                DrawableCompat.setTintList(photo, ColorStateList.valueOf( context.getResources().getColor(R.color.colorPrimary)));
                viewHolder.rankBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.username_border));
            }
            else {
                DrawableCompat.setTintList(photo, ColorStateList.valueOf( context.getResources().getColor(R.color.colorPrimary)));
                viewHolder.rankBox.setBackground( context.getResources().getDrawable(R.drawable.username_border));
            }

        }



        // The labels are built in code; for example, a score of 45 reads "Score: 45".
        viewHolder.scoreBox.setText("Score: "+ item.score);

        String time = "Time: "+ item.time;

        viewHolder.timeBox.setText(time);
        // position and item record the last bind; the click listener reads item at tap time.
        viewHolder.position = position;

    }

    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout's parameters apply, but RecyclerView adds the view
        // itself, hence attachToRoot false.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_leaderboard_list_items, parent, false);
        return new LeaderboardViewHolder(itemView);
    }

    /**
     * The class is inner rather than static, so its click listener can use the adapter's context.
     */
    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        public TextView rankBox;
        public TextView nameBox;
        public TextView stateBox;
        public ImageView deviceBox;
        public TextView scoreBox;
        public TextView timeBox;
        public ImageView photoBox;
        public LeaderboardEntry item = null;
        public int position;

        public LeaderboardViewHolder(View view) {
            super(view);

            rankBox = (TextView) view.findViewById(R.id.rank_box);
            nameBox = (TextView) view.findViewById(R.id.name_box);
            stateBox = (TextView) view.findViewById(R.id.state_box);
            deviceBox = (ImageView) view.findViewById(R.id.device_box);
            scoreBox = (TextView) view.findViewById(R.id.score_box);
            timeBox = (TextView) view.findViewById(R.id.time_box);
            photoBox = (ImageView) view.findViewById(R.id.user_photo_box);
            CardView cardView = (CardView) view.findViewById(R.id.cardView);

            // The listener is set once, when the holder is created, and reads item only at tap
            // time, so it acts on whichever entry was bound most recently.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // item is null until the first bind. Only the own row opens the profile
                    // screen, and taps on other rows do nothing.
                    if(item != null) {

                        if(item.own) {
                            Intent profileIntent = new Intent(context, ProfileActivity.class);
                            context.startActivity(profileIntent);
                        }

                    }

                }
            });
        }

    }

}
