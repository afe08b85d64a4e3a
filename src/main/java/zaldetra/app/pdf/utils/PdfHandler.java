/*
 * Runs the cut for the action stored in AppData, either export or print, and turns the outcome
 * into a localized message. A true result returns a completion text; a false result, or no action
 * selected, throws.
 */
package zaldetra.app.pdf.utils;

import java.io.File;

import zaldetra.app.pdf.PdfDocumentView;
import zaldetra.app.template.PdfTemplate;
import zaldetra.lang.Lang;
import zaldetra.storage.AppData;
import zaldetra.utils.Log;

public class PdfHandler
{

  public String procesarCorte(File pdf, PdfTemplate model, PdfDocumentView p) throws Exception
  {
    Log.d("PdfHandler.procesarCorte()");
    AppData appData = AppData.get();
    if (appData.action == AppData.Action.EXPORT)
    {
      if (exportar(pdf, model, p))
      {
        return Lang.get("corte_terminado");
      }
      else
      {
        throw new Exception(Lang.get("no_fue_impreso"));
      }
    }
    else
    if (appData.action == AppData.Action.PRINT)
    {
      if (imprimir(pdf, model, p))
      {
        return Lang.get("imp_terminada");
      }
      else
      {
        throw new Exception(Lang.get("no_fue_impreso"));
      }
    }
    throw new Exception("No action selected for this file");
  }

  boolean exportar(File pdf, PdfTemplate model, PdfDocumentView p) throws Exception
  {
    Log.d("PdfHandler.exportar()");
    // Requires a template with at least one cut; the null test comes first so cuts is never read
    // on a null template. Try-with-resources closes the manager, which closes the PDF and deletes
    // its temporary copy.
    if (model == null || model.cuts.isEmpty())
    {
      throw new Exception(Lang.get("no_hay_capas"));
    }
    try(PdfExportManager doc = new PdfExportManager(pdf, model))
    {
      return doc.cutPagesAndSave(p.pages());
    }
  }

  /**
   * For printing, a cancelled print dialog returns false, which procesarCorte reports as not
   * printed.
   */
  boolean imprimir(File pdf, PdfTemplate model, PdfDocumentView p) throws Exception
  {
    Log.d("PdfHandler.imprimir()");
    if (model == null || model.cuts.isEmpty())
    {
      throw new Exception(Lang.get("no_hay_capas"));
    }
    try(PdfPrintManager doc = new PdfPrintManager(pdf, model))
    {
      return doc.cutPagesAndSave(p.pages());
    }
  }

}
