// Stand-in for the device's PDF renderer (the platform's native PdfRenderer, which Robolectric
// lacks): pages and their sizes are read from the document's page objects; a page renders blank.
package tv.wizzard.podcastapp.Views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * Captures the body between each obj and endobj lazily and across lines, so each indirect
     * object is matched on its own.
     */
    private static final Pattern OBJECT = Pattern.compile("obj(.*?)endobj", Pattern.DOTALL);
    /**
     * Matches /Type /Page but not /Type /Pages, because the lookahead rejects an s or any other
     * word character after Page.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");
    /**
     * Captures the four numbers of a MediaBox array, x0 y0 x1 y1, allowing signs and decimals.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer mRealObject;

    /** Width and height in points of each page, in document order. */
    private final List<int[]> mPageSizes = new ArrayList<int[]>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        // ISO-8859-1 maps every byte to one char, so binary stream content cannot break decoding
        // and the patterns see the raw bytes.
        String document = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        // Input that does not begin with the PDF header is rejected with an IOException.
        if (!document.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher object = OBJECT.matcher(document);
        while (object.find()) {
            String dictionary = object.group(1);
            Matcher box = MEDIA_BOX.matcher(dictionary);
            // An object counts as a page only if it has both a Page type and its own MediaBox; a
            // page that inherits its box from a parent is not counted.
            if (PAGE.matcher(dictionary).find() && box.find()) {
                // Size is the upper-right corner minus the lower-left corner, rounded, so [0 0 612
                // 792] gives 612 by 792.
                mPageSizes.add(new int[] {
                        Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                        Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))});
            }
        }
    }

    @Implementation
    protected int getPageCount() {
        return mPageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= mPageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // Builds a real Page through its private constructor, which ShadowPage's constructor
        // intercepts to look up the size.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ReflectionHelpers.ClassParameter.from(PdfRenderer.class, mRealObject),
                ReflectionHelpers.ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int[] mSize;
        private int mIndex;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            mIndex = index;
            // Takes the size from the shadow of the renderer that opened the page, at an index
            // openPage has already checked.
            mSize = ((ShadowPdfRenderer) Shadow.extract(renderer)).mPageSizes.get(index);
        }

        @Implementation
        protected int getIndex() {
            return mIndex;
        }

        @Implementation
        protected int getWidth() {
            return mSize[0];
        }

        @Implementation
        protected int getHeight() {
            return mSize[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Every page comes out plain white, whatever the clip, transform or mode.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
