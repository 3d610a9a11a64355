/*
 * Checks that the exception screen, opened with the intent the error intent factory builds for an
 * exception, shows the exception's class name, its message and a stack trace that names the cause.
 * The text helper reads a TextView by id, so each check compares plain strings.
 */
package com.galrivio.safetyassistant.presentation.debugshowexception;

import android.widget.TextView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DebugShowExceptionViewTest {

    private static String text(DebugShowExceptionView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheExceptionWithItsCause() {
        Exception exception = new IllegalStateException("tag answered 6A82", new java.io.IOException("lost"));
        // setup() drives the activity through create, start and resume, so the views hold their
        // text before they are read.
        DebugShowExceptionView view = Robolectric.buildActivity(DebugShowExceptionView.class, AppComponent.getInstance().errorIntentFactory()
                .createErrorIntent(RuntimeEnvironment.getApplication(), exception)).setup().get();
        assertEquals("java.lang.IllegalStateException", text(view, R.id.debug_show_exception_txtName));
        assertEquals("tag answered 6A82", text(view, R.id.debug_show_exception_txtMessage));
        // Only the cause line is matched, with contains, because the frames above it depend on the
        // test runner's call stack.
        assertTrue(text(view, R.id.debug_show_exception_txtStacktrace).contains("Caused by: java.io.IOException: lost"));
    }
}
