package app.pickers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.app.datetimelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Plain Application: the picker needs only its layout, not the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerTest {

    @Test
    public void padsAndWraps() {
        TimePicker picker = new TimePicker(RuntimeEnvironment.getApplication(), null);
        // Single digits are padded to two.
        picker.setHour("7");
        picker.setMin("5");
        assertEquals("07:05", picker.getHour() + ":" + picker.getMin());

        picker.setHour("23");
        // 23 plus one wraps to 00, and 05 minus one gives 04.
        picker.findViewById(R.id.hour_plus).performClick();
        picker.findViewById(R.id.min_minus).performClick();
        assertEquals("00:04", picker.getHour() + ":" + picker.getMin());
    }
}
