package com.quasator.storyhighlightmaker.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Page event of the licence PDFs: fills each page with white under its content, so the captured
 * licence view has a plain page behind it whatever size the page was given.
 */
public class PdfBackground extends PdfPageEventHelper {

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte canvas = writer.getDirectContentUnder();
        Rectangle rect = document.getPageSize();
        canvas.saveState();
        canvas.setRGBColorFill(255, 255, 255);
        canvas.rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
        canvas.fill();
        canvas.restoreState();
    }
}
