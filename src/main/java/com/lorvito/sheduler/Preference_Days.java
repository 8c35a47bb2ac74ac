/*
 * A settings row that shows the seven weekday labels, drawing active days in bold green and
 * inactive days in normal gray. setDaysView stores a color and typeface for each day in fields and
 * applies them straight away if the label views exist. onBindView applies the stored fields again
 * whenever the row is bound, so a state set before the views were created still shows.
 * onCreateView must run before onBindView, because it fills the label fields that onBindView uses.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference_Days extends Preference{

    private TextView mon;
    private TextView tue;
    private TextView wed;
    private TextView thu;
    private TextView fri;
    private TextView sat;
    private TextView sun;

    /**
     * These four constants are the two styles a day's flag chooses between.
     */
    private final int default_color = Color.GRAY;
    private final int default_typeface = Typeface.NORMAL;
    private final int active_color = Color.GREEN;
    private final int active_typeface = Typeface.BOLD;

    /**
     * Each day starts as white and normal until setDaysView reads a '0' or '1' for it; any other
     * character leaves that day's earlier value.
     */
    private int mon_color = Color.WHITE;
    private int tue_color = Color.WHITE;
    private int wed_color = Color.WHITE;
    private int thu_color = Color.WHITE;
    private int fri_color = Color.WHITE;
    private int sat_color = Color.WHITE;
    private int sun_color = Color.WHITE;

    private int mon_typeface = Typeface.NORMAL;
    private int tue_typeface = Typeface.NORMAL;
    private int wed_typeface = Typeface.NORMAL;
    private int thu_typeface = Typeface.NORMAL;
    private int fri_typeface = Typeface.NORMAL;
    private int sat_typeface = Typeface.NORMAL;
    private int sun_typeface = Typeface.NORMAL;

    public Preference_Days(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Every call inflates a new layout and points the seven label fields at it, replacing the
        // views from any earlier call.
        LinearLayout dialogView = (LinearLayout)
                LayoutInflater.from(getContext()).inflate(R.layout.days, null);

        mon= dialogView.findViewById(R.id.textview_monday);
        tue= dialogView.findViewById(R.id.textview_tuesday);
        wed= dialogView.findViewById(R.id.textview_wednesday);
        thu= dialogView.findViewById(R.id.textview_thursday);
        fri= dialogView.findViewById(R.id.textview_friday);
        sat= dialogView.findViewById(R.id.textview_saturday);
        sun= dialogView.findViewById(R.id.textview_sunday);

        return dialogView;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // This styles the fields filled by onCreateView, not the view argument; the two are the
        // same only when the argument is the view onCreateView returned.
        mon.setTextColor(mon_color);
        tue.setTextColor(tue_color);
        wed.setTextColor(wed_color);
        thu.setTextColor(thu_color);
        fri.setTextColor(fri_color);
        sat.setTextColor(sat_color);
        sun.setTextColor(sun_color);

        mon.setTypeface(null,mon_typeface);
        tue.setTypeface(null,tue_typeface);
        wed.setTypeface(null,wed_typeface);
        thu.setTypeface(null,thu_typeface);
        fri.setTypeface(null,fri_typeface);
        sat.setTypeface(null,sat_typeface);
        sun.setTypeface(null,sun_typeface);

    }

    // s holds one '0'/'1' flag per weekday, starting with Monday
    public void setDaysView(String s) {

        try { // ignores a null or too short string

            // For example, "1100000" makes Monday and Tuesday bold green and the rest normal gray.
            // Each day is applied before the next one is read, so with "10" only Monday and
            // Tuesday change, and the exception at index 2 leaves Wednesday to Sunday unchanged.
            if (s.charAt(0) == '0') { mon_color = default_color; mon_typeface = default_typeface; }
            else if (s.charAt(0) == '1') { mon_color = active_color; mon_typeface = active_typeface; }

            // The label can be null when setDaysView runs before onCreateView; the stored values
            // are then applied by onBindView.
            if (mon != null) {
                mon.setTextColor(mon_color);
                mon.setTypeface(null, mon_typeface);
            }

            if (s.charAt(1) == '0') { tue_color = default_color; tue_typeface = default_typeface; }
            else if (s.charAt(1) == '1') { tue_color = active_color; tue_typeface = active_typeface; }

            if (tue != null) {
                tue.setTextColor(tue_color);
                tue.setTypeface(null, tue_typeface);
            }

            if (s.charAt(2) == '0') { wed_color = default_color; wed_typeface = default_typeface; }
            else if (s.charAt(2) == '1') { wed_color = active_color; wed_typeface = active_typeface; }

            if (wed != null) {
                wed.setTextColor(wed_color);
                wed.setTypeface(null, wed_typeface);
            }

            if (s.charAt(3) == '0') { thu_color = default_color; thu_typeface = default_typeface; }
            else if (s.charAt(3) == '1') { thu_color = active_color; thu_typeface = active_typeface; }

            if (thu != null) {
                thu.setTextColor(thu_color);
                thu.setTypeface(null, thu_typeface);
            }

            if (s.charAt(4) == '0') { fri_color = default_color; fri_typeface = default_typeface; }
            else if (s.charAt(4) == '1') { fri_color = active_color; fri_typeface = active_typeface; }

            if (fri != null) {
                fri.setTextColor(fri_color);
                fri.setTypeface(null, fri_typeface);
            }

            if (s.charAt(5) == '0') { sat_color = default_color; sat_typeface = default_typeface; }
            else if (s.charAt(5) == '1') { sat_color = active_color; sat_typeface = active_typeface; }

            if (sat != null) {
                sat.setTextColor(sat_color);
                sat.setTypeface(null, sat_typeface);
            }

            // Only the first seven characters are read; any later ones are ignored.
            if (s.charAt(6) == '0') { sun_color = default_color; sun_typeface = default_typeface; }
            else if (s.charAt(6) == '1') { sun_color = active_color; sun_typeface = active_typeface; }

            if (sun != null) {
                sun.setTextColor(sun_color);
                sun.setTypeface(null, sun_typeface);
            }

        }
        catch(StringIndexOutOfBoundsException e) {
        }
        catch(NullPointerException e) {
        }


    } // end of views functions



} // <--- end
