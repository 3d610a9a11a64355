/*
 * Replaces PdfDocument's native part under Robolectric: startPage hands out a Page whose Canvas
 * draws on a white bitmap, finishPage files that bitmap with its PageInfo, and writeTo emits one
 * deflated RGB image per page with catalog, page tree and xref table.
 */
package com.galrivio.safetyassistant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for tests: Android's PDF engine behind android.graphics.pdf.PdfDocument, whose native
 * part Robolectric lacks. A page is drawn on a white bitmap of the page's size; writeTo writes a
 * PDF 1.4 file with one page per finished page, each showing its bitmap as an RGB image.
 * Tests register it with @Config(shadows = ShadowPdfDocument.class).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap current;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // Nothing stops a second startPage before finishPage, or a call after close, unlike
        // Android, which throws IllegalStateException; an unfinished bitmap is dropped.
        current = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pageInfos.add(page.getInfo());
        pages.add(current);
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pageInfos;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            int first = 3 + 3 * i;
            Bitmap bitmap = pages.get(i);
            int width = pageInfos.get(i).getPageWidth();
            int height = pageInfos.get(i).getPageHeight();
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Contents " + (first + 1)
                    + " 0 R /Resources << /XObject << /Im0 " + (first + 2) + " 0 R >> >> >>");
            byte[] content = ("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            stream(pdf, offsets, "<< /Length " + content.length + " >>", content);
            byte[] image = rgb(bitmap);
            stream(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + bitmap.getWidth() + " /Height " + bitmap.getHeight()
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length + " >>", image);
        }
        int xref = pdf.size();
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static byte[] rgb(Bitmap bitmap) throws IOException {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
            for (int pixel : pixels) {
                deflater.write(Color.red(pixel));
                deflater.write(Color.green(pixel));
                deflater.write(Color.blue(pixel));
            }
        }
        return bytes.toByteArray();
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] data) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\nstream\n");
        pdf.write(data);
        write(pdf, "\nendstream\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.US_ASCII));
    }
}
