/*
 * Export variant of PdfManager. After cutting the pages, it attaches a document open action that
 * runs a JavaScript read from the classpath, with the template's printer name filled in. It then
 * saves the result to the output folder and opens it.
 */
package zaldetra.app.pdf.utils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Convert;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;

import zaldetra.app.pdf.PdfPageRenderer;
import zaldetra.app.template.PdfTemplate;
import zaldetra.utils.Log;

public class PdfExportManager extends PdfManager {

  public PdfExportManager(File pdfFile, PdfTemplate template) throws Exception {
    super(pdfFile, template);
  }

  @Override
  public boolean cutPages(List<PdfPageRenderer> pagesView) throws Exception
  {
    super.cutPages(pagesView);
    if(Log.isDebug())
    {Log.d("PdfExportManager.cutPages:");}
    document.getDocumentCatalog().setOpenAction(createJavaScriptAction());
    return true;
  }

  /**
   * Opens the saved file regardless of the template's abrirAlImprimir setting.
   */
  public boolean cutPagesAndSave(List<PdfPageRenderer> pagesView) throws Exception
  {
    if (!cutPages(pagesView))
    {
      return false;
    }
    saveAndOpen(true);
    return true;
  }

  public PDActionJavaScript createJavaScriptAction() throws Exception
  {
    // String.replace is literal, so every occurrence of the text $printerName is replaced, with no
    // regex meaning for the dollar sign.
    String js = loadScript("zaldetra/js/adobe.js").replace("$printerName", Convert.toString(model.impresora));
    return new PDActionJavaScript(js);
  }

  /**
   * Reads through the system class loader; a missing resource yields an empty script rather than
   * an error.
   */
  public static String loadScript(String res) throws Exception
  {
    InputStream js = ClassLoader.getSystemResourceAsStream(res);
    String script = js == null ? "" : IOUtils.readString(js);
    Log.d("%s:\n%s\n", res, script);
    return script;
  }

}
