/*
 * Builds a modal-capable viewer with size spinners and Load and Render buttons on top, a split
 * pane with the ZPL text on the left and the rendered image on the right, and a Close button
 * below. Load fills the text area from a file. Render copies the text and spinner values into a
 * fresh ZplViewer.Config, has ZplViewer.storeText write a temporary PDF on a worker, rasterises
 * page 0 with PDFBox and hands the image back to the event queue. showDialog resets resultOk and
 * returns it after the window closes.
 */
package zaldetra.app;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.io.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.api.ZplViewer;
import zaldetra.utils.FileManager;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Utils;

/**
 * Renders pasted or loaded ZPL through the ZPL rendering service and shows the first page of the
 * answered PDF.
 */
public class ZplViewerDialog extends JDialog {

    /**
     * Set only by Close; closing through the window frame leaves it false.
     */
    private boolean resultOk;

    public ZplViewerDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();
    }

    private void initComponents() {
        panelTop = new JPanel();
        lblWidth = new JLabel();
        spinWidth = new JSpinner();
        lblHeight = new JLabel();
        spinHeight = new JSpinner();
        lblDpmm = new JLabel();
        spinDpmm = new JSpinner();
        btnLoad = new JButton();
        btnRender = new JButton();
        splitPane = new JSplitPane();
        scrollZpl = new JScrollPane();
        txtZpl = new JTextArea();
        scrollImg = new JScrollPane();
        lblImg = new JLabel();
        panelButton = new JPanel();
        btnClose = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Every key read below must exist in this bundle, since getString throws for a missing
        // one.
        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("ZplViewerDialog.title"));
        getContentPane().setLayout(new BorderLayout());

        // The size fields start from a new Config: 4 x 6 inches at 8 dpmm.
        ZplViewer.Config config = new ZplViewer.Config();
        // The spinners take their start values from this Config, so they open at the same defaults
        // the renderer uses.
        panelTop.setLayout(new FlowLayout(FlowLayout.LEFT));

        lblWidth.setText(bundle.getString("ZplViewerDialog.lblWidth.text"));
        panelTop.add(lblWidth);
        // Width runs from 0.1 to 15 inches in steps of 0.25; one click up from 4 gives 4.25, which
        // ZplViewer sends in the URL as "4.25".
        spinWidth.setModel(new SpinnerNumberModel(config.width, 0.1, 15.0, 0.25));
        panelTop.add(spinWidth);

        lblHeight.setText(bundle.getString("ZplViewerDialog.lblHeight.text"));
        panelTop.add(lblHeight);
        spinHeight.setModel(new SpinnerNumberModel(config.height, 0.1, 15.0, 0.25));
        panelTop.add(spinHeight);

        lblDpmm.setText(bundle.getString("ZplViewerDialog.lblDpmm.text"));
        panelTop.add(lblDpmm);
        // Integer bounds give an integer model, so the render step reads it back with intValue.
        spinDpmm.setModel(new SpinnerNumberModel(config.dpmm, 6, 24, 1));
        panelTop.add(spinDpmm);

        btnLoad.setText(bundle.getString("ZplViewerDialog.btnLoad.text"));
        btnLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLoadActionPerformed(evt);
            }
        });
        panelTop.add(btnLoad);

        btnRender.setText(bundle.getString("ZplViewerDialog.btnRender.text"));
        btnRender.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRenderActionPerformed(evt);
            }
        });
        panelTop.add(btnRender);

        getContentPane().add(panelTop, BorderLayout.NORTH);

        // Columns and rows set the text area's preferred size that pack uses.
        txtZpl.setColumns(40);
        txtZpl.setRows(25);
        scrollZpl.setViewportView(txtZpl);
        splitPane.setLeftComponent(scrollZpl);

        lblImg.setHorizontalAlignment(SwingConstants.CENTER);
        scrollImg.setViewportView(lblImg);
        // A fixed preferred size gives the image side room when pack runs, before any image is
        // set.
        scrollImg.setPreferredSize(new java.awt.Dimension(450, 450));
        splitPane.setRightComponent(scrollImg);

        getContentPane().add(splitPane, BorderLayout.CENTER);

        panelButton.setLayout(new FlowLayout(FlowLayout.RIGHT));
        btnClose.setText(bundle.getString("ZplViewerDialog.btnClose.text"));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });
        panelButton.add(btnClose);
        getContentPane().add(panelButton, BorderLayout.SOUTH);

        // Sizes the dialog to the preferred sizes set above.
        pack();
    }

    private void btnLoadActionPerformed(ActionEvent evt) {
        JFileChooser chooser = FileManager.newChooser(null);
        // Only .txt and .zpl names pass the filter.
        chooser.setFileFilter(new FileNameExtensionFilter("ZPL (txt, zpl)", "txt", "zpl"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                // The whole file is read as UTF-8, and the caret is moved to 0 so the view starts
                // at the file's first line.
                txtZpl.setText(new String(Files.readByteArray(chooser.getSelectedFile()), StandardCharsets.UTF_8));
                txtZpl.setCaretPosition(0);
            } catch (Exception e) {
                // On a read error the text area keeps its previous text.
                SwingUtil.showError(this, e);
            }
        }
    }

    /**
     * Renders off the event thread: the text goes through ZplViewer.storeText into a temp PDF, and
     * its first page is shown. Errors (the service's message) are shown.
     */
    private void btnRenderActionPerformed(ActionEvent evt) {
        // Text and sizes are read here on the event thread, so edits made while the worker runs do
        // not change this render.
        final String zplText = txtZpl.getText();
        final ZplViewer.Config config = new ZplViewer.Config();
        // The width and height models hold doubles, so the values are read through Number.
        config.width = ((Number) spinWidth.getValue()).doubleValue();
        config.height = ((Number) spinHeight.getValue()).doubleValue();
        config.dpmm = ((Number) spinDpmm.getValue()).intValue();
        // Disabled so a second render cannot start while one runs; the finally block turns it back
        // on.
        btnRender.setEnabled(false);
        Utils.execute(() -> {
            File pdf = null;
            try {
                // storeText writes into this file's folder under its name, so the service's PDF
                // replaces the empty temp file.
                pdf = File.createTempFile("zplviewer", ".pdf");
                config.create().storeText(zplText, pdf);
                BufferedImage image;
                // The document is closed before the finally block deletes the file.
                try (PDDocument document = PDDocument.load(pdf)) {
                    // Only page 0 is drawn, at 96 DPI: a 4 x 6 inch label comes out about 384 x
                    // 576 pixels, and further labels are not shown.
                    image = new PDFRenderer(document).renderImageWithDPI(0, 96);
                }
                // The icon is set through the event queue because this code runs on the worker.
                EventQueue.invokeLater(() -> {
                    lblImg.setIcon(new ImageIcon(image));
                    // revalidate lets the scroll pane take the new image size.
                    lblImg.revalidate();
                });
            } catch (Exception e) {
                SwingUtil.showError(this, e);
            } finally {
                // pdf stays null when createTempFile threw; otherwise the file is deleted on
                // success and on failure.
                if (pdf != null) pdf.delete();
                // Posted to the event queue for the same reason as the icon, whatever the outcome.
                EventQueue.invokeLater(() -> btnRender.setEnabled(true));
            }
        });
    }

    private void btnCloseActionPerformed(ActionEvent evt) {
        // Close is the only path that makes showDialog return true.
        resultOk = true;
        dispose();
    }

    private JButton btnClose;
    private JButton btnLoad;
    private JButton btnRender;
    private JLabel lblDpmm;
    private JLabel lblHeight;
    private JLabel lblImg;
    private JLabel lblWidth;
    private JPanel panelButton;
    private JPanel panelTop;
    private JScrollPane scrollImg;
    private JScrollPane scrollZpl;
    private JSpinner spinDpmm;
    private JSpinner spinHeight;
    private JSpinner spinWidth;
    private JSplitPane splitPane;
    private JTextArea txtZpl;

    /**
     * On a modal dialog this returns only after the dialog closes; true when closed with Close.
     */
    public boolean showDialog(Component relativeTo) {
        // Cleared so a reused dialog does not return an earlier result.
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        // For a modal dialog this call blocks until dispose.
        setVisible(true);

        return resultOk;
    }
}
