/*
 * Works on a copy of a PDF placed in the cache directory; the constructor loads the copy with
 * PDFBox, decrypts it and clears its properties. cutPages checks the licence or free-use counter.
 * For each selected page it paints the view's elements onto the original page and appends one page
 * per template cut, optionally dropping blank ones, then removes the original pages. The save
 * methods write the document to a dated file, and close releases it and deletes the copy, so calls
 * follow that order.
 */
package zaldetra.app.pdf.utils;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

import juno.util.Dates;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.app.MainFrame;
import zaldetra.app.ads.AdvertisingDialog;
import zaldetra.app.pdf.PdfPageRenderer;
import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.template.PdfTemplate;
import zaldetra.config.AppConfigs;
import zaldetra.storage.AppDemo;
import zaldetra.utils.FileManager;
import zaldetra.utils.LicenseManager;
import zaldetra.utils.Log;

public class PdfManager implements Closeable
{

  public final PDDocument document;
  public final PDFRenderer render;
  private final File temporaryFile;
  private float emptyPageThreshold = 0.90f;
  public final PdfTemplate model;

  public PdfManager(File pdfFile, PdfTemplate model) throws Exception
  {
    Log.d("PdfManager.init: %s", pdfFile);
    // Named by the current millisecond; deleteOnExit is a fallback if close is never reached, and
    // the source file itself is never modified.
    temporaryFile = FileManager.file(AppConfigs.CACHE_DIRECTORY_PATH, System.currentTimeMillis() + ".pdf");
    temporaryFile.deleteOnExit();
    FileManager.copy(pdfFile, temporaryFile);  
    this.document = PDDocument.load(temporaryFile);
    PdfUtil.desencriptar(this.document);
    PdfUtil.clearProperties(this.document);
    this.render = new PDFRenderer(this.document);
    this.model = model;
  }

  public boolean cutPages(List<PdfPageRenderer> pagesView) throws Exception
  {
    if (LicenseManager.get().canTry())
    {
      return executeCutPages(pagesView);
    }
    else
    {
      // Unlicensed runs are counted. Below the limit the counter is raised and saved before
      // cutting. At the limit, an accepted advertising dialog resets it to 1, counting this run,
      // and a declined one falls through to the exception. Example: limit 5, count 5, dialog
      // accepted gives count 1.
      AppDemo demo = AppDemo.get();
      if(demo.count < AppConfigs.getFreeVersionPrintLimit())
      {
        demo.count++;
        AppDemo.dao.save(demo);
        return executeCutPages(pagesView);
      }
      else
      {
        if(showAdvertisingDialog())
        {
          demo.count = 1;
          AppDemo.dao.save(demo);
          return executeCutPages(pagesView);
        }
      }
    }
    throw new Exception("Limited free version");
  }

  private boolean executeCutPages(List<PdfPageRenderer> pagesView) throws Exception
  {
    // noImpBlancoPorc is a percentage: 90 becomes 0.90.
    emptyPageThreshold = (float) (model.noImpBlancoPorc * 0.01);
    Log.d("PdfManager.executeCutPages: emptyPageThreshold=%s", emptyPageThreshold);

    // paginaInicio is 1-based, and paginaFin as an inclusive 1-based end works as the exclusive
    // 0-based end; a paginaFin below 1 means up to the last view. Example: paginaInicio 2,
    // paginaFin 0 and 5 views process views 1 to 4.
    int inicio = model.paginaInicio - 1;
    int fin = model.paginaFin;
    if (fin < 1)
    {
      fin = pagesView.size();
    }
    // Counted before any cut page is appended, so it is the number of original pages. Those pages
    // keep their indices during the loop, which the lookup by pageView.index relies on.
    int pages = document.getNumberOfPages();
    fin = Math.min(fin, pagesView.size());
    for (int i = inicio; i < fin; i++)
    {
      addAllPagesFromView(pagesView.get(i));
    }
    // drop the original pages, keeping only the cut pages appended after them
    PdfUtil.removePages(document, 0, pages - 1);
    return true;
  }

  private boolean showAdvertisingDialog()
  {
    Log.d("PdfManager.showAdvertisingDialog");
    MainFrame frame = MainFrame.getInstance();
    AdvertisingDialog adDialog = new AdvertisingDialog(frame, true);
    return adDialog.showDialog(frame);
  }

  public void addPage(PDPage page)
  {
    // Adds the page once per copy, so a copias of 0 or less adds nothing. The index is read before
    // adding so it is the new page's index, and a failing blank check is only logged, keeping the
    // page.
    for (int i = 1; i <= model.copias; i++)
    {
      int indexPage = document.getNumberOfPages();
      document.addPage(page);
      if (model.noImpBlanco)
      {
        try
        {
          this.removePageIsEmpty(indexPage);
        }
        catch (Exception e)
        {
          Log.e(e);
        }
      }
    }
  }

  public void addAllPagesFromView(PdfPageRenderer pageView)
  {
    PDPage page = document.getPage(pageView.index);
    // Painting into the original page first means every cut taken from it includes the view's
    // elements.
    pageView.paintPage(document, page);
    for (PdfCut cp : model.cuts)
    {
      addPage(pageView.cutPage(page, cp));
    }
  }

  public int getNumberOfPages()
  {
    return document.getNumberOfPages();
  }

  private boolean isPageEmpty(int page, float densidad) throws Exception
  {
    // densidad serves both as the render scale and as the required fraction of matching pixels. A
    // pixel counts only when its packed ARGB value from getRGB equals noImpBlancoRgb, so that
    // value must carry the opaque alpha byte. Example: at 0.9, a 500 by 700 render needs 315000
    // matching pixels.
    BufferedImage bufferedImage = render.renderImage(page, densidad, ImageType.RGB);
    final int H = bufferedImage.getHeight();
    final int W = bufferedImage.getWidth();
    final double area = W * H * densidad;
    long count = 0;
    for (int x = 0; x < W; x++)
    {
      for (int y = 0; y < H; y++)
      {
        int rgb = bufferedImage.getRGB(x, y);
        if (rgb == model.noImpBlancoRgb)
        {
          count++;
        }
      }
    }
    return count >= area;
  }

  public boolean isPageEmpty(int page) throws Exception
  {
    return isPageEmpty(page, emptyPageThreshold);
  }

  public boolean removePageIsEmpty(int page) throws Exception
  {
    if (isPageEmpty(page))
    {
      document.removePage(page);
      return true;
    }
    return false;
  }

  public void saveIn(final File file, boolean abrirAlGuardar) throws IOException
  {
    Log.d("PdfManager.saveIn: file=%s, abrirAlGuardar=%s", file, abrirAlGuardar);
    document.save(file);
    if (abrirAlGuardar)
    {
      Desktop.getDesktop().open(file);
    }
  }

  public void saveAndOpen(boolean abrirAlGuardar) throws IOException
  {
    saveIn(this.generateOutputFilePath(), abrirAlGuardar);
  }

  public void save() throws IOException
  {
    saveIn(this.generateOutputFilePath(), model.abrirAlImprimir);
  }

  private File generateOutputFilePath()
  {
    // Output path is rutaSalida/cuts/yyyy_MM/yyyy_MM_dd_HHmmss.pdf; with eliminaAlSalir the file
    // is deleted when the JVM exits.
    File path = FileManager.dir(model.rutaSalida, "cuts", Dates.format("yyyy_MM"));    
    File file = FileManager.file(path, Dates.format("yyyy_MM_dd_HHmmss") + ".pdf");    
    if (model.eliminaAlSalir)
    {
      file.deleteOnExit();
    }
    return file;
  }

  @Override
  public void close()
  {
    Log.d("PdfManager.close:");
    // Errors are printed and swallowed, so close never throws.
    try
    {
      this.document.close();
      this.temporaryFile.delete();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

}
