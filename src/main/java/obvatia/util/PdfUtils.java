/*
 * Merges PDF files into one target file with PDFBox.
 */
package obvatia.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public final class PdfUtils {
    private PdfUtils() {
    }

    public static void mergePdfFiles(String target, List<String> files) throws IOException {
        PDFMergerUtility merger = new PDFMergerUtility();
        merger.setDestinationFileName(target);
        for (String file : files) {
            // Sources are appended in list order, so the first path's pages come first.
            merger.addSource(new File(file));
        }
        // The memory-only stream cache keeps the merge's working data in memory rather than in
        // temporary files, so memory use grows with the input size.
        merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
    }
}
