package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;

import org.junit.Test;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class CryptedDocumentTest {

    private static final class Project extends CryptedDocument {
        Project() {
            setRequiredVersion("1.0");
        }
    }

    @Test
    public void writesEncryptedAndReadsBackCheckingTheChecksum() throws Exception {
        Project written = new Project();
        Element root = written.getDOM().createElement("Project");
        root.setAttribute("VersionFile", "1.0");
        root.setAttribute("CheckSum", "0000000000000000000");
        root.setAttribute("Name", "Line 4");
        written.getDOM().appendChild(root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        written.writeToStream(out);
        byte[] bytes = out.toByteArray();
        assertFalse(new String(bytes, "ISO-8859-1").contains("Line 4"));

        Project read = new Project();
        read.loadFromStream(new ByteArrayInputStream(bytes));
        assertEquals("Line 4", read.getDOM().getDocumentElement().getAttribute("Name"));

        written.setEncrypted(false);
        out.reset();
        written.writeToStream(out);
        String plain = out.toString("UTF-8").replace("Line 4", "Line 5");
        try {
            new Project().loadFromStream(new ByteArrayInputStream(plain.getBytes("UTF-8")));
            fail();
        } catch (DocumentFormatException e) {
            assertEquals("TXT.FILE_CHECKSUM_ERROR", e.getMessage());
        }
    }

    @Test
    public void readsBackNonAsciiTextBeforeTheChecksum() throws Exception {
        Project written = new Project();
        Element root = written.getDOM().createElement("Project");
        root.setAttribute("Author", "J\u00f6rg M\u00fcller");
        root.setAttribute("CheckSum", "0000000000000000000");
        root.setAttribute("VersionFile", "1.0");
        written.getDOM().appendChild(root);
        written.setEncrypted(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        written.writeToStream(out);

        Project read = new Project();
        read.loadFromStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("J\u00f6rg M\u00fcller", read.getDOM().getDocumentElement().getAttribute("Author"));
    }

    @Test
    public void fallbackParseDropsOnlyInvalidCharacters() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Project VersionFile=\"1.0\" Name=\"A\u0001B \uD83D\uDE00\"/>";
        Project read = new Project();
        read.loadFromDecryptedStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals("AB \uD83D\uDE00", read.getDOM().getDocumentElement().getAttribute("Name"));
    }
}
