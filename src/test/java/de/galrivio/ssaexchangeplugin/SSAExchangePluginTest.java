/*
 * Checks the getFileUrlToOpen action of the SSA exchange plug-in through a CordovaHost. The action
 * answers with the data URI of the intent that started the activity, or of an intent delivered
 * later through the plug-in manager's onNewIntent. It answers OK with a null message when there is
 * no such intent. Another action answers ERROR with a JSON message naming
 * SSAExchangePluginNotImplementedException.
 */
package de.galrivio.ssaexchangeplugin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import de.galrivio.CordovaHost;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SSAExchangePluginTest {

    @Test
    public void fileUrlToOpenIsTheDataOfTheOpeningIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://downloads/config.ssa"));
        // The activity is created with the VIEW intent and taken through its start-up lifecycle
        // before the host is built around it.
        CordovaHost host = new CordovaHost(Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get());
        PluginResult result = host.call("SSAExchangePlugin", "getFileUrlToOpen", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("content://downloads/config.ssa", result.getStrMessage());
    }

    @Test
    public void fileUrlToOpenIsTheDataOfANewIntent() {
        // The default host supplies no opening intent with data.
        CordovaHost host = new CordovaHost();
        // Cordova's web view hands the intents of the running host activity to its plug-ins
        host.pluginManager.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://downloads/new.ssa")));
        assertEquals("content://downloads/new.ssa", host.call("SSAExchangePlugin", "getFileUrlToOpen", "[]").getStrMessage());
    }

    @Test
    public void withoutFileTheAnswerIsEmpty() {
        PluginResult result = new CordovaHost().call("SSAExchangePlugin", "getFileUrlToOpen", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The answer is OK with a null message, not an empty string.
        assertEquals(PluginResult.MESSAGE_TYPE_NULL, result.getMessageType());
    }

    @Test
    public void otherActionsAreNotImplemented() throws Exception {
        PluginResult result = new CordovaHost().call("SSAExchangePlugin", "exportFile", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("SSAExchangePluginNotImplementedException", new JSONObject(result.getMessage()).getString("exception"));
    }
}
