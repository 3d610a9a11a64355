/*
 * Shows a throwable that another screen put into the intent. createPresenter reads it from the
 * IntentExtras.EXCEPTION extra and gives it to the presenter. showException is the contract method
 * that fills the three bound text views, so the bindings must be in place before it runs.
 */
package com.galrivio.safetyassistant.presentation.debugshowexception;

import android.widget.TextView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseView;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug screen that shows the class name, message and stack trace of a throwable passed in the intent.
 */
public class DebugShowExceptionView extends BaseView<DebugShowExceptionPresenter> implements DebugShowExceptionContract
{
    @BindView(R.id.debug_show_exception_txtName) TextView txtName;
    @BindView(R.id.debug_show_exception_txtMessage) TextView txtMessage;
    @BindView(R.id.debug_show_exception_txtStacktrace) TextView txtStacktrace;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_debug_show_exception;
    }

    @Override
    public DebugShowExceptionPresenter createPresenter()
    {
        // getSerializableExtra gives null when the extra is missing, and that null goes to the
        // presenter unchanged.
        Throwable e = (Throwable) getIntent().getSerializableExtra(IntentExtras.EXCEPTION);
        return new DebugShowExceptionPresenterImpl(this, e);
    }

    @Override
    public void setupToolbar()
    {
        applyToolbarConfig(new ToolbarTitle(R.string.debug_show_exception_toolbar_label));
    }

    @Override
    public void showException(Throwable e)
    {
        txtName.setText(e.getClass().getName());
        // getMessage may be null when the throwable was created without a message.
        txtMessage.setText(e.getMessage());

        // printStackTrace writes the full trace, including any chain of causes, into an in-memory
        // buffer. This gives the text view one string.
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        txtStacktrace.setText(errors.toString());
    }
}
