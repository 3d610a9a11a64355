/*
 * Builds a Robolectric harness that runs Cordova plug-ins against a real PluginManager and records
 * every PluginResult they send, grouped by callback id. The constructor parses the activity's
 * config.xml and creates a dynamic-proxy CordovaWebView that answers a few calls and stores
 * results. It then builds the manager around that proxy. Tests start an action with exec, then use
 * await or call to run the main looper until enough results have arrived. answers returns a copy
 * of what has been recorded so far. The results map is shared: plug-in threads write to it through
 * the proxy while the test thread polls it.
 */
package de.galrivio;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the Cordova plug-ins: Cordova's own PluginManager with the entries of res/xml/config.xml, on an
 * AppCompatActivity. The web view is a proxy that records the results the plug-ins send to it.
 */
public class CordovaHost {
    public final AppCompatActivity activity;
    public final PluginManager pluginManager;
    /**
     * Keyed by callback id, with each list in arrival order; it is a concurrent map because
     * results can arrive from plug-in threads while the test thread reads it.
     */
    private final Map<String, List<PluginResult>> results = new ConcurrentHashMap<>();
    /**
     * Counter behind callback ids, so ids are unique within one host.
     */
    private int nextId;

    public CordovaHost() {
        // setup() drives the activity through its start-up lifecycle before the host uses it.
        this(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    public CordovaHost(AppCompatActivity activity) {
        this.activity = activity;
        ConfigXmlParser parser = new ConfigXmlParser();
        // Reads res/xml/config.xml through the activity; the parser then supplies both the
        // preferences and the plug-in entries used below.
        parser.parse(activity);
        // A one-element holder, because the lambda needs an effectively final capture and the
        // proxy must exist before the manager that takes it; getPluginManager returns null until
        // the manager is stored.
        PluginManager[] manager = new PluginManager[1];
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendPluginResult":
                            // sendPluginResult passes (result, callbackId), so args[1] is the key
                            // and args[0] the value.
                            results.computeIfAbsent((String) args[1], k -> new ArrayList<>()).add((PluginResult) args[0]);
                            return null;
                        case "getContext":
                            return activity;
                        case "getPluginManager":
                            return manager[0];
                        case "getPreferences":
                            return parser.getPreferences();
                        case "isInitialized":
                            return true;
                        default:
                            // Any other method does nothing; boolean methods get FALSE because a
                            // null cannot be unboxed into a primitive return.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        manager[0] = new PluginManager(webView, new CordovaInterfaceImpl(activity), parser.getPluginEntries());
        // The manager is already stored in the holder, so any plug-in that asks the web view for
        // its manager during init gets this one.
        manager[0].init();
        pluginManager = manager[0];
    }

    /** Runs one action and returns the id of its callback. */
    public String exec(String service, String action, String jsonArgs) {
        // The id is the service name plus a counter, e.g. the first two calls on "Camera" give
        // "Camera0" and "Camera1".
        String callbackId = service + (nextId++);
        pluginManager.exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    /** Runs one action and waits (main looper and plug-in threads) for its first answer. */
    public PluginResult call(String service, String action, String jsonArgs) {
        return await(exec(service, action, jsonArgs), 1);
    }

    /** Waits until the callback has {@code count} answers and returns the last of them. */
    public PluginResult await(String callbackId, int count) {
        // Ten-second deadline measured in wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (answers(callbackId).size() < count) {
            // Runs the tasks queued on the paused main looper, where plug-ins may post work; the
            // short sleep below gives background plug-in threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer on " + callbackId);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        List<PluginResult> list = answers(callbackId);
        // Returns the count-th answer, not the newest: with count 2 it returns index 1 even if a
        // third answer has arrived since.
        return list.get(count - 1);
    }

    public List<PluginResult> answers(String callbackId) {
        // A copy, so callers don't see later additions; an unknown id gives an empty list.
        return new ArrayList<>(results.getOrDefault(callbackId, new ArrayList<>()));
    }
}
