package app.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.datetimelib.R;

import java.util.Locale;

/**
 * Hour and minute picker with plus/minus buttons that wrap around; values are two-digit
 * strings ("07"), as the scheduler stores them in "HH:MM".
 */
public class TimePicker extends LinearLayout {

    private int hour;
    private int min;
    private final TextView hourDisplay;
    private final TextView minDisplay;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.timepicker, this, true);
        hourDisplay = findViewById(R.id.hour_display);
        minDisplay = findViewById(R.id.min_display);
        findViewById(R.id.hour_plus).setOnClickListener(v -> setHourValue(hour + 1));
        findViewById(R.id.hour_minus).setOnClickListener(v -> setHourValue(hour - 1));
        findViewById(R.id.min_plus).setOnClickListener(v -> setMinValue(min + 1));
        findViewById(R.id.min_minus).setOnClickListener(v -> setMinValue(min - 1));
        setHourValue(0);
        setMinValue(0);
    }

    public void setHour(String value) {
        // Surrounding spaces are dropped, so " 7" shows as "07". Non-numeric text throws
        // NumberFormatException, and null throws NullPointerException.
        setHourValue(Integer.parseInt(value.trim()));
    }

    public void setMin(String value) {
        setMinValue(Integer.parseInt(value.trim()));
    }

    public String getHour() {
        return pad(hour);
    }

    public String getMin() {
        return pad(min);
    }

    private void setHourValue(int value) {
        // Adding the divisor before the second modulo keeps negative input in range. Minus from 0
        // gives (-1 % 24 + 24) % 24 = 23, and plus from 23 gives 24 % 24 = 0.
        hour = (value % 24 + 24) % 24;
        hourDisplay.setText(getHour());
    }

    private void setMinValue(int value) {
        // Minutes wrap the same way: -1 becomes 59 and 60 becomes 0.
        min = (value % 60 + 60) % 60;
        minDisplay.setText(getMin());
    }

    private static String pad(int value) {
        // Locale.US keeps ASCII digits in the "HH:MM" value whatever the device locale is.
        return String.format(Locale.US, "%02d", value);
    }
}
