/*
 * Lets the user pick stored templates and export them to a file. The constructor builds the UI,
 * then loads every template from PdfTemplate.read() into a checkable list model. Export rejects an
 * empty selection, asks for a file name, adds the .json extension if it is missing, and writes the
 * file through exportTo. The dialog closes only after a successful write, which is also the only
 * case where showDialog returns true. checkedTemplates is shared by the selection check and
 * exportTo, so both see the checks as they are when Export is pressed.
 */
package zaldetra.app.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import zaldetra.app.commons.CheckableListModel;
import zaldetra.lang.Lang;
import zaldetra.utils.FileManager;
import zaldetra.utils.SwingUtil;

/**
 * Lists the stored templates with check boxes and writes the checked ones, with their cuts and
 * images, to a JSON file the import dialogs read.
 */
public class ExportPlantillaDialog extends JDialog {

    /**
     * Holds the templates and their check states; configureList in initComponents binds it to the
     * visible list.
     */
    final CheckableListModel<PdfTemplate> listModel = new CheckableListModel<>();
    private boolean resultOk;

    public ExportPlantillaDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();

        // Runs after initComponents, so the list is already bound to the model and shows the
        // templates in the order read() returns them.
        for (PdfTemplate t : PdfTemplate.read()) {
            listModel.addElement(t);
        }
    }

    private void initComponents() {
        centerPane = new JPanel();
        lblMsg = new JLabel();
        listTemplates = new JList<>();
        buttonPane = new JPanel();
        btnExport = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("ExportPlantillaDialog.title"));

        centerPane.setLayout(new BorderLayout(0, 8));
        centerPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        lblMsg.setText(bundle.getString("ExportPlantillaDialog.lblMsg.text"));
        centerPane.add(lblMsg, BorderLayout.PAGE_START);

        // Binds the model to the list before the list is wrapped in the scroll pane.
        listModel.configureList(listTemplates);
        var scroll = new JScrollPane(listTemplates);
        // The scroll pane's fixed preferred size sets the list area, and so the size pack gives
        // the dialog, whatever the number of templates.
        scroll.setPreferredSize(new Dimension(320, 220));
        centerPane.add(scroll, BorderLayout.CENTER);

        getContentPane().add(centerPane, BorderLayout.CENTER);

        buttonPane.setBackground(Color.white);
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnExport.setText(bundle.getString("ExportPlantillaDialog.btnExport.text"));
        btnExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExportActionPerformed(evt);
            }
        });
        buttonPane.add(btnExport);

        btnCancel.setText(bundle.getString("ExportPlantillaDialog.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonPane.add(btnCancel);

        getContentPane().add(buttonPane, BorderLayout.PAGE_END);

        pack();
    }

    /**
     * Nothing checked: a message, and the dialog stays. A cancelled chooser keeps it open too.
     */
    private void btnExportActionPerformed(ActionEvent evt) {
        if (checkedTemplates().isEmpty()) {
            JOptionPane.showMessageDialog(this, Lang.get("ExportPlantillaDialog.ningunaMarcada"));
            return;
        }
        JFileChooser chooser = FileManager.newChooser(null);
        chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
        // Only a suggested name; the user can change both the name and the folder.
        chooser.setSelectedFile(new File("templates.json"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // A name such as backup becomes backup.json. Since the check lower-cases the name first, a
        // name such as a.JSON is kept as it is.
        if (!file.getName().toLowerCase().endsWith(".json")) {
            file = new File(file.getPath() + ".json");
        }
        try {
            exportTo(file);
            JOptionPane.showMessageDialog(this, Lang.get("ExportPlantillaDialog.exportado", file));
            // Set only after the write returns without an exception.
            resultOk = true;
            dispose();
        } catch (IOException e) {
            // On an IOException the dialog stays open with resultOk false, so the user can pick
            // another file and try again.
            SwingUtil.showError(this, e);
        }
    }

    /**
     * The checked templates in list order.
     */
    List<PdfTemplate> checkedTemplates() {
        List<PdfTemplate> checked = new ArrayList<>();
        // Walks the model by index because the check state is looked up by index.
        for (int i = 0; i < listModel.getSize(); i++) {
            if (listModel.isChecked(i)) {
                checked.add(listModel.get(i));
            }
        }
        return checked;
    }

    /**
     * Writes whatever is checked at the moment of the call; the export handler calls it only after
     * making sure at least one template is checked.
     */
    void exportTo(File file) throws IOException {
        PdfTemplate.write(file, checkedTemplates());
    }

    private JButton btnCancel;
    private JButton btnExport;
    private JPanel buttonPane;
    private JPanel centerPane;
    private JLabel lblMsg;
    private JList<PdfTemplate> listTemplates;

    public boolean showDialog(Component relativeTo) {
        // Cleared so that an export from an earlier showing is not reported again.
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        setVisible(true);

        // True only when a file was written; Cancel, the window's close button, or a failed write
        // all return false.
        return resultOk;
    }
}
