/*
 * Holds a start and end time, two label arrays and two vectors. toDisplayString formats each
 * non-negative time after its translated label, and joins the two with " - " only when both are
 * present.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class TimeRange
{
    public long startTime;
    public long endTime;
    public String labels[];
    public String rangeLabels[];
    public Vector entries;
    public Vector pending;

    public TimeRange()
    {
        rangeLabels = new String[2];
        entries = new Vector();
        pending = new Vector();
    }

    public final String toDisplayString()
    {
        String s = "";
        String s1;
        // A negative time counts as absent. For example, a start of -1 with an end set yields only
        // the end label and time.
        if (startTime >= 0L)
            s1 = (new StringBuilder()).append(NameTranslations.startLabel).append(Util.formatTime(startTime)).toString();
        else
            s1 = "";
        if (endTime >= 0L)
            s = (new StringBuilder()).append(NameTranslations.endLabel).append(Util.formatTime(endTime)).toString();
        if (startTime >= 0L && endTime >= 0L)
            s1 = (new StringBuilder()).append(s1).append(" - ").toString();
        return (new StringBuilder()).append(s1).append(s).toString();
    }
}
