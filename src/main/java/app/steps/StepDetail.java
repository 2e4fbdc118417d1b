package app.steps;

import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.CommonUtils;

public class StepDetail {
	public String unit;
	public String baseText;
	public String unitSystem;
	public String baseSystem;
	public String divisor;
	public boolean explained;
	public String rank;
	
	/**
	 * Entries "bt" and "me" must be present, or equals throws.
	 */
	public StepDetail(LinkedTreeMap<String, String> treeMap){
		rank=treeMap.get("rank");
		unit=treeMap.get("un");
		unitSystem=treeMap.get("us");
		baseSystem=treeMap.get("bs");
		baseText=treeMap.get("bt");
		// "0" is kept as is. Any other value must parse as an integer, or Integer.valueOf throws.
		if(!baseText.equals("0")){
			baseText=CommonUtils.formatShortDuration(Integer.valueOf(baseText));
		}
		divisor=treeMap.get("dv");
		String upataged=treeMap.get("upp");
		explained=treeMap.get("me").equals("1");
	}
	
}
