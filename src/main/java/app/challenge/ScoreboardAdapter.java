/*
 * Shows a list of ScoreRow items in a RecyclerView, one inflated item layout per row. Binding
 * writes the rank and cells 1 to 4 into text boxes, and each holder keeps the row it last bound so
 * that its click listener, set once when the holder is created, opens an alert with that row's
 * full text.
 */
package app.challenge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardAdapter extends RecyclerView.Adapter<ScoreboardAdapter.ScoreViewHolder>{

    private List<ScoreRow> rows = new ArrayList<>();

    public ScoreboardAdapter(List<ScoreRow> rows, Context context){
        this.rows = rows;
    }

    @Override
    public int getItemCount(){
        return rows.size();
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int pos){
        ScoreRow row = rows.get(pos);
        holder.rankBox.setText(row.rank);
        holder.item1Box.setText(row.getCellText(1));
        holder.item2Box.setText(row.getCellText(2));
        holder.item3Box.setText(row.getCellText(3));
        holder.item4Box.setText(row.getCellText(4));

        // Holders are reused for different positions, so the row must be reassigned on every bind
        // for the click alert to match what is shown.
        holder.row = row;
        holder.position = pos;
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos){
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.challenge_scoreboard_recycler_item, viewGroup, false);

        return new ScoreViewHolder(v);
    }

    public class ScoreViewHolder extends RecyclerView.ViewHolder {
        public TextView rankBox;
        public TextView item1Box, item2Box, item3Box, item4Box;
        public View clickLayout = null;

        public ScoreRow row;
        public int position;

        public ScoreViewHolder(View itemView){
            super(itemView);

            clickLayout = itemView.findViewById(R.id.click_layout);
            rankBox = itemView.findViewById(R.id.rank_box);
            item1Box = itemView.findViewById(R.id.item1_box);
            item2Box = itemView.findViewById(R.id.item2_box);
            item3Box = itemView.findViewById(R.id.item3_box);
            item4Box = itemView.findViewById(R.id.item4_box);

            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toText lists every cell, including cell 0, one per line.
                    String message = row.toText();
                    Utils.showAlert(view.getContext(), message, "Scoreboard");
                }
            });
        }
    }
}
