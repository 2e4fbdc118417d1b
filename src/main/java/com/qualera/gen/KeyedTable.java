/*
 * Holds a table as key names plus rows, field i of each row belonging to key i, and turns it into
 * one value list per key.
 */
package com.qualera.gen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyedTable {
    List<String> keys = new ArrayList<>();
    List<String[]> rows = new ArrayList<>();

    public int keyCount() { return keys.size();}
    public void addKey(String key){ keys.add(key); }
    public void addRow(String... fields){ rows.add(fields); }
    public int rowCount(){ return rows.size(); }
    /**
     * Keys keep insertion order; keys [a, b] with rows (1, 2) and (3, 4) give {a=[1, 3], b=[2,
     * 4]}. Each row needs at least keyCount() fields, and a repeated key keeps only its last
     * column.
     */
    public Map<String,List<String>> toMap(){
        String key; String [] row;
        Map<String,List<String>> map    = new LinkedHashMap<>();
        int keyIndex,rowIndex, kc= keyCount(), rc = rowCount();
        for(keyIndex=0;keyIndex<kc;keyIndex++){
            key = keys.get(keyIndex);
            List<String> values = new ArrayList<>();
            for(rowIndex=0;rowIndex<rc;rowIndex++){
                row = rows.get(rowIndex);
                values.add(row[keyIndex]);
            }
            map.put(key,values);
        }
        return map;
    }

}
