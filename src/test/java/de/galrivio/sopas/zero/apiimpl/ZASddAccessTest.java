/*
 * Checks that ZASddAccess, reading Package.xml from the folder URL it is given, rejects a package
 * description with an incomplete entry. It also checks that the rejection repeats on a second
 * round of calls.
 */
package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.zero.api.ZAException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;

import static org.junit.Assert.fail;

public class ZASddAccessTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void entryLackingAnAttributeFailsOnEveryCall() throws Exception {
        // Every entry is complete except the second Prop, which lacks Value, and the TextResource,
        // which lacks PackageName, so each expected failure traces to one missing attribute.
        Files.write(dir.newFile("Package.xml").toPath(), ("<JarDescription Version=\"1.0\"><Device>"
                + "<Ident><DeviceInfo Name=\"D\" Version=\"1\"/></Ident>"
                + "<Properties><Prop Ident=\"sUDD.xml\" Value=\"d.xml\"/><Prop Ident=\"Mode\"/></Properties>"
                + "<Resources><TextResource BundleName=\"Texts\"/></Resources>"
                + "</Device></JarDescription>").getBytes("UTF-8"));
        ZASddAccess access = new ZASddAccess(dir.getRoot().toURI().toURL());
        // The second round fails if a call that threw once answers normally the next time.
        for (int call = 0; call < 2; call++) {
            try {
                // getProperties may fail with any RuntimeException, while getResources must throw
                // ZAException specifically.
                access.getProperties();
                fail("Prop without Value accepted");
            } catch (RuntimeException expected) {
            }
            try {
                access.getResources();
                fail("Resources without PackageName accepted");
            } catch (ZAException expected) {
            }
        }
    }
}
