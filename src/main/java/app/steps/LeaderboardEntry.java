/*
 * Turns one leaderboard row, a map of short string fields, into the values a list row shows.
 */
package app.steps;

import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.CommonUtils;

public class LeaderboardEntry {
	public String name;
	public String time;
	public String state;
	public String score;
	public String device;
	public boolean own;
	public String rank;
	
	public LeaderboardEntry(LinkedTreeMap<String, String> treeMap){
		rank=treeMap.get("rank");
		name=treeMap.get("un");
		state=treeMap.get("us");
		score=treeMap.get("bs");
		time=treeMap.get("bt");
		// A time of "0" is kept as the text "0"; any other value is parsed as an integer and
		// formatted as a short duration.
		if(!time.equals("0")){
			time=CommonUtils.formatShortDuration(Integer.valueOf(time));
		}
		device=treeMap.get("dv");
		String photo=treeMap.get("upp");
		// own is true only when the row's "me" field is exactly "1".
		own=treeMap.get("me").equals("1");
	}
	
}
