package app.steps;

/**
 * What a step tells of its current item: its title, the model answer (value), the answer typed
 * for it (note), its marks (amount) and the name of its marking group.
 */
public class StepInfo {
	public String value = "";
	public String note = "";
	public String title = "";
	public String amount = "";
	public String name = "";
	
	/**
	 * Fills the [Title], [Answer], [Note], [Marks] and [Group] placeholders of text with this
	 * item's values.
	 */
	public String translate(String text){
		return text.replace("[Title]", title).replace("[Answer]", value).replace("[Note]", note)
				.replace("[Marks]", amount).replace("[Group]", name);
	}
}
