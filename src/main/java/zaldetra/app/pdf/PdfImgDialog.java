/*
 * Dialog that edits one PdfImg's effect settings through a slider, two combo boxes and two check
 * boxes. The constructor builds the components and loads a default image. The caller then passes
 * its own image to setModel and calls showDialog, which returns whether OK was pressed. The
 * model's codes are translated on the way in and out: opacity -1 is shown as 100%, and each filter
 * code is shifted by one to give the combo index. Only the OK handler writes back to the image, so
 * Cancel or closing the window leaves it as it was.
 */
package zaldetra.app.pdf;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;

import zaldetra.app.pdf.models.PdfImg;

/**
 * Edits an image's effects: opacity, filter, colour filter, their order and whether it is drawn
 * behind the page content. The image is changed only on OK; its setters clear the rendered cache.
 */
public class PdfImgDialog extends JDialog {

    /**
     * Default instance so the constructor's setModel call has values to show; setModel replaces it
     * with the caller's image, which the OK handler then writes into.
     */
    private PdfImg modelo = new PdfImg();

    /**
     * Only the OK handler sets this true, and showDialog resets it before showing, so Cancel and
     * the window's close button both return false.
     */
    private boolean resultOk;

    public PdfImgDialog(Frame owner, boolean modal) {
        super(owner, modal);

        // setModel writes into the components, so initComponents must run first.
        initComponents();

        // Fills the controls from the default image, so they hold valid values even if the caller
        // never calls setModel.
        setModel(modelo);
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        lblOpacity = new JLabel();
        sliderOpacity = new JSlider();
        lblFilterImg = new JLabel();
        cbxFilterImg = new JComboBox<>();
        lblFilterColor = new JLabel();
        cbxFilterColor = new JComboBox<>();
        chkReverseOrder = new JCheckBox();
        chkBehind = new JCheckBox();
        jPanel2 = new JPanel();
        btnOk = new JButton();
        btnCancel = new JButton();

        // Closing the window only disposes it: resultOk stays false and nothing is written, the
        // same as Cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // getBundle throws MissingResourceException if the bundle is absent, and getString does
        // the same for a missing key, so every key used below must exist.
        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("PdfImgDialog.title"));
        // Single-card CardLayout, so jPanel1 fills the whole content pane.
        getContentPane().setLayout(new CardLayout());

        jPanel1.setBackground(new Color(238, 238, 238));

        lblOpacity.setText(bundle.getString("PdfImgDialog.lblOpacity.text"));

        // Percent: 100 is the image as it is.
        sliderOpacity.setMinimum(0);
        sliderOpacity.setMaximum(100);
        // With ticks every 25 on 0..100, the labels read 0, 25, 50, 75 and 100.
        sliderOpacity.setMajorTickSpacing(25);
        sliderOpacity.setPaintTicks(true);
        sliderOpacity.setPaintLabels(true);
        sliderOpacity.setOpaque(false);

        lblFilterImg.setText(bundle.getString("PdfImgDialog.lblFilterImg.text"));

        // Item index = filter code + 1 (NONE is -1).
        cbxFilterImg.setModel(new DefaultComboBoxModel<>(new String[] {
            bundle.getString("PdfImgDialog.filter.none"),
            bundle.getString("PdfImgDialog.filterImg.dither")
        }));

        lblFilterColor.setText(bundle.getString("PdfImgDialog.lblFilterColor.text"));

        // Uses the same +1 offset: index 0 is none (code -1), index 1 gives code 0 and index 2
        // gives code 1.
        cbxFilterColor.setModel(new DefaultComboBoxModel<>(new String[] {
            bundle.getString("PdfImgDialog.filter.none"),
            bundle.getString("PdfImgDialog.filterColor.blackAndWhite"),
            bundle.getString("PdfImgDialog.filterColor.grey")
        }));

        chkReverseOrder.setText(bundle.getString("PdfImgDialog.chkReverseOrder.text"));
        // Not opaque, so jPanel1's grey background shows through behind the check box.
        chkReverseOrder.setOpaque(false);

        chkBehind.setText(bundle.getString("PdfImgDialog.chkBehind.text"));
        chkBehind.setOpaque(false);

        jPanel2.setBackground(Color.white);
        // Right-aligned flow, with the buttons in the order they are added: OK, then Cancel.
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnOk.setText(bundle.getString("PdfImgDialog.btnOk.text"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        jPanel2.add(btnOk);

        btnCancel.setText(bundle.getString("PdfImgDialog.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel2.add(btnCancel);

        // Horizontal layout: a 90-wide label column and a control column beside it, the two check
        // boxes below them, and the button panel stretched across the full width.
        var jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblOpacity, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblFilterImg, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblFilterColor, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(sliderOpacity, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cbxFilterImg, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cbxFilterColor, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(chkReverseOrder)
                    .addComponent(chkBehind))
                .addContainerGap(20, Short.MAX_VALUE))
        );
        // Vertical layout: the rows run top to bottom, and the gap that can grow from 24 keeps the
        // button panel at the bottom edge when the dialog is taller.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblOpacity)
                    .addComponent(sliderOpacity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblFilterImg)
                    .addComponent(cbxFilterImg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblFilterColor)
                    .addComponent(cbxFilterColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chkReverseOrder)
                .addComponent(chkBehind)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        // The only card in the CardLayout; its name is never looked up.
        getContentPane().add(jPanel1, "card2");

        // Sizes the dialog from the layout's preferred sizes before it is shown; showDialog
        // centres it using this size.
        pack();
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        // The image is not touched, so any changes made in the controls are dropped.
        resultOk = false;
        dispose();
    }

    /**
     * Writes the choices into the image, then closes.
     */
    private void btnOkActionPerformed(ActionEvent evt) {
        // 100% is stored as -1, the image's "no opacity change".
        int opacity = sliderOpacity.getValue();
        // Slider 40 gives 0.4f; the float divisor avoids integer division, which would turn every
        // value below 100 into 0. A slider at 100 stores -1 rather than 1.0.
        modelo.setOpacity(opacity == 100 ? -1 : opacity / 100f);
        // Index 0 gives code -1 (none) and index 1 gives code 0; setModel applies the opposite
        // shift.
        modelo.setFilterImg(cbxFilterImg.getSelectedIndex() - 1);
        modelo.setFilterColor(cbxFilterColor.getSelectedIndex() - 1);
        modelo.setIsReverseOrder(chkReverseOrder.isSelected());
        // Assigned to the field directly, unlike the other settings, which go through setters.
        modelo.behind = chkBehind.isSelected();

        // Set only after every value has been written, so a true result means the image holds all
        // the choices.
        resultOk = true;

        dispose();
    }

    private JButton btnCancel;
    private JButton btnOk;
    private JComboBox<String> cbxFilterColor;
    private JComboBox<String> cbxFilterImg;
    private JCheckBox chkBehind;
    private JCheckBox chkReverseOrder;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JLabel lblFilterColor;
    private JLabel lblFilterImg;
    private JLabel lblOpacity;
    private JSlider sliderOpacity;

    /**
     * Modal: returns after the dialog closes, true only on OK.
     */
    public boolean showDialog(JComponent relativeTo) {
        // Cleared so that an OK from an earlier showing is not reported again.
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        // Blocks until dispose only when the dialog was built modal; a non-modal dialog returns
        // here at once, with resultOk still false.
        setVisible(true);

        return resultOk;
    }

    /**
     * Keeps the caller's reference, so OK changes that image in place.
     */
    public void setModel(PdfImg img) {
        this.modelo = img;

        // Opacity outside 0..1 (the default -1) means unchanged, shown as 100%.
        float opacity = modelo.getOpacity();
        // For example 0.35 shows as 35, while -1 or 1.5 show as 100. Saving at 100 then writes -1.
        sliderOpacity.setValue(opacity >= 0 && opacity <= 1 ? Math.round(opacity * 100) : 100);
        // The code must map to an existing item, -1 or 0 here: a larger index makes
        // setSelectedIndex throw IllegalArgumentException.
        cbxFilterImg.setSelectedIndex(modelo.getFilterImg() + 1);
        // Valid codes here are -1, 0 and 1, for the three items.
        cbxFilterColor.setSelectedIndex(modelo.getFilterColor() + 1);
        chkReverseOrder.setSelected(modelo.isIsReverseOrder());
        chkBehind.setSelected(modelo.behind);
    }
}
