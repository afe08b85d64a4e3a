/*
 * Edits the position and size of a PDF element in millimetres through four float spinners. The
 * constructor builds the controls and loads a default PdfCut into them with setModel. A caller can
 * pass its own element to setModel and then call showDialog. OK writes the spinner values back
 * into that same element object through getModel and returns true; Cancel or closing the window
 * returns false. The element is changed in place, so edits reach whoever holds the reference
 * passed to setModel.
 */
package zaldetra.app.pdf;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

import zaldetra.app.pdf.models.PdfCut;

public class PdfElementDialog extends JDialog {

    /**
     * Starts as a fresh PdfCut so the spinners hold values before any caller supplies an element;
     * setModel replaces this reference.
     */
    private PdfElementView modelo = new PdfCut();

    /**
     * Set true only by OK after validation; showDialog reads it after a modal showing ends.
     */
    private boolean resultOk;

    public PdfElementDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();

        // Must follow initComponents, because setModel writes into the spinners, which are still
        // null until the components are created.
        setModel(modelo);
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        spinX = new JSpinner();
        spinY = new JSpinner();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        spinW = new JSpinner();
        spinH = new JSpinner();
        jPanel2 = new JPanel();
        btnOk = new JButton();
        btnCancel = new JButton();
        jLabel28 = new JLabel();
        jLabel29 = new JLabel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("PdfElementDialog.title"));
        // A CardLayout with a single card ("card2") makes jPanel1 fill the whole content pane.
        getContentPane().setLayout(new CardLayout());

        jPanel1.setBackground(new Color(238, 238, 238));

        jLabel5.setText(bundle.getString("PdfElementDialog.jLabel5.text"));

        jLabel6.setText(bundle.getString("PdfElementDialog.jLabel6.text"));

        // Each spinner model starts at 0, has 0 as its minimum, no maximum and a step of 1, and
        // uses Float values throughout. That is why getModel can cast getValue to Float.
        spinX.setModel(new SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), null, Float.valueOf(1.0f)));

        spinY.setModel(new SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), null, Float.valueOf(1.0f)));

        jLabel7.setText(bundle.getString("PdfElementDialog.jLabel7.text"));

        jLabel8.setText(bundle.getString("PdfElementDialog.jLabel8.text"));

        spinW.setModel(new SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), null, Float.valueOf(1.0f)));

        spinH.setModel(new SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), null, Float.valueOf(1.0f)));

        jPanel2.setBackground(Color.white);
        // Keeps OK and Cancel right-aligned.
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnOk.setText(bundle.getString("PdfElementDialog.btnOk.text"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        jPanel2.add(btnOk);

        btnCancel.setText(bundle.getString("PdfElementDialog.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        jPanel2.add(btnCancel);

        // Style 1 is Font.BOLD, so these two labels show in bold 13-point Tahoma.
        jLabel28.setFont(new Font("Tahoma", 1, 13));
        jLabel28.setText(bundle.getString("PdfElementDialog.jLabel28.text"));

        jLabel29.setFont(new Font("Tahoma", 1, 13));
        jLabel29.setText(bundle.getString("PdfElementDialog.jLabel29.text"));

        var jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally there are two rows: jLabel5/spinX/jLabel6/spinY/jLabel29 and
        // jLabel8/spinW/jLabel7/spinH/jLabel28. Labels are fixed at 70 pixels and spinners at 100.
        // jPanel2 spans the full width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spinX, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spinY, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel29))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spinW, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spinH, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel28)))
                .addContainerGap(26, Short.MAX_VALUE))
        );
        // Vertically the width/height row sits above the x/y row. The stretchable gap of at least
        // 48 pixels then pushes the button panel to the bottom edge with no gap beneath it.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(spinW, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7)
                    .addComponent(spinH, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel28))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(spinX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(spinY, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel29))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 48, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        getContentPane().add(jPanel1, "card2");

        pack();
    }

    /**
     * Clears the flag explicitly, so a Cancel after an earlier OK on a reused dialog still reports
     * false.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        resultOk = false;
        dispose();
    }

    /**
     * The value returned by getModel is discarded; the call is made so that the spinner values are
     * written into modelo before resultOk is set and the dialog closes.
     */
    private void btnOkActionPerformed(ActionEvent evt) {
        if (inputValid()) {
            getModel();

            resultOk = true;

            dispose();
        }
    }

    private boolean inputValid() {
        return true;
    }

    private JButton btnCancel;
    private JButton btnOk;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSpinner spinH;
    private JSpinner spinW;
    private JSpinner spinX;
    private JSpinner spinY;

    /**
     * A null relativeTo centres the dialog on the screen. The result is meaningful only when the
     * dialog is modal, because otherwise setVisible returns before the user can act.
     */
    public boolean showDialog(JComponent relativeTo) {
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        setVisible(true);

        return resultOk;
    }

    /**
     * Writes through the millimetre setters, which truncate to whole integer units. The element
     * may therefore read back a slightly different millimetre value than the spinner showed. This
     * method mutates the element every time it is called, not only on OK.
     */
    public PdfElementView getModel() {
        modelo.setXmm((Float) spinX.getValue());
        modelo.setYMM((Float) spinY.getValue());
        modelo.setWidthMM((Float) spinW.getValue());
        modelo.setHeightMM((Float) spinH.getValue());
        
        return modelo;
    }

    /**
     * Keeps the given reference rather than a copy, then loads the spinners from its millimetre
     * getters. The float results are boxed as Float, which matches the spinner models.
     */
    public void setModel(PdfElementView cutModel) {
        this.modelo = cutModel;

        spinX.setValue(modelo.getXMM());
        spinY.setValue(modelo.getYMM());
        spinW.setValue(modelo.getWidthMM());
        spinH.setValue(modelo.getHeightMM());
    }
}
