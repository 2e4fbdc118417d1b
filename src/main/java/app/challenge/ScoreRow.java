/*
 * Turns a column-keyed scoreboard into numbered rows of (column name, value) cells for display.
 */
package app.challenge;

import android.support.v4.util.Pair;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class ScoreRow {
    List<Pair<String, String>> cells;
    public String rank;

    public ScoreRow(List<Pair<String, String>> cells, int rank){
        this.cells = cells;
        this.rank = String.valueOf(rank);
    }

    /**
     * An index past the last cell yields an empty pair, so getCellText returns ": " instead of
     * throwing.
     */
    public Pair<String, String> getCell(int index){
        if(cells.size() > index){
            return cells.get(index);
        }else return new Pair<>("", "");
    }

    public String getCellText(int index){
        Pair<String, String> cell = getCell(index);
        return cell.first + ": " + cell.second;
    }

    /**
     * Transposes columns into rows, taking the row count from the first column. Example:
     * {name:[A,B], score:[9,7]} gives row 1 [(name,A),(score,9)] with rank "1" and row 2
     * [(name,B),(score,7)] with rank "2".
     */
    public static List<ScoreRow> fromColumns(LinkedTreeMap<String, List<String>> columns){
        List<ScoreRow> result = new ArrayList<>();
        String[] keys = columns.keySet().toArray(new String[columns.size()]);
        int rowCount = columns.get(keys[0]).size();

        for(int i = 0; i < rowCount; i++){
            List<Pair<String, String>> cells = new ArrayList<>();
            for(String key: keys){
                cells.add(new Pair<>(key, columns.get(key).get(i)));
            }
            result.add(new ScoreRow(cells, i + 1));
        }

        return result;
    }

    public String toText(){
        int cellCount = cells.size();
        String text = "";
        for (int i = 0; i < cellCount; i++){
            Pair<String, String> cell = cells.get(i);
            text += (cell.first + ": " + cell.second + "\n");
        }
        return text;
    }
}
