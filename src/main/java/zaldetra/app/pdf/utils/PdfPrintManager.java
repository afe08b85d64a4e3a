/*
 * After the base class has built the cut document, the override of cutPages prints it. It picks a
 * printer matching the template's name, seeds the dialog with the page range and orientation, and
 * rebuilds the page format from the printable area the dialog returns. A finally block closes the
 * document, so it is released whether printing succeeds, is cancelled or fails, and PdfHandler's
 * try-with-resources then calls close a second time.
 */
package zaldetra.app.pdf.utils;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;

import org.apache.pdfbox.printing.PDFPrintable;

import zaldetra.app.pdf.PdfPageRenderer;
import zaldetra.app.template.PdfTemplate;
import zaldetra.utils.Utils;

/**
 * Cuts the document, then prints it through the Java print dialog, with the template's orientation
 * preselected and written back to the template after a confirmed dialog (on disk only when the
 * templates are next saved).
 */
public class PdfPrintManager extends PdfManager
{

  public PdfPrintManager(File pdfFile, PdfTemplate model) throws Exception
  {
    super(pdfFile, model);
  }

  //PageFormat set papel
  public PageFormat pageFormat(final PrinterJob job, PrintRequestAttributeSet aset)
  {
    // Keeps the paper size and orientation from the job's format and replaces only the imageable
    // area with the dialog's printable area, converted from inches to points at 72 per inch. For
    // example, a 0.25 inch margin becomes 18 points and an 8 inch width becomes 576. validatePage
    // then fits the result to the printer's limits.
    PageFormat pf = job.getPageFormat(aset);
    Paper p = pf.getPaper();
    int pageOrientation = pf.getOrientation();
    double paperWidth = p.getWidth();
    double paperHeight = p.getHeight();
    PdfUtil.debug("PrintPdfDoc.pageFormat", p);
    Paper paper = new Paper();
    paper.setSize(paperWidth, paperHeight);
    MediaPrintableArea mpa = (MediaPrintableArea) aset.get(MediaPrintableArea.class);
    // A dialog that chose no printable area leaves the job's own page format.
    if (mpa == null) return job.validatePage(pf);
    float[] areaMm = mpa.getPrintableArea(MediaPrintableArea.MM);
    
    System.out.printf("media:x=%s,y=%s,w=%s,h=%s\n", areaMm[0], areaMm[1], areaMm[2], areaMm[3]);
    float[] area = mpa.getPrintableArea(MediaPrintableArea.INCH);
    // inches to points
    for(int i=0; i<area.length; i++)
    {
      area[i] = area[i] * 72.0F;
    }
    paper.setImageableArea(area[0], area[1], area[2], area[3]);
    PageFormat pageFormat = new PageFormat();
    pageFormat.setPaper(paper);
    pageFormat.setOrientation(pageOrientation);
    return job.validatePage(pageFormat);
  }

  @Override
  public boolean cutPages(List<PdfPageRenderer> pagesView) throws Exception
  {
    super.cutPages(pagesView);
    try
    {
      PrinterJob job = PrinterJob.getPrinterJob();
      System.out.println(job.getClass().getCanonicalName());
      PrintService ps = Utils.findPrintService(model.impresora);
      // Without a matching service the job keeps its default printer.
      if (ps != null)
      {
        job.setPrintService(ps);
      }
      PrintRequestAttributeSet aset = getPrefe(job);
      // Cancelling returns false here, and the finally block still closes the document.
      if (!job.printDialog(aset))
      {
        return false;
      }
      guardarPrefe(aset);

      //set tam papel
      PageFormat pageFormat = pageFormat(job, aset);
      PdfUtil.debug("PrintPdfDoc.doInBackground", pageFormat);
      Book book = new Book();
      // One PDFPrintable with a single format covers every page of the cut document; print
      // receives the same attributes the dialog edited.
      book.append(new PDFPrintable(document), pageFormat, document.getNumberOfPages());
      job.setPageable(book);
      job.print(aset);
      return true;
    }
    finally
    {
      close();
    }
  }

  /**
   * Printing is this manager's way of saving: nothing is written to the output folder.
   */
  public boolean cutPagesAndSave(List<PdfPageRenderer> pagesView) throws Exception
  {
    return cutPages(pagesView);
  }

  public void guardarPrefe(PrintRequestAttributeSet aset)
  {
    // Maps the chosen orientation to the template codes 0 to 3 read by getPrefe; any other or
    // absent value leaves model.orientacion unchanged.
    Attribute atributo = aset.get(OrientationRequested.class);
    if (atributo != null)
    {
      if (atributo == OrientationRequested.PORTRAIT)
      {
        model.orientacion = 0;
      }
      else
      if (atributo == OrientationRequested.LANDSCAPE)
      {
        model.orientacion = 1;
      }
      else
      if (atributo == OrientationRequested.REVERSE_LANDSCAPE)
      {
        model.orientacion = 2;
      }
      else
      if (atributo == OrientationRequested.REVERSE_PORTRAIT)
      {
        model.orientacion = 3;
      }
    }
  }

  public PrintRequestAttributeSet getPrefe(final PrinterJob job)
  {
    PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
    // The range spans every page of the already cut document, so this must run after
    // super.cutPages.
    aset.add(new PageRanges(1, document.getNumberOfPages()));
    switch (model.orientacion)
    {
      case 0:
        aset.add(OrientationRequested.PORTRAIT);
        break;
      case 1:
        aset.add(OrientationRequested.LANDSCAPE);
        break;
      case 2:
        aset.add(OrientationRequested.REVERSE_LANDSCAPE);
        break;
      case 3:
        aset.add(OrientationRequested.REVERSE_PORTRAIT);
        break;
      // An orientacion outside 0 to 3 is taken from the printer's default page: wider than tall
      // preselects landscape, otherwise portrait.
      default:
        PageFormat format = job.defaultPage();
        if(format.getWidth() > format.getHeight())
        {
          aset.add(OrientationRequested.LANDSCAPE);        
        }
        else
        {
          aset.add(OrientationRequested.PORTRAIT);            
        }
    }
    return aset;
  }

}
