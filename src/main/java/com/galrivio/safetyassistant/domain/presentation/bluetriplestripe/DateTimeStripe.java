/*
 * SubtitleStripe variant that shows a date in the label and a time in the value, each with a fixed
 * leading icon. The icons are set at construction, but both rows stay hidden until setTimestamp
 * supplies text.
 */
package com.galrivio.safetyassistant.domain.presentation.bluetriplestripe;

import android.content.Context;
import android.util.AttributeSet;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.util.DateTimeFormatter;

public class DateTimeStripe extends SubtitleStripe {

    public DateTimeStripe(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView(context);
    }

    private void setupView(Context context) {
        setLabelTextIcon(R.drawable.ic_date_grey);
        setValueTextIcon(R.drawable.ic_time_grey);
    }

    /**
     * Setting both texts also makes both rows visible.
     */
    public void setTimestamp(long timestamp) {
        setLabelText(DateTimeFormatter.formatDate(timestamp));
        setValueText(DateTimeFormatter.formatTime(timestamp));
    }
}
