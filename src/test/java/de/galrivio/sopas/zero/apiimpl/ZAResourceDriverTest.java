/*
 * Checks that ZAResourceDriver finds and parses an XML document through the class loader it is
 * given. Layout.xml is written under a pkg folder in a temporary directory whose root is the
 * URLClassLoader's only entry. The driver then reads it by the path pkg/Layout.xml, and the root's
 * Name attribute is checked.
 */
package de.galrivio.sopas.zero.apiimpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class ZAResourceDriverTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void loadsADocumentOfThePackage() throws Exception {
        File xml = new File(dir.newFolder("pkg"), "Layout.xml");
        Files.write(xml.toPath(), "<Layout Name=\"Main\"/>".getBytes("UTF-8"));
        ZAResourceDriver driver = new ZAResourceDriver(new URLClassLoader(new URL[] {dir.getRoot().toURI().toURL()}));
        assertEquals("Main", driver.getDocument("pkg/Layout.xml").getDocumentElement().getAttribute("Name"));
    }
}
