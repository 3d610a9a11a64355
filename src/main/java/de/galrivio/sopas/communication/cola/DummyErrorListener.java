package de.galrivio.sopas.communication.cola;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sample error listener implementation.
 */
public final class DummyErrorListener implements IErrorListener {
    
    private final List<List<?>> m_errors;
    
    public DummyErrorListener() {
        this.m_errors = new ArrayList<List<?>>();
    }
    
    public void onError(String source, Throwable error) {
        this.m_errors.add(Arrays.asList(new Object[] {source, error}));
    }
    
    /** Get list with filed errors. Every entry looks like: {name, exception}. */
    public List<List<?>> getErrors() {
        return this.m_errors;
    }
    
    /** Reset list with filed errors. */
    public void reset() {
        this.m_errors.clear();
    }
}
