/*
 * Shows the current date, formatted with the pattern in the sharedLangDateDefltFmt string
 * resource, once during inflation; the text does not change afterward. The context-only
 * constructor leaves the view empty.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gm.mpvi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTextView extends TextView {
    private String date;
    private Context context;

    public DateTextView(Context context) {
        super(context);
        this.context = context;
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDateValue();

    }

    public DateTextView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setDateValue();
    }

    private void setDateValue() {
        date = "";
        // The single-argument SimpleDateFormat uses the default locale. The pattern is read
        // through the application context's resources.
        date = new SimpleDateFormat(
                context.getApplicationContext().getString(R.string.sharedLangDateDefltFmt)).format(new Date());

        this.setText(date);

    }
}
