/*
 * Holds the template being edited and the PDF file opened for it, and exposes the template's cut
 * and image lists as two Swing list models. Both models read through to the current template on
 * each access, so setTemplate swaps their contents without copying and then fires a change on
 * both. addNode, removeNode and fireContentsChanged(node) send an element to the cut or image list
 * by its runtime class. Each opened file is remembered per template in a static map so reopen can
 * load it again, and every PdfFile is kept in a static set that closeAll closes.
 */
package zaldetra.app.pdf.models;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.event.ListDataListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import zaldetra.app.commons.BaseListModel;
import zaldetra.app.pdf.PdfElementView;
import zaldetra.app.template.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

public class PdfDocumentModel {
    /**
     * Static and shared by all models, keyed by the template's equals and hashCode.
     */
    public static final Map<PdfTemplate, File> SELECTED_FILES = new HashMap<>();
    private PdfTemplate template; // template on edit
    private PdfFile pdf; // focus pdf file
    /**
     * delegate is read on every call, so the list follows whichever template is set at the time.
     */
    public BaseListModel<PdfCut> cutLayers = new BaseListModel<PdfCut>() {
        @Override protected List<PdfCut> delegate() {
            PdfTemplate template = PdfDocumentModel.this.getTemplate();
            return template != null ? template.cuts : Collections.emptyList();
        }
    };
    public BaseListModel<PdfImg> imageLayers = new BaseListModel<PdfImg>() {
        @Override protected List<PdfImg> delegate() {
            PdfTemplate template = PdfDocumentModel.this.getTemplate();
            return template != null ? template.images : Collections.emptyList();
        }
    };

    public PdfDocumentModel() {}
    public PdfDocumentModel( PdfTemplate template ) {
        this.template = template;
    }

    /**
     * One listener hears both lists.
     */
    public void addListDataListener( ListDataListener layersListener ) {
        this.cutLayers.addListDataListener( layersListener );
        this.imageLayers.addListDataListener( layersListener );
    }

    public void removeListDataListener( ListDataListener listDataListener ) {
        this.cutLayers.removeListDataListener( listDataListener );
        this.imageLayers.removeListDataListener( listDataListener );
    }

    public void fireContentsChanged() {
        Log.d( "NodesModel.fireContentsChanged" );
        this.cutLayers.fireContentsChanged();
        this.imageLayers.fireContentsChanged();
    }

    /**
     * Nulls and elements that are neither cuts nor images are ignored.
     */
    public void fireContentsChanged( PdfElementView node ) {
        if ( node instanceof PdfCut ) {
            this.cutLayers.fireContentsChanged( (PdfCut)node );
        } else if ( node instanceof PdfImg ) {
            this.imageLayers.fireContentsChanged( (PdfImg)node );
        }
    }

    public void addNode( PdfElementView node ) {
        if ( node instanceof PdfCut ) {
            this.cutLayers.add( (PdfCut)node );
        } else if ( node instanceof PdfImg ) {
            this.imageLayers.add( (PdfImg)node );
        }
    }
    public void removeNode( PdfElementView node ) {
        if ( node instanceof PdfCut ) {
            this.cutLayers.removeElement( (PdfCut)node );
        } else if ( node instanceof PdfImg ) {
            this.imageLayers.removeElement( (PdfImg)node );
        }
    }

    public void setTemplate( PdfTemplate template ) {
        // template must not be null, since its nombre is read before it is stored.
        Log.d( "NodesModel.setTemplate %s", template.nombre );
        this.template = template;
        fireContentsChanged();
    }

    public PdfTemplate getTemplate() {
        return template;
    }

    public PdfFile getPdf() {
        return pdf;
    }

    public boolean isOpen() {
        return pdf != null;
    }

    /**
     * Can be called repeatedly; afterwards isOpen is false.
     */
    public void close() {
        if ( pdf != null ) {
            pdf.close();
            pdf = null;
        }
    }

    /**
     * Without a template, the old file is still closed but nothing new is opened. If loading
     * throws, pdf stays null and the map is unchanged.
     */
    public void open( File pdfFile ) throws Exception {
        close();
        if ( this.template != null ) {
            pdf = new PdfFile( pdfFile );
            SELECTED_FILES.put( this.template, pdfFile );
        }
    }

    /**
     * Errors are printed and swallowed; a missing or deleted file leaves the model closed.
     */
    public void reopen() {
        try {
            close();
            if ( this.template != null ) {
                File selectedFile = SELECTED_FILES.get( this.template );
                if ( selectedFile != null && selectedFile.exists() ) {
                    open( selectedFile );
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public static class PdfFile {
        public final File file;
        public final PDDocument document;
        public PdfFile( File file ) throws Exception {
            this.file = file;
            this.document = PDDocument.load( file );
            // Registered only after a successful load.
            OPEN.add( this );
        }
        public void close() {
            FileManager.close( document );
            OPEN.remove( this );
        }
    }

    /**
     * A concurrent set lets close remove entries while closeAll iterates over it.
     */
    private static final Set<PdfFile> OPEN = ConcurrentHashMap.newKeySet();

    public static void closeAll() {
        OPEN.forEach( PdfFile::close );
    }
}
