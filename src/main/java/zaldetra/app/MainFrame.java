/*
 * Builds the application's single main window. It ties a list of stored PDF templates to a
 * document view, to navigator lists for cut and image layers, and to a folder-watching service
 * with its log. Selecting a template loads it into the shared PdfDocumentModel, which the design
 * view and both navigator lists read; any layer change in that model writes every template back to
 * storage and hands the same list to the watcher. updateComponent recomputes which controls are
 * enabled from the license, the selected template and whether a document is open, and is called
 * directly or through the "MainFrame.updateUI" event. On open the window restores the last action
 * and template from AppData, and on close it saves them again and empties the cache folder.
 */
package zaldetra.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import juno.concurrent.EventManager;
import juno.util.Dates;
import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

import zaldetra.UI;
import zaldetra.app.commons.DragAndDrop;
import zaldetra.app.commons.HintManager;
import zaldetra.app.more.AcercaDeDialog;
import zaldetra.app.more.EffectiveDateFrame;
import zaldetra.app.more.TryProVersionDialog;
import zaldetra.app.pdf.PdfDocumentView;
import zaldetra.app.pdf.PdfElementDialog;
import zaldetra.app.pdf.PdfElementView;
import zaldetra.app.pdf.PdfImgDialog;
import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.models.PdfDocumentModel;
import zaldetra.app.pdf.models.PdfImg;
import zaldetra.app.store.StoreDialog;
import zaldetra.app.template.ExportPlantillaDialog;
import zaldetra.app.template.ImportPlantillaDialog;
import zaldetra.app.template.ImportPlantillaWebDialog;
import zaldetra.app.template.PdfTemplate;
import zaldetra.app.template.TemplateDialog;
import zaldetra.config.AppConfigs;
import zaldetra.db.LocalStorage;
import zaldetra.lang.Lang;
import zaldetra.services.FileWatcher;
import zaldetra.services.FileWatcherError;
import zaldetra.storage.AppData;
import zaldetra.utils.FileManager;
import zaldetra.utils.LicenseManager;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;

/**
 * Lazily created singleton: the constructor is private, so getInstance is the only way to obtain
 * the frame, and the frame keeps the template, document and watcher state for the whole session.
 */
public class MainFrame extends javax.swing.JFrame {

    /**
     * Set on the first getInstance call and never reset, so every caller shares one frame.
     */
    private static MainFrame instance;

    /**
     * Raw model holding PdfTemplate objects in display order; a position in it is what
     * AppData.templateIndex stores, and guardarPlantillas writes the templates in this order.
     */
    DefaultListModel listModelTemplates = new DefaultListModel();

    /**
     * Single document model shared with pdDocumentView and with the cut and image navigator lists,
     * which display its cutLayers and imageLayers directly.
     */
    PdfDocumentModel documentModel = new PdfDocumentModel();

    /**
     * Accepts files dropped onto the frame; updateComponent keeps it active only while a template
     * is selected.
     */
    java.awt.dnd.DropTarget dropTarget;

    /**
     * Folder watcher started and stopped by the Services tab buttons; it is handed the current
     * template list each time templates are loaded or saved.
     */
    FileWatcher watchFiles = new FileWatcher();

    /**
     * Creates new form MainFrame
     */
    private MainFrame() {
        // initComponents must run first because every later step uses the components it creates.
        // pdDocumentView, arrastrarArchivo and layersListener are field initializers, which Java
        // runs before this body, so they already exist here.
        initComponents();
        pdDocumentView.setOpaque(false);
        // The document view fills panelDiseno, the second tab of tabPanel, which abrirDiseno
        // selects by index 1.
        panelDiseno.add(pdDocumentView, BorderLayout.CENTER);
        pdDocumentView.setModel(documentModel);
        listViewTemplates.setModel(listModelTemplates);
        // From here on, any add, remove or change in the document model triggers guardarPlantillas
        // through layersListener.
        documentModel.addListDataListener(layersListener);
        listViewCuts.setModel(documentModel.cutLayers);
        listViewImgs.setModel(documentModel.imageLayers);
        // arrastrarArchivo forwards each dropped file to the document view.
        dropTarget = new java.awt.dnd.DropTarget(this, arrastrarArchivo);
        // Replaces the icon assigned in initComponents with the one Lang supplies.
        lblArrastreArchivo.setIcon(Lang.getIcon("main_arrastre.png"));
        // The ZPL viewer entry is shown only in debug mode.
        menuZplViewer.setVisible(Log.isDebug());
        // Printing is offered only on Windows; on other systems the print radio and its icon are
        // hidden, leaving export as the only visible action.
        rbtnImprimir.setVisible(SystemUtils.IS_OS_WINDOWS);
        lblToPrint.setVisible(SystemUtils.IS_OS_WINDOWS);
        // Subscriptions are registered last, so no handler that touches txtLog, the buttons or the
        // watcher can run before those exist.
        registerReceivers();
    }

    /**
     * Creates the frame on the first call and returns that same instance on every later call.
     */
    public static MainFrame getInstance() {
        if (instance == null) {
            instance = new MainFrame();
        }
        return instance;
    }

    /**
     * Subscribes the frame to four named events on the "MyHandler" channel: service errors,
     * service log lines, a request to refresh control states, and a request to bring the window to
     * the front.
     */
    private void registerReceivers() {
        EventManager receiver = EventManager.get("MyHandler");
        // For a service error, the message is logged first, the watcher is stopped if the error's
        // stopService flag is set, and only then is the modal dialog shown. The service is
        // therefore already halted while the dialog waits for the user.
        receiver.on("Services.error", evt -> {
            FileWatcherError e = evt.getValue();
            log("Error " + e.getMessage() + "\n");
            if (e.stopService) {
                stop();
            }
            JOptionPane.showMessageDialog(rootPane, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        });
        // Service log lines go through log, which adds the timestamp.
        receiver.on("Services.log", evt -> log(evt.getValue()));
        // onChangeTitle in pdDocumentView sends this event, so opening a document refreshes the
        // Print menu state.
        receiver.on("MainFrame.updateUI", v -> updateComponent());
        receiver.on("MainFrame.focus", v -> SwingUtil.frameFocus(this));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any of them is configured, because later steps add
        // components to one another and wire listeners that call the handler methods below.
        buttonGroup1 = new javax.swing.ButtonGroup();
        popupMenuCuts = new javax.swing.JPopupMenu();
        menuItemEditCut = new javax.swing.JMenuItem();
        menuItemDeleteCut = new javax.swing.JMenuItem();
        menuItemDuplicateCutDown = new javax.swing.JMenuItem();
        popupMenuImgs = new javax.swing.JPopupMenu();
        menuItemEditImg = new javax.swing.JMenuItem();
        menuItemDeleteImg = new javax.swing.JMenuItem();
        menuItemGraphicsImg = new javax.swing.JMenuItem();
        rootPanel = new javax.swing.JPanel();
        container = new javax.swing.JSplitPane();
        panelIzquierdo = new javax.swing.JPanel();
        tabPaneTemplates = new javax.swing.JTabbedPane();
        templatesPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        listViewTemplates = new javax.swing.JList();
        btnEditPlantilla = new javax.swing.JButton();
        btnDelPlantilla = new javax.swing.JButton();
        btnAddPlantilla = new javax.swing.JButton();
        panelServices = new javax.swing.JPanel();
        btnStop = new javax.swing.JButton();
        btnStart = new javax.swing.JButton();
        scrollPaneLog = new javax.swing.JScrollPane();
        txtLog = new javax.swing.JTextArea();
        tabPaneNavigator = new javax.swing.JTabbedPane();
        panelCuts = new javax.swing.JScrollPane();
        listViewCuts = new javax.swing.JList();
        panelImgs = new javax.swing.JScrollPane();
        listViewImgs = new javax.swing.JList();
        tabPanel = new javax.swing.JTabbedPane();
        panelCut = new javax.swing.JPanel();
        lblAdmArchivos = new javax.swing.JLabel();
        lblArrastreArchivo = new javax.swing.JLabel();
        rbtnExportar = new javax.swing.JRadioButton();
        rbtnImprimir = new javax.swing.JRadioButton();
        lblAccion = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        lblToPrint = new javax.swing.JLabel();
        panelDiseno = new javax.swing.JPanel();
        btbPane = new javax.swing.JPanel();
        lblLicense = new javax.swing.JLabel();
        lblBuy = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        menuItemOpenFile = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        menuItemSettingsExport = new javax.swing.JMenuItem();
        menuSettingsImport = new javax.swing.JMenu();
        menuItemSettingsImport = new javax.swing.JMenuItem();
        menuItemSettingsImportWeb = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        menuZplViewer = new javax.swing.JMenuItem();
        menuItemExit = new javax.swing.JMenuItem();
        menuImprimir = new javax.swing.JMenu();
        menuItemToPrint = new javax.swing.JMenuItem();
        menuHelp = new javax.swing.JMenu();
        menuItemTutorial = new javax.swing.JMenuItem();
        menuItemAbout = new javax.swing.JMenuItem();
        menuBuyConsumable = new javax.swing.JMenu();

        menuItemEditCut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        // All visible texts come from the zaldetra/lang/string resource bundle; a missing key
        // makes getString throw MissingResourceException, and the frame cannot be built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        menuItemEditCut.setText(bundle.getString("MainFrame.menuItemEditCut.text")); // NOI18N
        menuItemEditCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemEditCutActionPerformed(evt);
            }
        });
        // Cut popup items act on the row selected in listViewCuts; openMenu and
        // listViewCutsMousePressed make sure that row is the one the user pointed at.
        popupMenuCuts.add(menuItemEditCut);

        menuItemDeleteCut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        menuItemDeleteCut.setText(bundle.getString("MainFrame.menuItemDeleteCut.text")); // NOI18N
        menuItemDeleteCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteCutActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemDeleteCut);

        menuItemDuplicateCutDown.setText(bundle.getString("MainFrame.menuItemDuplicateCutDown.text")); // NOI18N
        menuItemDuplicateCutDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDuplicateCutDownActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemDuplicateCutDown);

        menuItemEditImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        menuItemEditImg.setText(bundle.getString("MainFrame.menuItemEditImg.text")); // NOI18N
        menuItemEditImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemEditImgActionPerformed(evt);
            }
        });
        // Image popup items likewise act on the row selected in listViewImgs.
        popupMenuImgs.add(menuItemEditImg);

        menuItemDeleteImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        menuItemDeleteImg.setText(bundle.getString("MainFrame.menuItemDeleteImg.text")); // NOI18N
        menuItemDeleteImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemDeleteImg);

        menuItemGraphicsImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/icon_settings_16.png"))); // NOI18N
        menuItemGraphicsImg.setText(bundle.getString("MainFrame.menuItemGraphicsImg.text")); // NOI18N
        menuItemGraphicsImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemGraphicsImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemGraphicsImg);

        // Closing the window ends the process; windowClosing listeners run first, and that is
        // where formWindowClosing saves state.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(bundle.getString("MainFrame.title")); // NOI18N
        // Uses the overridden getIconImage below, which loads logo_48.png.
        setIconImage(getIconImage());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // The content pane holds a single card, rootPanel, added later under the name "card2".
        getContentPane().setLayout(new java.awt.CardLayout());

        rootPanel.setLayout(new java.awt.BorderLayout());

        // The left side of the split starts 310 pixels wide and can be collapsed with the
        // one-touch arrows.
        container.setDividerLocation(310);
        container.setOneTouchExpandable(true);

        panelIzquierdo.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(251, 251, 251)));

        tabPaneTemplates.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));

        jScrollPane1.setBorder(null);

        listViewTemplates.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listViewTemplatesValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(listViewTemplates);

        btnEditPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        // Edit and delete start disabled; updateComponent enables them once a template is
        // selected.
        btnEditPlantilla.setEnabled(false);
        btnEditPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditPlantillaActionPerformed(evt);
            }
        });

        btnDelPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        btnDelPlantilla.setEnabled(false);
        btnDelPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDelPlantillaActionPerformed(evt);
            }
        });

        btnAddPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/add_16.png"))); // NOI18N
        btnAddPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddPlantillaActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout templatesPanelLayout = new javax.swing.GroupLayout(templatesPanel);
        templatesPanel.setLayout(templatesPanelLayout);
        templatesPanelLayout.setHorizontalGroup(
            templatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
            .addGroup(templatesPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnEditPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(btnDelPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(btnAddPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4))
        );
        templatesPanelLayout.setVerticalGroup(
            templatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, templatesPanelLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(templatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(btnEditPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnDelPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnAddPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE))
        );

        // The first left tab lists templates; the second holds the watcher controls and its log.
        tabPaneTemplates.addTab(bundle.getString("MainFrame.templatesPanel.TabConstraints.tabTitle"), templatesPanel); // NOI18N

        btnStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/stop_24.png"))); // NOI18N
        btnStop.setToolTipText(bundle.getString("MainFrame.btnStop.toolTipText")); // NOI18N
        // Only one of start and stop is enabled at a time, and the start and stop methods swap
        // them.
        btnStop.setEnabled(false);
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        btnStart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/play_24.png"))); // NOI18N
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        scrollPaneLog.setBorder(null);

        txtLog.setColumns(20);
        txtLog.setRows(5);
        txtLog.setText(bundle.getString("MainFrame.txtLog.text")); // NOI18N
        scrollPaneLog.setViewportView(txtLog);

        javax.swing.GroupLayout panelServicesLayout = new javax.swing.GroupLayout(panelServices);
        panelServices.setLayout(panelServicesLayout);
        panelServicesLayout.setHorizontalGroup(
            panelServicesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelServicesLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(panelServicesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneLog, javax.swing.GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                    .addGroup(panelServicesLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnStop)
                        .addGap(4, 4, 4)
                        .addComponent(btnStart)
                        .addGap(4, 4, 4)))
                .addGap(0, 0, 0))
        );
        panelServicesLayout.setVerticalGroup(
            panelServicesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelServicesLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(scrollPaneLog, javax.swing.GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE)
                .addGap(4, 4, 4)
                .addGroup(panelServicesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnStart)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelServicesLayout.createSequentialGroup()
                        .addComponent(btnStop)
                        .addGap(4, 4, 4))))
        );

        tabPaneTemplates.addTab(bundle.getString("MainFrame.panelServices.TabConstraints.tabTitle"), panelServices); // NOI18N

        tabPaneNavigator.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));

        panelCuts.setBorder(null);

        listViewCuts.setBackground(new java.awt.Color(238, 238, 238));
        // The popup opens on a right-click over the list, after listViewCutsMousePressed has
        // already selected the row under the pointer.
        listViewCuts.setComponentPopupMenu(popupMenuCuts);
        listViewCuts.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listViewCutsMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewCutsMousePressed(evt);
            }
        });
        panelCuts.setViewportView(listViewCuts);

        // Cuts and images get separate navigator tabs below the template tabs.
        tabPaneNavigator.addTab(bundle.getString("MainFrame.panelCuts.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/cut_16.png")), panelCuts); // NOI18N

        panelImgs.setBorder(null);

        listViewImgs.setBackground(new java.awt.Color(238, 238, 238));
        listViewImgs.setComponentPopupMenu(popupMenuImgs);
        listViewImgs.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listViewImgsMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewImgsMousePressed(evt);
            }
        });
        panelImgs.setViewportView(listViewImgs);

        tabPaneNavigator.addTab(bundle.getString("MainFrame.panelImgs.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/image_16.png")), panelImgs); // NOI18N

        javax.swing.GroupLayout panelIzquierdoLayout = new javax.swing.GroupLayout(panelIzquierdo);
        panelIzquierdo.setLayout(panelIzquierdoLayout);
        panelIzquierdoLayout.setHorizontalGroup(
            panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelIzquierdoLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(tabPaneTemplates, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(tabPaneNavigator, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        panelIzquierdoLayout.setVerticalGroup(
            panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelIzquierdoLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(tabPaneTemplates)
                .addGap(0, 0, 0)
                .addComponent(tabPaneNavigator, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabPaneTemplates.getAccessibleContext().setAccessibleName(bundle.getString("MainFrame.tabPaneTemplates.AccessibleContext.accessibleName")); // NOI18N

        // Left side of the split: the template and service tabs above the layer navigator.
        container.setLeftComponent(panelIzquierdo);

        tabPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(251, 251, 251)));
        tabPanel.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabPanelStateChanged(evt);
            }
        });

        panelCut.setBackground(Color.white);

        lblAdmArchivos.setFont(new java.awt.Font("Arial", 1, 18)); // NOI18N
        lblAdmArchivos.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblAdmArchivos.setText(bundle.getString("MainFrame.lblAdmArchivos.text")); // NOI18N

        lblArrastreArchivo.setFont(new java.awt.Font("Segoe UI", 0, 12)); // NOI18N
        lblArrastreArchivo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblArrastreArchivo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/main_arrastre.png"))); // NOI18N
        lblArrastreArchivo.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblArrastreArchivo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblArrastreArchivo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblArrastreArchivo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblArrastreArchivoMouseClicked(evt);
            }
        });

        // Both action radios share buttonGroup1, so selecting one deselects the other. Export
        // starts selected, and windowOpened then applies the saved action.
        buttonGroup1.add(rbtnExportar);
        rbtnExportar.setSelected(true);
        rbtnExportar.setText(bundle.getString("MainFrame.rbtnExportar.text")); // NOI18N
        rbtnExportar.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnExportarItemStateChanged(evt);
            }
        });

        buttonGroup1.add(rbtnImprimir);
        rbtnImprimir.setText(bundle.getString("MainFrame.rbtnImprimir.text")); // NOI18N
        rbtnImprimir.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnImprimirItemStateChanged(evt);
            }
        });

        lblAccion.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblAccion.setText(bundle.getString("MainFrame.lblAccion.text")); // NOI18N

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/pdf-file-32.png"))); // NOI18N
        jLabel1.setText(bundle.getString("MainFrame.jLabel1.text")); // NOI18N

        lblToPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_32.png"))); // NOI18N

        javax.swing.GroupLayout panelCutLayout = new javax.swing.GroupLayout(panelCut);
        panelCut.setLayout(panelCutLayout);
        panelCutLayout.setHorizontalGroup(
            panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelCutLayout.createSequentialGroup()
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelCutLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblAdmArchivos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(panelCutLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(panelCutLayout.createSequentialGroup()
                                        .addComponent(lblToPrint)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(rbtnImprimir))
                                    .addGroup(panelCutLayout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(rbtnExportar))
                                    .addComponent(lblAccion))
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(panelCutLayout.createSequentialGroup()
                        .addGap(76, 76, 76)
                        .addComponent(lblArrastreArchivo, javax.swing.GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelCutLayout.setVerticalGroup(
            panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelCutLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblAdmArchivos)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblAccion)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(rbtnExportar)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(rbtnImprimir)
                    .addComponent(lblToPrint))
                .addGap(24, 24, 24)
                .addComponent(lblArrastreArchivo)
                .addContainerGap(232, Short.MAX_VALUE))
        );

        // Tab order matters here: panelCut must stay at index 0 because esCorte tests for it, and
        // panelDiseno at index 1 because abrirDiseno selects it by number.
        tabPanel.addTab(bundle.getString("MainFrame.panelCut.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/cut_16_2.png")), panelCut); // NOI18N

        panelDiseno.setLayout(new java.awt.BorderLayout());
        tabPanel.addTab(bundle.getString("MainFrame.panelDiseno.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/eye_16.png")), panelDiseno); // NOI18N

        container.setRightComponent(tabPanel);

        rootPanel.add(container, java.awt.BorderLayout.CENTER);

        lblLicense.setFont(new java.awt.Font("Trebuchet MS", 0, 14)); // NOI18N
        lblLicense.setForeground(new java.awt.Color(227, 124, 33));
        lblLicense.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/key_16.png"))); // NOI18N
        // This text and the colour are overwritten by updateComponent according to the license
        // state.
        lblLicense.setText(bundle.getString("MainFrame.lblLicense.text")); // NOI18N
        lblLicense.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblLicense.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblLicenseMousePressed(evt);
            }
        });

        lblBuy.setFont(new java.awt.Font("Trebuchet MS", 0, 14)); // NOI18N
        lblBuy.setForeground(new java.awt.Color(69, 90, 100));
        lblBuy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/credit_card_24.png"))); // NOI18N
        lblBuy.setText(bundle.getString("MainFrame.lblBuy.text")); // NOI18N
        lblBuy.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblBuy.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblBuyMousePressed(evt);
            }
        });

        javax.swing.GroupLayout btbPaneLayout = new javax.swing.GroupLayout(btbPane);
        btbPane.setLayout(btbPaneLayout);
        btbPaneLayout.setHorizontalGroup(
            btbPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(btbPaneLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(lblLicense)
                .addGap(12, 12, 12)
                .addComponent(lblBuy)
                .addContainerGap(757, Short.MAX_VALUE))
        );
        btbPaneLayout.setVerticalGroup(
            btbPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, btbPaneLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(btbPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblBuy)
                    .addComponent(lblLicense))
                .addGap(2, 2, 2))
        );

        // The bottom bar holds the license label and the buy link.
        rootPanel.add(btbPane, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(rootPanel, "card2");

        jMenuBar1.setBackground(new java.awt.Color(0, 0, 0));
        jMenuBar1.setForeground(new java.awt.Color(255, 255, 255));
        jMenuBar1.setMargin(new java.awt.Insets(4, 4, 4, 4));

        menuFile.setText(bundle.getString("MainFrame.menuFile.text")); // NOI18N

        // Ctrl+O opens a PDF. The item stays disabled until a template is selected, and
        // lblArrastreArchivo reuses it through doClick.
        menuItemOpenFile.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemOpenFile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/open_file-24.png"))); // NOI18N
        menuItemOpenFile.setText(bundle.getString("MainFrame.menuItemOpenFile.text")); // NOI18N
        menuItemOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemOpenFileActionPerformed(evt);
            }
        });
        menuFile.add(menuItemOpenFile);
        menuFile.add(jSeparator1);

        menuItemSettingsExport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemSettingsExport.setText(bundle.getString("MainFrame.menuItemSettingsExport.text")); // NOI18N
        menuItemSettingsExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsExportActionPerformed(evt);
            }
        });
        menuFile.add(menuItemSettingsExport);

        menuSettingsImport.setText(bundle.getString("MainFrame.menuSettingsImport.text")); // NOI18N

        menuItemSettingsImport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemSettingsImport.setText(bundle.getString("MainFrame.menuItemSettingsImport.text")); // NOI18N
        menuItemSettingsImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportActionPerformed(evt);
            }
        });
        menuSettingsImport.add(menuItemSettingsImport);

        menuItemSettingsImportWeb.setText(bundle.getString("MainFrame.menuItemSettingsImportWeb.text")); // NOI18N
        menuItemSettingsImportWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportWebActionPerformed(evt);
            }
        });
        menuSettingsImport.add(menuItemSettingsImportWeb);

        menuFile.add(menuSettingsImport);
        menuFile.add(jSeparator2);

        menuZplViewer.setText(bundle.getString("MainFrame.menuZplViewer.text")); // NOI18N
        menuZplViewer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuZplViewerActionPerformed(evt);
            }
        });
        menuFile.add(menuZplViewer);

        menuItemExit.setText(bundle.getString("MainFrame.menuItemExit.text")); // NOI18N
        menuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemExitActionPerformed(evt);
            }
        });
        menuFile.add(menuItemExit);

        jMenuBar1.add(menuFile);

        menuImprimir.setText(bundle.getString("MainFrame.menuImprimir.text")); // NOI18N

        // Ctrl+P starts cut processing; the item is enabled only while the selected template has
        // an open document.
        menuItemToPrint.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemToPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_24.png"))); // NOI18N
        menuItemToPrint.setText(bundle.getString("MainFrame.menuItemToPrint.text")); // NOI18N
        menuItemToPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemToPrintActionPerformed(evt);
            }
        });
        menuImprimir.add(menuItemToPrint);

        jMenuBar1.add(menuImprimir);

        menuHelp.setText(bundle.getString("MainFrame.menuHelp.text")); // NOI18N

        menuItemTutorial.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/world_24.png"))); // NOI18N
        menuItemTutorial.setText(bundle.getString("MainFrame.menuItemTutorial.text")); // NOI18N
        menuItemTutorial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemTutorialActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemTutorial);

        // F1 opens the about dialog.
        menuItemAbout.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        menuItemAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/about_24.png"))); // NOI18N
        menuItemAbout.setText(bundle.getString("MainFrame.menuItemAbout.text")); // NOI18N
        menuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemAboutActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemAbout);

        jMenuBar1.add(menuHelp);

        menuBuyConsumable.setBackground(new java.awt.Color(70, 179, 156));
        menuBuyConsumable.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/buy_consumable2_24.png"))); // NOI18N
        menuBuyConsumable.setText(bundle.getString("MainFrame.menuBuyConsumable.text")); // NOI18N
        menuBuyConsumable.setOpaque(true);
        // The store dialog opens on a mouse press over this menu's title.
        menuBuyConsumable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                menuBuyConsumableMousePressed(evt);
            }
        });
        jMenuBar1.add(menuBuyConsumable);

        setJMenuBar(jMenuBar1);

        // The initial size is 998 by 762 pixels, and setLocationRelativeTo(null) centres the
        // window on screen.
        setSize(new java.awt.Dimension(998, 762));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public java.awt.Image getIconImage() {
        // Loads the window icon through the system class loader, using the resource path without a
        // leading slash.
        return java.awt.Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("zaldetra/img/logo_48.png"));
    }

    /**
     * invokeLater defers the startup work until the open event has finished dispatching.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        SwingUtilities.invokeLater(() -> {
            windowOpened();
            // The dialogs come after windowOpened, so the template list, selection and license
            // labels are already in place behind them.
            openTryProVersionIfNesesary();
            openEffectiveDateIfNesesary();
            // cargarPlantillas has run by now, so an empty model means there are no stored
            // templates, and the first-use hint is anchored to the add button.
            if (listModelTemplates.isEmpty()) {
                HintManager.Hint hint = new HintManager.Hint("Create your templates here.", btnAddPlantilla, 4, "hint.btnAddPlantilla", null);
                HintManager.showHint(hint);
            }
        });
    }//GEN-LAST:event_formWindowOpened

    /**
     * Offers the trial dialog only when LicenseManager.canTry returns false and the user
     * preference openTryProVersionDialog is still true, which is its value when unset.
     */
    private void openTryProVersionIfNesesary() {
        Log.d("MainFrame.openTryProVersionIfNesesary");
        LocalStorage pref = LocalStorage.user();
        if (!LicenseManager.get().canTry() && pref.getBool("openTryProVersionDialog", true)) {
            TryProVersionDialog dialog = new TryProVersionDialog(this, true);
            // A true result from the dialog refreshes the license labels and control states.
            if (dialog.showDialog(rootPane)) {
                updateComponent();
            }
            // The flag is stored as false after the dialog has been shown, whatever the user
            // chose, and commit persists it, so later starts skip the dialog.
            pref.put("openTryProVersionDialog", false);
            pref.commit();
        }
    }

    private void openEffectiveDateIfNesesary() {
        Log.d("MainFrame.openEffectiveDateIfNesesary");
        // EffectiveDateFrame decides for itself whether to appear.
        EffectiveDateFrame frame = new EffectiveDateFrame();
        frame.showFrameIfNesesary(this);
    }

    /**
     * Restores the session in this order: the saved action, then the templates, then the saved
     * selection, then the control states, and finally the design tab.
     */
    public void windowOpened() {
        Log.d("MainFrame.windowOpened()");
        AppData appData = AppData.get();
        // Selecting a radio fires its item listener, which writes the same action straight back to
        // AppData.
        if (appData.action == AppData.Action.PRINT) {
            rbtnImprimir.setSelected(true);
        }
        else {
            rbtnExportar.setSelected(true);
        }
        // Templates must be loaded before the saved index is applied, because
        // setTemplateSelectionFocus checks the index against the list size.
        cargarPlantillas();
        // A valid index selects that template, and the selection listener then opens its document
        // through setTemplateSelected.
        setTemplateSelectionFocus(appData.templateIndex);
        updateComponent();
        // The session always ends on the design tab, whichever tab updateComponent chose.
        tabPanel.setSelectedComponent(panelDiseno);
    }

    /**
     * Runs before the frame's exit-on-close takes effect, so everything that must survive the
     * session is saved here.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        try {
            Log.d("MainFrame.windowClosing()");
            // Open documents are closed before the cache folder is emptied at the end.
            cerrarPdfs();
            AppData appData = AppData.get();
            // The action and template index are read from the controls at this moment; -1 is
            // stored when no template is selected.
            appData.action = rbtnImprimir.isSelected() ? AppData.Action.PRINT : AppData.Action.EXPORT;
            appData.templateIndex = listViewTemplates.getSelectedIndex();
            appData.guardarOrFail();
            // Deletes the files listed directly inside the cache directory.
            FileManager.delete(new File(AppConfigs.CACHE_DIRECTORY_PATH).listFiles());
        }
        catch (Exception e) {
            // A failure is reported in a dialog; the exception is caught here, so the window still
            // closes afterwards.
            SwingUtil.showError(this, e);
        }
    }//GEN-LAST:event_formWindowClosing

    private void btnDelPlantillaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDelPlantillaActionPerformed
        // getTemplateSelected may return null, in which case deleteTemplate returns at once.
        deleteTemplate(getTemplateSelected());
    }//GEN-LAST:event_btnDelPlantillaActionPerformed

    private void btnAddPlantillaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddPlantillaActionPerformed
        createNewTemplate();
    }//GEN-LAST:event_btnAddPlantillaActionPerformed

    private void btnEditPlantillaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEditPlantillaActionPerformed
        editTemplate(getTemplateSelected());
    }//GEN-LAST:event_btnEditPlantillaActionPerformed

    private void tabPanelStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_tabPanelStateChanged
    }//GEN-LAST:event_tabPanelStateChanged

    private void lblArrastreArchivoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblArrastreArchivoMouseClicked
        // doClick on a disabled menu item fires nothing, so clicking the drop label opens the
        // chooser only when a template is selected.
        menuItemOpenFile.doClick();
    }//GEN-LAST:event_lblArrastreArchivoMouseClicked

    private void menuItemSettingsExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemSettingsExportActionPerformed
        ExportPlantillaDialog dialog = new ExportPlantillaDialog(this, true);
        dialog.showDialog(this);
    }//GEN-LAST:event_menuItemSettingsExportActionPerformed

    private void menuItemSettingsImportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemSettingsImportActionPerformed
        ImportPlantillaDialog dialog = new ImportPlantillaDialog(this, true);
        // After a successful import the list is reloaded from storage, which also refreshes the
        // watcher's templates.
        if (dialog.showDialog(this)) {
            cargarPlantillas();
        }
    }//GEN-LAST:event_menuItemSettingsImportActionPerformed

    private void menuZplViewerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuZplViewerActionPerformed
        ZplViewerDialog dialog = new ZplViewerDialog(this, true);
        dialog.showDialog(this);
    }//GEN-LAST:event_menuZplViewerActionPerformed

    /**
     * Reacts only to the final selection: events sent while the selection is still adjusting are
     * skipped, so the document is reopened once per choice.
     */
    private void listViewTemplatesValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_listViewTemplatesValueChanged
        if (evt.getValueIsAdjusting()) {
            return;
        }
        int index = listViewTemplates.getSelectedIndex();
        // A cleared selection (-1) leaves the current document and model untouched.
        if (index != -1) {
            setTemplateSelected(getTemplateSelected());
        }
    }//GEN-LAST:event_listViewTemplatesValueChanged

    private void menuItemDeleteCutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemDeleteCutActionPerformed
        // Removes the selected cut from documentModel.cutLayers, which both this list and the
        // document view read.
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) {
            documentModel.cutLayers.remove(index);
        }
        listViewCuts.clearSelection();
    }//GEN-LAST:event_menuItemDeleteCutActionPerformed

    private void btnStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStopActionPerformed
        stop();
    }//GEN-LAST:event_btnStopActionPerformed

    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStartActionPerformed
        start();
    }//GEN-LAST:event_btnStartActionPerformed

    private void menuItemEditCutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemEditCutActionPerformed
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) {
            editNode(documentModel.cutLayers.get(index));
        }
    }//GEN-LAST:event_menuItemEditCutActionPerformed

    private void menuItemAboutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemAboutActionPerformed
        AcercaDeDialog dialog = new AcercaDeDialog(this, true);
        // The license labels and control states are refreshed after the dialog closes.
        dialog.showDialog(getRootPane());
        updateComponent();
    }//GEN-LAST:event_menuItemAboutActionPerformed

    private void menuItemTutorialActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemTutorialActionPerformed
        Sys.openUrl("https://help.vendor.example/category/pdf-label-cut/");
    }//GEN-LAST:event_menuItemTutorialActionPerformed

    private void menuItemExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemExitActionPerformed
        System.exit(0);
    }//GEN-LAST:event_menuItemExitActionPerformed

    private void menuItemToPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemToPrintActionPerformed
        // The processing runs asynchronously inside pdDocumentView.
        pdDocumentView.startCutProcessingAsync();
    }//GEN-LAST:event_menuItemToPrintActionPerformed

    private void menuItemOpenFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemOpenFileActionPerformed
        // esCorte tells the chooser whether the cut tab is the active one.
        pdDocumentView.openPdfFileChooser(esCorte());
    }//GEN-LAST:event_menuItemOpenFileActionPerformed

    /**
     * Selects the row under the pointer before any popup opens, so popup actions apply to the
     * clicked row, and highlights the same cut in the document view. locationToIndex returns the
     * closest row, so a press below the last row selects the last one.
     */
    private void listViewCutsMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_listViewCutsMousePressed
        int currentRow = listViewCuts.locationToIndex(evt.getPoint());
        listViewCuts.setSelectedIndex(currentRow);
        pdDocumentView.requestFocusCut(currentRow);
    }//GEN-LAST:event_listViewCutsMousePressed

    /**
     * A double-click edits the cut; the mousePressed that precedes it has already selected the
     * row.
     */
    private void listViewCutsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_listViewCutsMouseClicked
        if (evt.getClickCount() == 2) {
            int index = listViewCuts.getSelectedIndex();
            if (index != -1) {
                editNode(documentModel.cutLayers.get(index));
            }
        }
    }//GEN-LAST:event_listViewCutsMouseClicked

    /**
     * A double-click edits the image, using the same element dialog as cuts.
     */
    private void listViewImgsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_listViewImgsMouseClicked
        if (evt.getClickCount() == 2) {
            int index = listViewImgs.getSelectedIndex();
            if (index != -1) {
                editNode(documentModel.imageLayers.get(index));
            }
        }
    }//GEN-LAST:event_listViewImgsMouseClicked

    /**
     * Does for images what listViewCutsMousePressed does for cuts, focusing the image in the
     * document view.
     */
    private void listViewImgsMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_listViewImgsMousePressed
        int currentRow = listViewImgs.locationToIndex(evt.getPoint());
        listViewImgs.setSelectedIndex(currentRow);
        pdDocumentView.requestFocusImg(currentRow);
    }//GEN-LAST:event_listViewImgsMousePressed

    private void menuItemEditImgActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemEditImgActionPerformed
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) {
            editNode(documentModel.imageLayers.get(index));
        }
    }//GEN-LAST:event_menuItemEditImgActionPerformed

    private void menuItemDeleteImgActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemDeleteImgActionPerformed
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) {
            documentModel.imageLayers.remove(index);
        }
        listViewImgs.clearSelection();
    }//GEN-LAST:event_menuItemDeleteImgActionPerformed

    /**
     * Adds a copy of the selected cut through pdDocumentView.duplicateCutDown.
     */
    private void menuItemDuplicateCutDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemDuplicateCutDownActionPerformed
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) {
            pdDocumentView.duplicateCutDown(documentModel.cutLayers.get(index));
        }
    }//GEN-LAST:event_menuItemDuplicateCutDownActionPerformed

    /**
     * Opens the image graphics settings through editImg, not the element dialog.
     */
    private void menuItemGraphicsImgActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemGraphicsImgActionPerformed
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) {
            editImg(documentModel.imageLayers.get(index));
        }
    }//GEN-LAST:event_menuItemGraphicsImgActionPerformed

    private void menuItemSettingsImportWebActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemSettingsImportWebActionPerformed
        ImportPlantillaWebDialog dialog = new ImportPlantillaWebDialog(this, true);
        if (dialog.showDialog(this)) {
            cargarPlantillas();
        }
    }//GEN-LAST:event_menuItemSettingsImportWebActionPerformed

    private void menuBuyConsumableMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_menuBuyConsumableMousePressed
        StoreDialog dialog = new StoreDialog(this, true);
        if (dialog.showDialog(rootPane)) {
        }
    }//GEN-LAST:event_menuBuyConsumableMousePressed

    /**
     * The license label opens the same about dialog as the Help menu.
     */
    private void lblLicenseMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblLicenseMousePressed
        AcercaDeDialog dialog = new AcercaDeDialog(this, true);
        dialog.showDialog(getRootPane());
        updateComponent();
    }//GEN-LAST:event_lblLicenseMousePressed

    private void lblBuyMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblBuyMousePressed
        Sys.openUrl("https://portal.vendor.example");
    }//GEN-LAST:event_lblBuyMousePressed

    /**
     * Only the SELECTED event is handled, and the DESELECTED event the other radio receives is
     * ignored, so each switch writes AppData once.
     */
    private void rbtnImprimirItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnImprimirItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            try {
                AppData appData = AppData.get();
                // The choice is saved immediately, not only when the window closes.
                appData.action = AppData.Action.PRINT;
                appData.guardarOrFail();
            }
            catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }//GEN-LAST:event_rbtnImprimirItemStateChanged

    /**
     * The export counterpart of rbtnImprimirItemStateChanged, storing EXPORT.
     */
    private void rbtnExportarItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnExportarItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            try {
                AppData appData = AppData.get();
                appData.action = AppData.Action.EXPORT;
                appData.guardarOrFail();
            }
            catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }//GEN-LAST:event_rbtnExportarItemStateChanged

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel btbPane;
    private javax.swing.JButton btnAddPlantilla;
    private javax.swing.JButton btnDelPlantilla;
    private javax.swing.JButton btnEditPlantilla;
    private javax.swing.JButton btnStart;
    private javax.swing.JButton btnStop;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JSplitPane container;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JLabel lblAccion;
    private javax.swing.JLabel lblAdmArchivos;
    private javax.swing.JLabel lblArrastreArchivo;
    private javax.swing.JLabel lblBuy;
    private javax.swing.JLabel lblLicense;
    private javax.swing.JLabel lblToPrint;
    /**
     * These list, panel, radio and tab fields are public, so code outside this class can reach
     * them; the other components stay private.
     */
    public javax.swing.JList listViewCuts;
    public javax.swing.JList listViewImgs;
    private javax.swing.JList listViewTemplates;
    private javax.swing.JMenu menuBuyConsumable;
    private javax.swing.JMenu menuFile;
    private javax.swing.JMenu menuHelp;
    private javax.swing.JMenu menuImprimir;
    private javax.swing.JMenuItem menuItemAbout;
    private javax.swing.JMenuItem menuItemDeleteCut;
    private javax.swing.JMenuItem menuItemDeleteImg;
    private javax.swing.JMenuItem menuItemDuplicateCutDown;
    private javax.swing.JMenuItem menuItemEditCut;
    private javax.swing.JMenuItem menuItemEditImg;
    private javax.swing.JMenuItem menuItemExit;
    private javax.swing.JMenuItem menuItemGraphicsImg;
    private javax.swing.JMenuItem menuItemOpenFile;
    private javax.swing.JMenuItem menuItemSettingsExport;
    private javax.swing.JMenuItem menuItemSettingsImport;
    private javax.swing.JMenuItem menuItemSettingsImportWeb;
    private javax.swing.JMenuItem menuItemToPrint;
    private javax.swing.JMenuItem menuItemTutorial;
    private javax.swing.JMenu menuSettingsImport;
    private javax.swing.JMenuItem menuZplViewer;
    public javax.swing.JPanel panelCut;
    private javax.swing.JScrollPane panelCuts;
    private javax.swing.JPanel panelDiseno;
    private javax.swing.JScrollPane panelImgs;
    private javax.swing.JPanel panelIzquierdo;
    private javax.swing.JPanel panelServices;
    private javax.swing.JPopupMenu popupMenuCuts;
    private javax.swing.JPopupMenu popupMenuImgs;
    public javax.swing.JRadioButton rbtnExportar;
    public javax.swing.JRadioButton rbtnImprimir;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JScrollPane scrollPaneLog;
    private javax.swing.JTabbedPane tabPaneNavigator;
    private javax.swing.JTabbedPane tabPaneTemplates;
    public javax.swing.JTabbedPane tabPanel;
    private javax.swing.JPanel templatesPanel;
    private javax.swing.JTextArea txtLog;
    // End of variables declaration//GEN-END:variables

    private void start() {
        // The log is cleared each time a new watch run starts.
        txtLog.setText("");
        // Start is disabled before the watcher starts, and stop is enabled only after the watcher
        // has started.
        btnStart.setEnabled(false);
        log("Start watch service\n");
        watchFiles.start();
        btnStop.setEnabled(true);
    }

    private void stop() {
        // Mirrors start; it is also called when a service error sets stopService.
        btnStop.setEnabled(false);
        log("Stop watch service\n");
        watchFiles.stop();
        btnStart.setEnabled(true);
    }

    public void log(String txt) {
        // The text is timestamped and appended, then the caret is moved to the end so the
        // scrolling text area keeps the newest line in view.
        txt = logFormat(txt);
        txtLog.append(txt);
        txtLog.setCaretPosition(txtLog.getText().length());
    }

    /**
     * Prefixes non-blank text with the current date and time and " -> ", and adds a newline, so
     * "abc" becomes "<date time> -> abc\n". Blank text is returned unchanged, without a timestamp.
     */
    String logFormat(String txt) {
        if (Strings.isBlank(txt)) {
            return txt;
        }
        return Dates.dateTimeFormat(new Date()) + " -> " + txt + "\n";
    }

    /**
     * Drop handler for the frame; each dropped file is processed asynchronously with the esCorte
     * flag current at drop time.
     */
    private DragAndDrop arrastrarArchivo = new DragAndDrop() {
        @Override
        public void dropFile(File file) {
            pdDocumentView.processFileAsync(file, esCorte());
        }
    };

    /**
     * True only when the first tab, panelCut, is selected and tabPanel is enabled; with the design
     * tab at index 1 selected, it returns false.
     */
    public boolean esCorte() {
        return tabPanel.getSelectedIndex() == 0 && tabPanel.isEnabled();
    }

    /**
     * Document view subclass that reports back to the frame: title changes and context-menu
     * requests on cuts and images.
     */
    private PdfDocumentView pdDocumentView = new PdfDocumentView() {

        @Override
        protected void onChangeTitle(String title) {
            MainFrame.this.setTitle(title);
            // Sent once a document is open, so the Print menu follows it.
            EventManager.get("MyHandler").send("MainFrame.updateUI", null);
        }

        @Override
        public void openMenu(Point location, PdfCut cut) {
            // Syncs the navigator selection with the clicked cut, because the popup items read the
            // selection in listViewCuts; the true argument scrolls the row into view.
            MainFrame.this.listViewCuts.setSelectedValue(cut, true);

            // The document view becomes the popup's invoker, and setLocation on a popup menu takes
            // screen coordinates.
            MainFrame.this.popupMenuCuts.setInvoker(MainFrame.this.pdDocumentView);
            MainFrame.this.popupMenuCuts.setLocation(location);
            MainFrame.this.popupMenuCuts.setVisible(true);
        }

        @Override
        public void openMenu(Point location, PdfImg img) {
            // Same as for cuts: the image row is selected first so the image popup items act on
            // it.
            MainFrame.this.listViewImgs.setSelectedValue(img, true);

            MainFrame.this.popupMenuImgs.setInvoker(MainFrame.this.pdDocumentView);
            MainFrame.this.popupMenuImgs.setLocation(location);
            MainFrame.this.popupMenuImgs.setVisible(true);
        }

    };

    /**
     * Called from formWindowClosing before the session state is saved.
     */
    private void cerrarPdfs() {
        Log.d("MainFrame.cerrarPdfs");
        PdfDocumentModel.closeAll();
    }

    public void abrirDiseno() {
        Log.d("MainFrame.abrirDiseno()");
        // Index 1 is panelDiseno, so this depends on the tab order built in initComponents.
        tabPanel.setSelectedIndex(1);
    }

    public void cargarPlantillas() {
        Log.d("MainFrame.cargarPlantillas()");
        // Reads templates from storage, hands the list to the watcher, and clears and refills the
        // model in the same order. Clearing drops any selection, and the selection listener
        // ignores the resulting -1.
        List<PdfTemplate> templates = PdfTemplate.read();
        watchFiles.setTemplates(templates);
        listModelTemplates.clear();
        SwingUtil.fill(templates, listModelTemplates);
    }

    public void guardarPlantillas() {
        Log.d("MainFrame.guardarPlantillas()");
        // The list model's current contents, in display order, go to both the watcher and storage,
        // so the two always receive the same list.
        List<PdfTemplate> templates = SwingUtil.asList(listModelTemplates);
        watchFiles.setTemplates(templates);
        PdfTemplate.write(templates);
    }

    public PdfTemplate getTemplateSelected() {
        // Returns null when nothing is selected.
        return (PdfTemplate) listViewTemplates.getSelectedValue();
    }

    public void setTemplateSelected(PdfTemplate template) {
        Log.d("MainFrame.setTemplateSelected: %s", template);
        // A non-null template reloads the document: the template is set, the model reopened, old
        // pages cleared and new thumbnails built in the background.
        if (template != null) {
            documentModel.setTemplate(template);
            documentModel.reopen();
            pdDocumentView.clearPages();
            pdDocumentView.createPageThumbnailsAsync();
        }
        else {
            // Without a template, the pages are cleared and the model's template is set to null.
            pdDocumentView.clearPages();
            documentModel.setTemplate(null);
        }
        // Control states are recomputed in both cases.
        updateComponent();
    }

    private void setTemplateSelectionFocus(int index) {
        Log.d("MainFrame.setTemplateSelectionFocus: %s", index);
        // An out-of-range saved index, such as 5 with three templates, falls back to no selection.
        if (index < listModelTemplates.getSize() && index != -1) {
            listViewTemplates.setSelectedIndex(index);
        }
        else {
            listViewTemplates.setSelectedIndex(-1);
        }
    }

    public void deleteTemplate(PdfTemplate template) {
        if (template == null) return;
        // Nothing changes unless the user confirms with Yes; closing the dialog counts as No.
        int opcion = JOptionPane.showConfirmDialog(this, Lang.get("desea_eliminar_a", template.nombre), Lang.get("confirmar"), JOptionPane.YES_NO_OPTION);
        if (opcion == JOptionPane.YES_OPTION) {
            // Removing the selected element clears the list selection, so the updateComponent call
            // below disables the template controls.
            listModelTemplates.removeElement(template);
            documentModel.close();
            pdDocumentView.clearPages();
            // The model receives an empty PdfTemplate rather than null.
            documentModel.setTemplate(new PdfTemplate());
            // The remaining templates are written to storage and passed to the watcher.
            guardarPlantillas();
            updateComponent();
        }
    }

    public void editTemplate(PdfTemplate template) {
        if (template == null) return;
        TemplateDialog form = new TemplateDialog(this, true);
        form.setTemplateModel(template);
        // Changes are kept only when the dialog returns true.
        if (form.showDialog(getRootPane())) {
            template = form.getTemplateModel();
            // updateUI makes the list repaint the entry, whose name may have changed.
            listViewTemplates.updateUI();
            guardarPlantillas();
            // Redraws the page-range border from the template's start and end pages.
            pdDocumentView.paintBorde(template.paginaInicio, template.paginaFin);
        }
    }

    public void createNewTemplate() {
        TemplateDialog form = new TemplateDialog(this, true);
        if (form.showDialog(getRootPane())) {
            PdfTemplate template = form.getTemplateModel();
            // Adding and then selecting the template fires the selection listener, which loads it
            // into the document model before the list is saved and the design tab is shown.
            listModelTemplates.addElement(template);
            listViewTemplates.setSelectedValue(template, true);
            guardarPlantillas();
            updateComponent();
            abrirDiseno();
        }
    }

    /**
     * Recomputes every state-dependent control from three inputs: the license, whether a template
     * is selected, and whether the document is open.
     */
    private void updateComponent() {
        Log.d("MainFrame.updateComponent");
        try {
            boolean canTry = LicenseManager.get().canTry();
            // The license label and the buy link follow canTry; the buy link is shown only when
            // canTry is false.
            lblLicense.setForeground(canTry ? UI.PRO_COLOR : UI.FREE_COLOR);
            lblLicense.setText(canTry ? Lang.get("pro_subscription") : Lang.get("free_subscription"));
            lblBuy.setVisible(!canTry);
            PdfTemplate template = getTemplateSelected();
            boolean isSelected = template != null;
            // isDocumentOpen requires both a selection and an open model, so printing is never
            // enabled without a template.
            boolean isDocumentOpen = template != null && documentModel.isOpen();
            btnDelPlantilla.setEnabled(isSelected);
            btnEditPlantilla.setEnabled(isSelected);
            SwingUtil.setEnabled(panelCut, isSelected);
            SwingUtil.setEnabled(pdDocumentView, isSelected);
            pdDocumentView.updateComponent();
            menuItemOpenFile.setEnabled(isSelected);
            // With no template selected, drops onto the frame are ignored.
            dropTarget.setActive(isSelected);
            menuItemToPrint.setEnabled(isDocumentOpen);
            // When there are no cut layers the design tab is brought forward, which also happens
            // when no template is open.
            if (documentModel.cutLayers.isEmpty()) {
                abrirDiseno();
            }
        }
        catch (Exception e) {
            // Any exception is shown in a dialog instead of propagating to the caller or event
            // source.
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Opens the element dialog for a cut or image; on OK the model is notified, the templates are
     * saved and the view is repainted.
     */
    public void editNode(PdfElementView node) {
        if (node == null) return;
        PdfElementDialog dialog = new PdfElementDialog(this, true);
        dialog.setModel(node);
        if (dialog.showDialog(getRootPane())) {
            documentModel.fireContentsChanged(node);
            guardarPlantillas();
            pdDocumentView.updateUI();
        }
    }

    /**
     * Image graphics edits notify only imageLayers; this method does not call guardarPlantillas
     * itself.
     */
    public void editImg(PdfImg img) {
        if (img == null) return;
        PdfImgDialog dialog = new PdfImgDialog(this, true);
        dialog.setModel(img);
        if (dialog.showDialog(getRootPane())) {
            documentModel.imageLayers.fireContentsChanged(img);
        }
    }

    /**
     * Writes every template back to storage on any change in the document model, so layer edits
     * persist immediately; each event rewrites the whole list.
     */
    ListDataListener layersListener = new ListDataListener() {

        @Override
        public void intervalAdded(ListDataEvent e) {
            guardarPlantillas();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            guardarPlantillas();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            guardarPlantillas();
        }
    };

}
