/*
 * Shows an open PDF as a vertical stack of rendered page views, with a top bar to open a file, run
 * the cut and insert an image, and a bottom bar with a page counter and a zoom slider. Opening a
 * file hands the work to Utils.execute wrapped in RunProgress, which sets a wait cursor and shows
 * any exception as an error dialog. loadFile picks a path by extension: ZPL text or zip is first
 * converted to a temporary PDF, then model.open and renderPdf rebuild the page views. The page
 * list and the container are changed on the event thread: clearPages reposts itself, addPage waits
 * with invokeAndWait, and updateComponent posts its refresh with invokeLater. Cuts and images are
 * layers held by PdfDocumentModel; focus marks the selected one, and key events on the container
 * move, delete, copy or paste it, with model events coming back through listDataListener to
 * refresh the view.
 */
package zaldetra.app.pdf;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.io.Files;

import net.miginfocom.swing.MigLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.api.ZplViewer;
import zaldetra.app.commons.DashedBorder;
import zaldetra.app.commons.Toast;
import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.models.PdfDocumentModel;
import zaldetra.app.pdf.models.PdfImg;
import zaldetra.app.pdf.utils.PdfHandler;
import zaldetra.app.template.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Utils;
import zaldetra.utils.ZipUtil;

public class PdfDocumentView extends JPanel {

    /**
     * Page views in document order, kept in the same order as contenedor's children; entry 0's
     * media box is the reference size for duplicating cuts and for scaling inserted images.
     */
    private final List<PdfPageRenderer> pages = new ArrayList<>();
    /**
     * Holds the template, the open PDF and the cut and image layers; setModel swaps it and moves
     * listDataListener to the new instance.
     */
    protected PdfDocumentModel model = new PdfDocumentModel();
    /**
     * Selected cut or image; the arrow keys, Delete and Ctrl+C act on it, and it is reset when
     * pages are cleared or the model reports a removal.
     */
    protected PdfElementView focus;
    
    private final Paginacion paginacion = new Paginacion();
    
    /**
     * One-shot flag set by the ZPL conversion; addCutExtra consumes it on the first page built,
     * fitting the first cut layer to that page, and then resets it.
     */
    public boolean crearCutDefault;

    public PdfDocumentView() {
        
        // initComponents must run first, because every later init step works on the components it
        // creates.
        initComponents();
        initContainerLayout();
        initScrolling();
        initSlider();
        initBorderEmpty();
        
        // The hint message stays hidden until pages exist; updateComponent shows it together with
        // the scroll pane.
        lblMensaje.setVisible(false);
    }

    private void initContainerLayout() {
        // One centered column with 40 px between pages; it replaces the CardLayout set in
        // initComponents, so every page shows at once instead of one card at a time.
        MigLayout layout = new MigLayout("al center center, wrap 1, gap 40px");
        contenedor.setLayout(layout);
    }

    private void initScrolling() {
        // Each wheel or arrow step on the scrollbar moves 16 pixels.
        scrollPag.getVerticalScrollBar().setUnitIncrement(16);
        scrollPag.getVerticalScrollBar().addAdjustmentListener(paginacion);
    }

    private void initSlider() {
        // One label per integer in the slider range, so with the range 1..10 set in initComponents
        // the slider shows ten labels, "1" to "10".
        Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
        for(int i = zoomSlider.getMinimum(); i <= zoomSlider.getMaximum(); i++) {
            labelTable.put(i, new JLabel(String.valueOf(i)));
        }
        zoomSlider.setLabelTable(labelTable);
    }

    private void initBorderEmpty() {
        // A 15 px empty margin around a gray dashed frame, drawn around the placeholder shown
        // while no pages exist.
        Border outerBorder = BorderFactory.createEmptyBorder(15, 15, 15, 15);
        Border innerBorder = new DashedBorder(Color.GRAY, 3f, 10f, 5f, 20);
        lblEmpty.setBorder(new CompoundBorder(outerBorder, innerBorder));
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds and lays out every widget; the three toolbar buttons start disabled until
        // updateComponent enables them.
        panelButton = new JPanel();
        zoomSlider = new JSlider();
        jPanel2 = new JPanel();
        lblPaginaActual = new JLabel();
        jLabel1 = new JLabel();
        lblPaginas = new JLabel();
        jLabel2 = new JLabel();
        panelCenter = new JPanel();
        lblEmpty = new JLabel();
        scrollPag = new JScrollPane();
        contenedor = new JPanel();
        panelTop = new JPanel();
        btnOpen = new JButton();
        btnPrint = new JButton();
        jLabel3 = new JLabel();
        btnInsertImg = new JButton();
        jLabel4 = new JLabel();
        lblMensaje = new JLabel();

        setLayout(new BorderLayout());

        panelButton.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.lightGray));

        // Zoom range 1..10, starting at 1; initSlider builds its labels from this range, so it
        // must run after these calls.
        zoomSlider.setMaximum(10);
        zoomSlider.setMinimum(1);
        zoomSlider.setPaintLabels(true);
        zoomSlider.setValue(1);
        zoomSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        zoomSlider.setPreferredSize(new Dimension(170, 20));
        zoomSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                zoomSliderStateChanged(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
        jPanel2.setOpaque(false);

        lblPaginaActual.setText("0");
        jPanel2.add(lblPaginaActual);

        jLabel1.setText("/");
        jPanel2.add(jLabel1);

        lblPaginas.setText("0");
        jPanel2.add(lblPaginas);

        jLabel2.setText("zoom");

        // The flexible gaps push the page counter toward the middle and the zoom label and slider
        // to the right edge.
        GroupLayout panelButtonLayout = new GroupLayout(panelButton);
        panelButton.setLayout(panelButtonLayout);
        panelButtonLayout.setHorizontalGroup(
            panelButtonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelButtonLayout.createSequentialGroup()
                .addContainerGap(286, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 83, Short.MAX_VALUE)
                .addComponent(jLabel2)
                .addGap(4, 4, 4)
                .addComponent(zoomSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        panelButtonLayout.setVerticalGroup(
            panelButtonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(zoomSlider, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        add(panelButton, BorderLayout.PAGE_END);

        panelCenter.setOpaque(false);
        panelCenter.setLayout(new CardLayout());

        lblEmpty.setFont(new Font("Segoe UI", Font.PLAIN, 16)); // NOI18N
        lblEmpty.setHorizontalAlignment(SwingConstants.CENTER);
        lblEmpty.setIcon(new ImageIcon(getClass().getResource("/zaldetra/img/logo_300.png"))); // NOI18N
        // The bundle is loaded once here and reused below for the hint message text.
        ResourceBundle bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        lblEmpty.setText(bundle.getString("PaguinasPanel.lblInitView")); // NOI18N
        lblEmpty.setHorizontalTextPosition(SwingConstants.CENTER);
        lblEmpty.setVerticalTextPosition(SwingConstants.BOTTOM);
        // panelCenter holds two cards, the placeholder and the scroll pane; updateComponent
        // decides which of them is visible.
        panelCenter.add(lblEmpty, "card4");

        contenedor.setBackground(new Color(238, 238, 238));
        // requestFocus moves keyboard focus to contenedor, so keys pressed after an element is
        // selected arrive here.
        contenedor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                contenedorKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                contenedorKeyReleased(evt);
            }
        });
        contenedor.setLayout(new CardLayout());
        scrollPag.setViewportView(contenedor);

        panelCenter.add(scrollPag, "card2");

        add(panelCenter, BorderLayout.CENTER);

        panelTop.setForeground(Color.white);
        panelTop.setLayout(new FlowLayout(FlowLayout.LEFT));

        btnOpen.setIcon(new ImageIcon(getClass().getResource("/zaldetra/img/pdf-file-28.png"))); // NOI18N
        btnOpen.setEnabled(false);
        btnOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOpenActionPerformed(evt);
            }
        });
        panelTop.add(btnOpen);

        btnPrint.setIcon(new ImageIcon(getClass().getResource("/zaldetra/img/printer_28.png"))); // NOI18N
        btnPrint.setEnabled(false);
        btnPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });
        panelTop.add(btnPrint);

        jLabel3.setText("|");
        panelTop.add(jLabel3);

        btnInsertImg.setIcon(new ImageIcon(getClass().getResource("/zaldetra/img/picture-28.png"))); // NOI18N
        btnInsertImg.setEnabled(false);
        btnInsertImg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnInsertImgActionPerformed(evt);
            }
        });
        panelTop.add(btnInsertImg);

        jLabel4.setText("|");
        panelTop.add(jLabel4);

        lblMensaje.setFont(new Font("Segoe UI", Font.PLAIN, 14)); // NOI18N
        lblMensaje.setText(bundle.getString("select_area_crea_etiqueta")); // NOI18N
        panelTop.add(lblMensaje);
    
        add(panelTop, BorderLayout.PAGE_START);
    }

    private void zoomSliderStateChanged(ChangeEvent evt) {
        JSlider source = (JSlider) evt.getSource();
        // Only the final value of a drag is applied, so each page re-renders once per zoom change
        // rather than at every step.
        if (!source.getValueIsAdjusting()) {
            int value = source.getValue();
            applyZoom(value);
        }
    }

    private void contenedorKeyPressed(KeyEvent evt) {
        // A step of 1 per arrow key; consuming a handled key stops the enclosing components' key
        // bindings from also acting on it.
        if(coordinateFocus(evt, 1, getFocus()))
            evt.consume();
    }

    private void btnPrintActionPerformed(ActionEvent evt) {
        startCutProcessingAsync();
    }

    private void btnInsertImgActionPerformed(ActionEvent evt) {
        try {
            addPicture();
        }
        catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    private void contenedorKeyReleased(KeyEvent evt) {
        // Removal goes through the model; the focus field itself is not reset here.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE && focus != null) {
            model.removeNode(focus);
        }
    }

    private void btnOpenActionPerformed(ActionEvent evt) {
        openPdfFileChooser(false);
    }
    
    /**
     * Hook for the host to show a title: it receives the file path, or "PDF Label CUT" when no
     * file is loaded.
     */
    protected void onChangeTitle(String title) {
    }

//
//    UTILITIES
//
    public void openPdfFileChooser(boolean ejecutarCorte) {
        Log.d("PDDocumentView.openPdfFileChooser()");
        PdfTemplate template = model.getTemplate();
        // Without a template nothing is opened, since conversion, page borders and the cut all
        // read it.
        if (template == null) return;
        // The chooser starts in the folder of the last file remembered for this template, or in
        // FileManager's default when there is none.
        File selectedFile = PdfDocumentModel.SELECTED_FILES.get(template);
        String directory = selectedFile != null? selectedFile.getParent(): null;
        JFileChooser chooser = FileManager.newChooser(directory);
        chooser.setFileFilter(new FileNameExtensionFilter("PDF, ZIP zpl, TEXT zpl", "pdf", "zip", "txt"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The chosen file is processed through processFileAsync, so the dialog returns at
            // once.
            processFileAsync(chooser.getSelectedFile(), ejecutarCorte);
        }
    }

    public void processFileAsync(final File file, final boolean executeCut) {
        Log.d("PDDocumentView.processFileAsync: %s", file);
        // A null file only resets the title.
        if(file == null) {
            onChangeTitle("PDF Label CUT");
            return;
        }
        
        Utils.execute(new RunProgress() {
            @Override
            public void runProccess() throws Exception {
                loadFile(file, executeCut);
            }
        });
    }

    private void loadFile(File file, boolean executeCut) throws Exception {
        Log.d("PDDocumentView.processFileAsync: %s", file);
        // The extension is lowercased, so "PDF" takes the pdf path. An image is only added when a
        // template exists and is skipped silently otherwise; any other extension throws, and
        // RunProgress shows that as an error dialog.
        String ext = FileManager.ext(file).toLowerCase();
        switch (ext) {
            case "pdf":
                loadPdfFile(file, executeCut);
                break;
            case "txt": case "zpl":
                convertZplToPdfAndProcess(file, executeCut);
                break;
            case "zip":
                processZipFile(file, executeCut);
                break;
            case "bmp": case "jpg": case "jpeg": case "png":
                if(model.getTemplate() != null)
                    addPicture(file);
                break;
            default:
                throw new Exception("Extencion '" + ext + "' no valid.");
        }
    }

    private void processZipFile(File zip, boolean executeCut) throws Exception {
        // Extracts the archive and converts the text file taken from it; when none is returned,
        // nothing is loaded.
        File txt = ZipUtil.descomprimeYObtenTxt(zip);
        if (txt != null)
            convertZplToPdfAndProcess(txt, executeCut);
    }

    private void convertZplToPdfAndProcess(File zpl, boolean executeCut) throws Exception {
        PdfTemplate template = model.getTemplate();
        if(template == null) return;
        
        // Marked for deletion at exit, so each conversion leaves a temporary file until the
        // application closes.
        File pdf = File.createTempFile("zpl", ".pdf");
        pdf.deleteOnExit(); // se borrara al cerrar aplicación...
        ZplViewer zplViewer = template.zplViewerConfig.create();
        zplViewer.storeFile(zpl, pdf);
        // Set before loading, so the first page built gets a cut that covers the whole page.
        crearCutDefault = true;
        loadPdfFile(pdf, executeCut);
    }

    public void loadPdfFile(File pdf, boolean executeCut) throws Exception {
        Log.d("PDDocumentView.loadPdfFile: %s", pdf);
        // Opens the file in the model first; renderPdf then builds the views from the model, not
        // from the file.
        model.open(pdf);
        renderPdf(executeCut);
    }

    /**
     * Builds the page views and, if requested, runs the cut
     */
    private void renderPdf(boolean ejecutarCorte) throws Exception {
        Log.d("PDDocumentView.renderPdf: ejecutarCorte=%s", ejecutarCorte);

        PdfTemplate template = model.getTemplate();
        PdfDocumentModel.PdfFile pdf = model.getPdf();
        // With no template or no open document, no views are built and the cut is skipped.
        if(template == null || !model.isOpen()) {
            return;
        }

        createPageThumbnails();

        if (ejecutarCorte) {
            PdfHandler pr = new PdfHandler();
            // The cut runs only after the views are built, and the message it returns is shown as
            // a success toast.
            String msg = pr.procesarCorte(pdf.file, template, this);
            Toast.makeToast(getRootPane(), msg, Toast.Style.SUCCESS).show();
        }
    }

    private void createPageThumbnails() throws Exception {
        Log.d("PDDocumentView.createPageThumbnails()");
        PdfDocumentModel.PdfFile pdf = model.getPdf();
        // With no PDF only the title is reset; otherwise the title becomes the file path and the
        // views are rebuilt.
        if(pdf == null) {
            onChangeTitle("PDF Label CUT");
            return;
        }
        onChangeTitle(pdf.file.getPath());
        initializePageViews();
    }

    public void createPageThumbnailsAsync() {
        Utils.execute(new RunProgress() {
            @Override
            public void runProccess() throws Exception {
                createPageThumbnails();
            }
        });
    }

    public void startCutProcessingAsync() {
        Log.d("PDDocumentView.startCutProcessingAsync()");
        Utils.execute(new RunProgress() {
            @Override
            public void runProccess() throws Exception {
                PdfTemplate template = model.getTemplate();
                PdfDocumentModel.PdfFile pdf = model.getPdf();
                // Throws when no template or PDF is loaded; RunProgress turns that into an error
                // dialog instead of a toast.
                if(template != null && pdf != null) {
                    PdfHandler pr = new PdfHandler();
                    String msg = pr.procesarCorte(pdf.file, template, PdfDocumentView.this);
                    Toast.makeToast(getRootPane(), msg, Toast.Style.SUCCESS).show();
                }
                else
                    throw new RuntimeException("PDF file not read");
            }
        });
    }

    public void initializePageViews(PDDocument document) throws Exception {
        clearPages();
        Log.d("PDDocumnetView.initializePageViews");
        // One renderer is shared by every page view. addCutExtra runs before each view is created,
        // so a default cut already exists when the first page is shown; the index passed is
        // zero-based.
        PDFRenderer pdfRenderer = new PDFRenderer(document);

        for(int i = 0; i < document.getNumberOfPages(); i++) {
            PDPage page = document.getPage(i);
            addCutExtra(page);
            PdfPageRenderer view = new PdfPageRenderer(pdfRenderer, page, i);
            addPage(view);
        }
    }
    
    public void initializePageViews() throws Exception {
        PdfDocumentModel.PdfFile pdf = model.getPdf();
        if(pdf != null)
            initializePageViews(pdf.document);
    }
    
    private void addCutExtra(PDPage page) {
        // Example: a first page whose media box is 612 x 792 points gives a cut at (0, 0) of 612 x
        // 792. If a cut already exists, the first one is resized instead of a second being added,
        // and it is written back through set. Since the flag is reset here, only the first page's
        // size is used.
        if(crearCutDefault) {
            float w = page.getMediaBox().getWidth();
            float h = page.getMediaBox().getHeight();
            if(model.cutLayers.isEmpty())
                addCut(new PdfCut(0, 0, (int) w, (int) h));
            else {
                PdfCut cut = model.cutLayers.get(0);
                cut.setX(0);
                cut.setY(0);
                cut.setWidth((int) w);
                cut.setHeight((int) h);
                model.cutLayers.set(0, cut);
            }
            crearCutDefault = false;
        }
    }

    public void updateComponent() {
        Log.d("PDDocumentView.updateComponent");
        // Runs later on the event thread, so any thread may call it. It switches between the
        // placeholder and the scroll pane only when the state really changes. Open is enabled once
        // a template exists; print and insert image are enabled once pages exist.
        EventQueue.invokeLater(() -> {
            if(pages.isEmpty()) {
                if(!lblEmpty.isVisible()) {
                    lblEmpty.setVisible(true);
                    lblMensaje.setVisible(false);
                    scrollPag.setVisible(false);
                }
            } else if(!scrollPag.isVisible()) {
                scrollPag.setVisible(true);
                lblMensaje.setVisible(true);
                lblEmpty.setVisible(false);
            }
            
            enabledOpenButton(model.getTemplate() != null);
            enabledMenuButtons(!pages.isEmpty());
            contenedor.revalidate();
            contenedor.repaint();
        });
    }
    
    private void enabledOpenButton(boolean b) {
        btnOpen.setEnabled(b);
    }

    private void enabledMenuButtons(boolean b) {
        btnPrint.setEnabled(b);
        btnInsertImg.setEnabled(b);
    }


    public List<PdfPageRenderer> pages() {
        return pages;
    }

    public void clearPages() {
        // The loader calls this from its worker; the list and the Swing tree change on the event
        // thread, before the pages that the loader adds there next.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(this::clearPages);
            return;
        }
        Log.d("PDDocumentView.clearPages");
        // Focus is dropped along with the pages, since the selected element belonged to the
        // document being replaced.
        pages.clear();
        contenedor.removeAll();
        clearFocus();
        updateComponent();
    }

    public void addPage(PdfPageRenderer view) throws Exception {
        // invokeAndWait blocks the caller until the page is listed, added to the container and
        // rendered, so the loop in initializePageViews adds pages strictly in order; an exception
        // thrown here reaches the caller wrapped by invokeAndWait.
        EventQueue.invokeAndWait(() -> {
            pages.add(view);
            contenedor.add(view);
            view.setDocumentView(this);
            view.renderImg();

            PdfTemplate template = model.getTemplate();
            // Reads the template's start and end pages so the view can draw its border according
            // to whether it lies in that range.
            view.paintBorde(template.paginaInicio, template.paginaFin);
            
            updateComponent();
        });
    }

    public void paintBorde(int startPage, int endPage) {
        // Repaints every page's border for a new start and end range.
        for (PdfPageRenderer page : pages)
            page.paintBorde(startPage, endPage);
    }

    /**
     * Refreshes the view on every model list event; a removal also clears focus, because the
     * removed element may be the selected one.
     */
    final ListDataListener listDataListener = new ListDataListener() {
        @Override
        public void intervalAdded(ListDataEvent e) {
            updateComponent();
        }
        
        @Override
        public void intervalRemoved(ListDataEvent e) {
            clearFocus();
            updateComponent();
        }
        
        @Override
        public void contentsChanged(ListDataEvent e) {
            updateComponent();
        }
    }; 

    public PdfDocumentModel getModel() {
        return model;
    }

    public void setModel(PdfDocumentModel model) {
        // Giving the same model again returns early, so the listener is never registered twice on
        // one model.
        if(this.model == model) return;
        this.model.removeListDataListener(listDataListener);
        model.addListDataListener(listDataListener);
        this.model = model;
    }
    /////////////////////////////////////////////////////////////////////////
    ////CUT
    ///////////////////////////////////////////////////////////////////////// 

    public void addCut(PdfCut cut) {
        double w = cut.getWidth(),
            h = cut.getHeight();
        // Cuts with a side of 10 or less are dropped, e.g. an 8 x 200 drag; an accepted cut is
        // appended and selected.
        if(w > 10 && h > 10) {
            model.cutLayers.add(cut);
            requestFocusCut(model.cutLayers.size() - 1);
        }
    }
    
    public PdfCut getCut(int index) {
        // An out-of-range index gives null instead of throwing.
        return index > -1 && index < model.cutLayers.size() ? model.cutLayers.get(index): null;
    }
    
    public void requestFocusCut(int index) {
        if(index != -1 && index < model.cutLayers.size())
            requestFocus(model.cutLayers.get(index));
    }

    public void duplicateCutDown(PdfCut cut, PDRectangle page) {
        // Fills the page below the cut with copies stacked edge to edge. Example: page height 800,
        // cut y 100 and height 150 give p_h 700 and count 4; the loop adds copies at y 250, 400
        // and 550, so with the original there are four, the last ending at 700.
        int p_h = (int)(page.getHeight() - cut.getY());
        int count = p_h / cut.getHeight();
        int y_aux = cut.getY();
        for(int i = 1; i < count; i++) {
            PdfCut newCut = cut.clone();
            y_aux += cut.getHeight();
            newCut.setY(y_aux);
            addCut(newCut);
        }
    }

    public void duplicateCutDown(PdfCut cut) {
        if(pages.isEmpty())
            return;
        
        // Uses the first page's size for every page; with no pages it does nothing.
        duplicateCutDown(cut, pages.get(0).getMediaBox());
    }

    public void openMenu(Point location, PdfCut cut) {
        // Only selects the cut; no menu is shown.
        requestFocus(cut);
    }

    /////////////////////////////////////////////////////////////////////////
    ////IMAGE
    ///////////////////////////////////////////////////////////////////////// 
    JFileChooser chooserPicture;

    public void addPicture() throws Exception {
        // Created once and reused, so it starts in the folder last used.
        if(chooserPicture == null) {
            chooserPicture = FileManager.newChooser(null);
            chooserPicture.setFileFilter(new FileNameExtensionFilter("JPG, JPEG, PNG, BMP", "jpg", "jpeg", "png", "bmp"));   
        }

        if (chooserPicture.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            addPicture(chooserPicture.getSelectedFile());
    }

    public void addPicture(File file) throws Exception {
        byte[] data = Files.readByteArray(file);
        // With no page to measure against, the image is added without a position or size.
        if(pages.isEmpty())
            addPicture(new PdfImg(data));
        else {
            PDRectangle size = pages.get(0).getMediaBox();
            try(ByteArrayInputStream is = new ByteArrayInputStream(data)) {
                BufferedImage img = ImageIO.read(is);
                // An unknown format reads as null, not as an error.
                if(img == null)
                    throw new Exception("Unreadable image '" + file.getName() + "'");
                
                // Scale down to the page width when the image is wider
                if(img.getWidth() > size.getWidth()) {
                    // The aspect ratio is kept. Example: a page 612 wide and an image 1224 x 800
                    // give dw 0.5, so the image is placed at 612 x 400 in the top-left corner.
                    float dw = size.getWidth() / img.getWidth();
                    int w = (int)(img.getWidth() * dw);
                    int h = (int)(img.getHeight() * dw);
                    addPicture(new PdfImg(0, 0, w, h, data, img));
                }
                else {
                    int w = img.getWidth();
                    int h = img.getHeight();
                    addPicture(new PdfImg(0, 0, w, h, data, img));
                }
            }
        }
    }

    public void addPicture(PdfImg img) {
        // Appended to the layers, then selected.
        model.imageLayers.add(img);
        requestFocusImg(model.imageLayers.size() - 1);
    }

    public void requestFocusImg(int index) {
        if(index != -1 && index < model.imageLayers.size())
            requestFocus(model.imageLayers.get(index));
    }

    public void openMenu(Point location, PdfImg img) {
        requestFocus(img);
    }

    /////////////////////////////////////////////////////////////////////////
    ////Extras
    ///////////////////////////////////////////////////////////////////////// 

    public int getScaleValue() {
        return zoomSlider.getValue();
    }
    
    public void applyZoom(int scale) {
        // Re-renders each page at the slider's scale; getScaleValue reads the same value.
        for(PdfPageRenderer page : pages)
            page.renderImg(scale);
    }

    public PdfElementView getFocus() {
        return focus;
    }

    public void requestFocus(PdfElementView focus) {
        Log.d("PDDocumentView.requestFocus: %s", focus);
        // Sets the selection, refreshes the view and moves keyboard focus to contenedor, so its
        // key listener receives arrows, Delete and Ctrl+C/V.
        this.focus = focus;
        updateComponent();
        contenedor.requestFocus();
    }

    public void clearFocus() {
        Log.d("PDDocumentView.clearFocus");
        focus = null;
    }
    
    public void openMenu(Point location, PdfElementView nodo) {
        // Picks the overload by runtime type; any other element type is ignored.
        if(nodo instanceof PdfImg)
            openMenu(location, (PdfImg) nodo);
        else if(nodo instanceof PdfCut)
            openMenu(location, (PdfCut) nodo);
    }

    /**
     * Copy buffer. Ctrl+C stores the node itself, not a copy. Each Ctrl+V pastes a clone shifted
     * by 20 and keeps that clone as the new buffer, so repeated pastes cascade: copying a node at
     * (100, 50) pastes at (120, 70), then (140, 90).
     */
    PdfElementView ctrlv;
    /**
     * Returns true when the key was handled, so the caller consumes it; val is the step size. Each
     * move fires a contents change, so listeners repaint the element; C and V without Ctrl return
     * false and pass through.
     */
    public boolean coordinateFocus(KeyEvent evt, int val, PdfElementView node) {
        Log.d("PDDocumentView.coordinateFocus: %s", evt.getKeyCode());
        if(node == null)
            return false;
        switch(evt.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                node.setX(node.getX() - val);
                model.fireContentsChanged(node);
                return true;
            case KeyEvent.VK_UP:
                node.setY(node.getY() - val);
                model.fireContentsChanged(node);
                return true;
            case KeyEvent.VK_RIGHT:
                node.setX(node.getX() + val);
                model.fireContentsChanged(node);
                return true;
            case KeyEvent.VK_DOWN:
                node.setY(node.getY() + val);
                model.fireContentsChanged(node);
                return true;
            case KeyEvent.VK_C:
                if((evt.getModifiers() & InputEvent.CTRL_MASK) == 0)
                    return false; 
                
                ctrlv = node;
                return true;
            case KeyEvent.VK_V:
                if((evt.getModifiers() & InputEvent.CTRL_MASK) == 0)
                    return false; 
                
                if(ctrlv != null) {
                    ctrlv = ctrlv.clone();
                    ctrlv.setX(ctrlv.getX() + 20);
                    ctrlv.setY(ctrlv.getY() + 20);
                    
                    model.addNode(ctrlv);
                    requestFocus(ctrlv);
                }
                return true;
        }
        return false;
    }
    

    class Paginacion implements AdjustmentListener {
        JScrollBar scrollBar;
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            // Estimates the current page from the scroll position in integer arithmetic. Example:
            // maximum 4000, value 1500 and 4 pages give 1500 * 4 / 4000 = 1, plus 1, so page 2 of
            // 4.
            scrollBar = ((JScrollBar) e.getAdjustable());
            BoundedRangeModel brm = scrollBar.getModel();
            int maximum = brm.getMaximum();
            int value = brm.getValue();
            int paginas = pages().size();
            int curr = (value * paginas / maximum) + 1;
            lblPaginaActual.setText(String.valueOf(curr));
            lblPaginas.setText(String.valueOf(paginas));
        }
    }
    
    /**
     * Shows a wait cursor while runProccess works; on an exception it restores the cursor first
     * and then shows the error relative to the parent component.
     */
    abstract class RunProgress implements Runnable {

        @Override
        public void run() {
            try {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                runProccess();
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            catch (Exception e) {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                SwingUtil.showError(PdfDocumentView.this.getParent(), e);
            }
        }

        public abstract void runProccess() throws Exception;
    }

    // Variables declaration - do not modify
    private JButton btnInsertImg;
    private JButton btnOpen;
    private JButton btnPrint;
    /**
     * One child per page view, in the same order as pages.
     */
    public JPanel contenedor;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel2;
    private JLabel lblEmpty;
    private JLabel lblMensaje;
    private JLabel lblPaginaActual;
    public JLabel lblPaginas;
    private JPanel panelButton;
    private JPanel panelCenter;
    private JPanel panelTop;
    private JScrollPane scrollPag;
    private JSlider zoomSlider;
    // End of variables declaration
}
