package zaldetra.app.template;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.io.Files;
import juno.util.Strings;

import zaldetra.app.more.IncompatibilityDialog;
import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;

/**
 * A file chooser in a dialog: the chosen export file's templates are appended to the stored
 * ones. The web import goes through the same importText.
 */
public class ImportPlantillaDialog extends JDialog {

    private boolean resultOk;

    public ImportPlantillaDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();
    }

    private void initComponents() {
        chooser = FileManager.newChooser(null);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("ImportPlantillaDialog.title"));

        chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
        chooser.setApproveButtonText(bundle.getString("ImportPlantillaDialog.btnImport.text"));
        chooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooserActionPerformed(evt);
            }
        });
        getContentPane().add(chooser, BorderLayout.CENTER);

        pack();
    }

    /**
     * A file that cannot be read or holds no templates keeps the dialog open for another choice.
     */
    private void chooserActionPerformed(ActionEvent evt) {
        if (!JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand())) {
            dispose();
            return;
        }
        try {
            File file = chooser.getSelectedFile();
            if (importText(this, new String(Files.readByteArray(file), StandardCharsets.UTF_8))) {
                resultOk = true;
                dispose();
            }
        } catch (IOException e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * The templates of an export text, or null when this version cannot read it: no JSON, no
     * list of templates, or a template without a name.
     */
    static List<PdfTemplate> parseExport(String text) {
        try {
            List<PdfTemplate> templates = PdfTemplate.parse(text);
            if (templates == null) return null;
            for (PdfTemplate t : templates) {
                if (t == null || Strings.isBlank(t.nombre)) return null;
            }
            return templates;
        } catch (IOException e) {
            Log.e("ImportPlantillaDialog.parseExport", e);
            return null;
        }
    }

    /**
     * Appends the templates of an export text to the stored ones; true when some were added. An
     * unreadable text opens IncompatibilityDialog, an empty list a message, and in the free
     * version an import past the template limit the limit message.
     */
    static boolean importText(JDialog parent, String text) {
        List<PdfTemplate> templates = parseExport(text);
        if (templates == null) {
            new IncompatibilityDialog(JOptionPane.getFrameForComponent(parent), true).showDialog(parent.getRootPane());
            return false;
        }
        if (templates.isEmpty()) {
            JOptionPane.showMessageDialog(parent, Lang.get("ImportPlantillaDialog.vacio"));
            return false;
        }
        List<PdfTemplate> stored = PdfTemplate.read();
        if (TemplateDialog.pastFreeLimit(stored.size() + templates.size())) {
            JOptionPane.showMessageDialog(parent,
                Lang.get("TemplateDialog.limite", AppConfigs.getFreeVersionTemplateLimit()));
            return false;
        }
        stored.addAll(templates);
        PdfTemplate.write(stored);
        return true;
    }

    private JFileChooser chooser;

    public boolean showDialog(Component relativeTo) {
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        setVisible(true);

        return resultOk;
    }
}
