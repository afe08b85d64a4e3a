/*
 * Edits a PdfTemplate's page range, copies, printer, output folder, blank-page skipping,
 * folder-watch settings and ZPL label size, and leaves its cuts, images and other fields as they
 * are. The constructor loads a fresh PdfTemplate into the fields through cargar. setTemplateModel
 * swaps in an existing template and reloads the fields. On OK, guardar copies the fields back into
 * that same object, so an edited template changes in place. showDialog checks the free-version
 * template limit before showing, and its return tells whether OK was pressed.
 */
package zaldetra.app.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import juno.util.Strings;

import net.miginfocom.swing.MigLayout;

import zaldetra.app.commons.ErrorProvider;
import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;
import zaldetra.utils.FileManager;
import zaldetra.utils.LicenseManager;
import zaldetra.utils.Log;

/**
 * Creates or edits a template. The fields are written into the template only on OK. With no
 * template set, getTemplateModel returns a new one.
 */
public class TemplateDialog extends JDialog {

    /**
     * guardar writes into whichever object is held here, and getTemplateModel returns that same
     * object, not a copy.
     */
    private PdfTemplate modelo = new PdfTemplate();
    // True until setTemplateModel hands in an existing template.
    private boolean isNew = true;

    /**
     * Reset by showDialog and set only by a successful OK.
     */
    private boolean resultOk;
    /**
     * Marks the name field when it is empty. It is cleared at the start of each OK, so a corrected
     * name loses its mark.
     */
    private final ErrorProvider errorProvider = new ErrorProvider();

    public TemplateDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();

        cargar(modelo);
    }

    private void initComponents() {
        centerPane = new JPanel();
        buttonPane = new JPanel();
        txtNombre = new JTextField(24);
        // The minimums follow PdfTemplate. The start page is at least 1, the end page may be 0 to
        // mean the last page, and copies are at least 1. The null maximum leaves the top open.
        spinPaginaInicio = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
        spinPaginaFin = new JSpinner(new SpinnerNumberModel(0, 0, null, 1));
        spinCopias = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
        cbImpresora = new JComboBox<>();
        txtRutaSalida = new JTextField();
        btnRutaSalida = new JButton("...");
        chkAbrirAlImprimir = new JCheckBox();
        chkEliminaAlSalir = new JCheckBox();
        chkNoImpBlanco = new JCheckBox();
        // Percentages stay within 1..100, and cargar clamps stored values into the same range.
        spinNoImpBlancoPorc = new JSpinner(new SpinnerNumberModel(90, 1, 100, 1));
        txtRutaMonitoreo = new JTextField();
        btnRutaMonitoreo = new JButton("...");
        txtExtensiones = new JTextField();
        txtFiltroNombre = new JTextField();
        chkUnzip = new JCheckBox();
        cbPostAccion = new JComboBox<>();
        txtExtRenombrar = new JTextField(6);
        // Width and height are in inches, as the label added later says, with steps of 0.1.
        spinZplWidth = new JSpinner(new SpinnerNumberModel(4.0, 0.1, 100.0, 0.1));
        spinZplHeight = new JSpinner(new SpinnerNumberModel(6.0, 0.1, 100.0, 0.1));
        // The choices are Integer objects, so cargar's setSelectedItem matches a stored dpmm by
        // equals. Because the combo box is not editable, a stored value outside 6, 8, 12 and 24 is
        // ignored and the previous selection stays.
        cbZplDpmm = new JComboBox<>(new Integer[]{6, 8, 12, 24});
        btnOk = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("TemplateDialog.title"));

        // There are two columns: right-aligned labels and growing fields. "skip" leaves a label
        // cell empty and "split n" puts n components in one cell, so every row keeps its label
        // beside its fields.
        centerPane.setLayout(new MigLayout("wrap 2, insets 12", "[right][grow]"));

        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblNombre.text")));
        centerPane.add(txtNombre, "growx");

        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblPaginas.text")));
        // The start spinner, the end label and the end spinner share the cell beside the pages
        // label.
        centerPane.add(spinPaginaInicio, "split 3, w 70!");
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblPaginaFin.text")));
        centerPane.add(spinPaginaFin, "w 70!");

        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblCopias.text")));
        centerPane.add(spinCopias, "w 70!");

        // The empty entry means the default printer.
        cbImpresora.addItem("");
        // Printers are looked up once, when the dialog is built; a printer installed later appears
        // only in a dialog built afterwards.
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
            cbImpresora.addItem(ps.getName());
        }
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblImpresora.text")));
        centerPane.add(cbImpresora, "growx");

        btnRutaSalida.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                elegirCarpeta(txtRutaSalida);
            }
        });
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblRutaSalida.text")));
        centerPane.add(txtRutaSalida, "split 2, growx");
        centerPane.add(btnRutaSalida);

        chkAbrirAlImprimir.setText(bundle.getString("TemplateDialog.chkAbrirAlImprimir.text"));
        centerPane.add(chkAbrirAlImprimir, "skip");
        chkEliminaAlSalir.setText(bundle.getString("TemplateDialog.chkEliminaAlSalir.text"));
        centerPane.add(chkEliminaAlSalir, "skip");
        chkNoImpBlanco.setText(bundle.getString("TemplateDialog.chkNoImpBlanco.text"));
        centerPane.add(chkNoImpBlanco, "skip, split 3");
        centerPane.add(spinNoImpBlancoPorc, "w 60!");
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblNoImpBlancoPorc.text")));

        // "span" lets the section heading and its separator fill the whole row.
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblMonitoreo.text")), "span, split 2, gaptop 10");
        centerPane.add(new JSeparator(), "growx");

        btnRutaMonitoreo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                elegirCarpeta(txtRutaMonitoreo);
            }
        });
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblRutaMonitoreo.text")));
        centerPane.add(txtRutaMonitoreo, "split 2, growx");
        centerPane.add(btnRutaMonitoreo);

        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblExtensiones.text")));
        centerPane.add(txtExtensiones, "growx");

        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblFiltroNombre.text")));
        centerPane.add(txtFiltroNombre, "growx");

        chkUnzip.setText(bundle.getString("TemplateDialog.chkUnzip.text"));
        centerPane.add(chkUnzip, "skip");

        // Index 0 moves to trash and 1 renames: the values of postProccesingFieAction.
        cbPostAccion.addItem(bundle.getString("TemplateDialog.cbPostAccion.trash"));
        cbPostAccion.addItem(bundle.getString("TemplateDialog.cbPostAccion.rename"));
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblPostAccion.text")));
        centerPane.add(cbPostAccion, "split 3");
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblExtRenombrar.text")));
        centerPane.add(txtExtRenombrar);

        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblZpl.text")), "span, split 2, gaptop 10");
        centerPane.add(new JSeparator(), "growx");

        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblZplWidth.text")));
        // Four components share this cell: the width spinner, the height label, the height spinner
        // and the inches label.
        centerPane.add(spinZplWidth, "split 4, w 70!");
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblZplHeight.text")));
        centerPane.add(spinZplHeight, "w 70!");
        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblInches.text")));

        centerPane.add(new JLabel(bundle.getString("TemplateDialog.lblZplDpmm.text")));
        centerPane.add(cbZplDpmm);

        getContentPane().add(centerPane, BorderLayout.CENTER);

        buttonPane.setBackground(Color.white);
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnOk.setText(bundle.getString("TemplateDialog.btnOk.text"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        buttonPane.add(btnOk);

        btnCancel.setText(bundle.getString("TemplateDialog.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        buttonPane.add(btnCancel);

        getContentPane().add(buttonPane, BorderLayout.PAGE_END);
        getRootPane().setDefaultButton(btnOk);

        pack();
    }

    /**
     * The chooser starts at the field's current text, or gets null when the field is blank. Only
     * an approved choice writes the folder's path back, so cancelling leaves the field unchanged.
     */
    private void elegirCarpeta(JTextField field) {
        JFileChooser chooser = FileManager.newChooser(Strings.isBlank(field.getText()) ? null : field.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Cancel never calls guardar, so the model keeps its values.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        resultOk = false;
        dispose();
    }

    /**
     * The name is required: without it the field is marked and the dialog stays open.
     */
    private void btnOkActionPerformed(ActionEvent evt) {
        // Clearing first means that only the current check decides whether the name field stays
        // marked.
        errorProvider.clear();
        if (Strings.isBlank(txtNombre.getText())) {
            errorProvider.setError(txtNombre, Lang.get("TemplateDialog.nombreRequerido"));
            return;
        }
        // guardar runs only after the name check, so a refused OK writes nothing into the model.
        guardar();
        resultOk = true;
        dispose();
    }

    /**
     * Numbers are clamped into the spinner ranges: a stored paginaInicio of 0 shows as 1 and a
     * paginaFin of -5 shows as 0, and a later OK writes the clamped values back.
     */
    private void cargar(PdfTemplate t) {
        txtNombre.setText(t.nombre);
        spinPaginaInicio.setValue(Math.max(1, t.paginaInicio));
        spinPaginaFin.setValue(Math.max(0, t.paginaFin));
        spinCopias.setValue(Math.max(1, t.copias));
        // A printer that is gone is kept as an entry, so OK does not drop it.
        String impresora = t.impresora == null ? "" : t.impresora;
        // getIndexOf compares with equals. A name that is not in the list is appended once so that
        // setSelectedItem can select it, because a non-editable combo box ignores items outside
        // its list.
        if (((DefaultComboBoxModel<String>) cbImpresora.getModel()).getIndexOf(impresora) == -1) {
            cbImpresora.addItem(impresora);
        }
        cbImpresora.setSelectedItem(impresora);
        // Setting null text empties the field, so a null path comes back from guardar as an empty
        // string. path() still treats that as no folder.
        txtRutaSalida.setText(t.rutaSalida);
        chkAbrirAlImprimir.setSelected(t.abrirAlImprimir);
        chkEliminaAlSalir.setSelected(t.eliminaAlSalir);
        chkNoImpBlanco.setSelected(t.noImpBlanco);
        spinNoImpBlancoPorc.setValue(Math.min(100, Math.max(1, t.noImpBlancoPorc)));
        txtRutaMonitoreo.setText(t.rutaMonitoreo);
        txtExtensiones.setText(t.extensiones);
        txtFiltroNombre.setText(t.filtroNombre);
        chkUnzip.setSelected(t.isUnzip);
        // Any stored value other than 1 shows as trash, index 0, so a later OK rewrites it as 0.
        cbPostAccion.setSelectedIndex(t.postProccesingFieAction == 1 ? 1 : 0);
        txtExtRenombrar.setText(t.extRenombrar);
        spinZplWidth.setValue(t.zplViewerConfig.width);
        spinZplHeight.setValue(t.zplViewerConfig.height);
        cbZplDpmm.setSelectedItem(t.zplViewerConfig.dpmm);
    }

    private void guardar() {
        // A number still being typed is taken too; an invalid one falls back to the shown value.
        for (JSpinner spin : new JSpinner[]{spinPaginaInicio, spinPaginaFin, spinCopias, spinNoImpBlancoPorc, spinZplWidth, spinZplHeight}) {
            try {
                spin.commitEdit();
            } catch (ParseException e) {
                Log.d("TemplateDialog: %s", e.getMessage());
            }
        }
        modelo.nombre = txtNombre.getText().trim();
        // The casts assume each model keeps the number type it was built with: Integer for the
        // page, copy and percentage spinners, and Double for the ZPL size.
        modelo.paginaInicio = (Integer) spinPaginaInicio.getValue();
        modelo.paginaFin = (Integer) spinPaginaFin.getValue();
        modelo.copias = (Integer) spinCopias.getValue();
        String impresora = (String) cbImpresora.getSelectedItem();
        // The empty entry, the default printer, is stored as null, which is the value that cargar
        // maps back to that entry.
        modelo.impresora = Strings.isBlank(impresora) ? null : impresora;
        modelo.rutaSalida = txtRutaSalida.getText().trim();
        modelo.abrirAlImprimir = chkAbrirAlImprimir.isSelected();
        modelo.eliminaAlSalir = chkEliminaAlSalir.isSelected();
        modelo.noImpBlanco = chkNoImpBlanco.isSelected();
        modelo.noImpBlancoPorc = (Integer) spinNoImpBlancoPorc.getValue();
        modelo.rutaMonitoreo = txtRutaMonitoreo.getText().trim();
        modelo.extensiones = txtExtensiones.getText().trim();
        modelo.filtroNombre = txtFiltroNombre.getText().trim();
        modelo.isUnzip = chkUnzip.isSelected();
        // The index is stored as it is: 0 for trash and 1 for rename, matching the order in which
        // the items were added.
        modelo.postProccesingFieAction = cbPostAccion.getSelectedIndex();
        modelo.extRenombrar = txtExtRenombrar.getText().trim();
        modelo.zplViewerConfig.width = (Double) spinZplWidth.getValue();
        modelo.zplViewerConfig.height = (Double) spinZplHeight.getValue();
        modelo.zplViewerConfig.dpmm = (Integer) cbZplDpmm.getSelectedItem();
    }

    /**
     * In the free version a new template is refused once the stored ones reach the limit that
     * LicenseTask sets. Editing is never refused.
     */
    boolean limitReached() {
        // Reads the stored file on each call and counts the template being created. With a limit
        // of 3, three stored templates give 4 > 3 and the template is refused; two stored give 3
        // and it is allowed.
        return isNew && pastFreeLimit(PdfTemplate.read().size() + 1);
    }

    /** In the free version, true when count stored templates would pass the limit. */
    static boolean pastFreeLimit(int count) {
        // When canTry is true, no count is refused. ImportPlantillaDialog.importText passes the
        // number of stored templates plus imported ones, so an import can be refused where a
        // single new template would not be.
        return !LicenseManager.get().canTry() && count > AppConfigs.getFreeVersionTemplateLimit();
    }

    private JButton btnCancel;
    private JButton btnOk;
    private JButton btnRutaMonitoreo;
    private JButton btnRutaSalida;
    private JPanel buttonPane;
    private JComboBox<String> cbImpresora;
    private JComboBox<String> cbPostAccion;
    private JComboBox<Integer> cbZplDpmm;
    private JPanel centerPane;
    private JCheckBox chkAbrirAlImprimir;
    private JCheckBox chkEliminaAlSalir;
    private JCheckBox chkNoImpBlanco;
    private JCheckBox chkUnzip;
    private JSpinner spinCopias;
    private JSpinner spinNoImpBlancoPorc;
    private JSpinner spinPaginaFin;
    private JSpinner spinPaginaInicio;
    private JSpinner spinZplHeight;
    private JSpinner spinZplWidth;
    private JTextField txtExtensiones;
    private JTextField txtExtRenombrar;
    private JTextField txtFiltroNombre;
    private JTextField txtNombre;
    private JTextField txtRutaMonitoreo;
    private JTextField txtRutaSalida;

    /**
     * Returns false at once, without showing the dialog, when a new template is past the
     * free-version limit.
     */
    public boolean showDialog(JComponent relativeTo) {
        // Cleared first, so an earlier run or the limit refusal cannot leave it true.
        resultOk = false;

        // The check comes before setVisible, so a refused new template never shows the form.
        if (limitReached()) {
            JOptionPane.showMessageDialog(relativeTo,
                Lang.get("TemplateDialog.limite", AppConfigs.getFreeVersionTemplateLimit()),
                getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        setLocationRelativeTo(relativeTo);
        setVisible(true);

        return resultOk;
    }

    /**
     * Must be called before showDialog. It clears isNew, so the limit check is skipped, and it
     * loads the template into the fields; OK then edits that very object.
     */
    public void setTemplateModel(PdfTemplate template) {
        this.modelo = template;
        this.isNew = false;
        cargar(template);
    }

    public PdfTemplate getTemplateModel() {
        return modelo;
    }
}
