/*
 * Plain holder pairing a list of working lines with text.
 */
package app.algebra;

import java.util.ArrayList;
import java.util.List;

public class WorkingLines {
    public List<String> lines = new ArrayList<>();
    public String text = "";
}
