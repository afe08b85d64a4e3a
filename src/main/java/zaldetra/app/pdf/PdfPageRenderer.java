/*
 * Shows one PDF page as a Swing label holding a rendered image, and lets the user draw, move and
 * resize cut rectangles and image layers over it with the mouse. renderImg rasterizes the page at
 * the document view's scale, and paintComponent then draws the cut layers, the image layers and
 * the element being dragged on top of that image. The inner mouse adapter divides mouse positions
 * by the scale, hit-tests the focused element first, then images, then cuts, and reports finished
 * edits to the shared PdfDocumentView model. paintPage and cutPage map the same layer rectangles
 * into PDF coordinates through convertToPDRectangle. setDocumentView must be called before
 * renderImg(), paintPage or a left press, which use the view without a null check.
 */
package zaldetra.app.pdf;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;

import zaldetra.app.commons.XMouseAdapter;
import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.models.PdfImg;
import zaldetra.app.pdf.utils.PdfUtil;
import zaldetra.utils.Log;

public class PdfPageRenderer extends JLabel {

    /**
     * Marks pages outside the selected range in paintBorde.
     */
    public static final Border BORDER_RED = BorderFactory.createLineBorder( Color.red );
    public static final Cursor CROSSHAIR_CURSOR = new Cursor( Cursor.CROSSHAIR_CURSOR );
    public static final Cursor RESIZE_CURSOR = new Cursor( Cursor.NE_RESIZE_CURSOR );
    public static final Cursor MOVE_CURSOR = new Cursor( Cursor.MOVE_CURSOR );
    /**
     * Both turn cursors use the same hand shape, so the cursor alone does not tell a right turn
     * from a left one.
     */
    public static final Cursor TURN_R_CURSOR = new Cursor( Cursor.HAND_CURSOR );
    public static final Cursor TURN_L_CURSOR = new Cursor( Cursor.HAND_CURSOR );

    public final PDFRenderer pdfRenderer;
    public final PDPage page;
    /**
     * Zero-based page number, passed to PDFRenderer.renderImage and compared against the range in
     * paintBorde.
     */
    public final int index;
    /**
     * Stays null until setDocumentView; paintComponent, componentWithThePoint and getPoint check
     * for null, but renderImg() and mouseLeftPressed do not.
     */
    private PdfDocumentView documentView;
    private final PDFMouseAdapter mouseAdapter = new PDFMouseAdapter();

    public PdfPageRenderer( PDFRenderer pdfRenderer, PDPage page, int index ) {
        this.pdfRenderer = pdfRenderer;
        this.page = page;
        this.index = index;
        initComponents();
    }

    private void initComponents() {
        setBackground( new Color( 255, 255, 255 ) );
        setHorizontalAlignment( SwingConstants.CENTER );
        setBorder( BorderFactory.createLineBorder( new Color( 0, 0, 0 ) ) );
        // mouseLeftPressed compares getCursor() with CROSSHAIR_CURSOR by reference, and this is a
        // separate instance, so a press starts a new cut only after mouseMoved has installed the
        // shared constant.
        setCursor( new Cursor( Cursor.CROSSHAIR_CURSOR ) );
        setFocusable( false );
        setHorizontalTextPosition( SwingConstants.CENTER );
        setOpaque( true );
        setVerticalTextPosition( SwingConstants.BOTTOM );
        // One adapter takes both motion and button events, so press, drag and release share its
        // target and newCut state.
        addMouseMotionListener( this.mouseAdapter );
        addMouseListener( this.mouseAdapter );
    }

    public void setDocumentView( PdfDocumentView panel ) {
        this.documentView = panel;
    }

    /**
     * Clears earlier error text, then rasterizes page index at scale (1 means 72 dpi in PDFBox).
     * On failure the label shows the exception message and keeps whatever icon it had before.
     */
    public void renderImg( float scale ) {
        setText( "" );
        try {
            BufferedImage image = this.pdfRenderer.renderImage( this.index, scale, ImageType.ARGB );
            setIcon( new ImageIcon( image ) );
            Log.d( "PDPageView.renderImg: scale=%s index=%s w=%s h=%s", scale, this.index, image.getWidth(), image.getHeight() );
        } catch ( Exception e ) {
            setText( e.getMessage() );
        }
    }

    public void renderImg() {
        renderImg( this.documentView.getScaleValue() );
    }

    /**
     * startPage is one-based and inclusive; endPage is a one-based inclusive end, and zero or less
     * means no end. With start 2 and end 3, indexes 1 and 2 lose their border, while 0 and 3 get
     * the red one.
     */
    public void paintBorde( int startPage, int endPage ) {
        if ( this.index >= startPage - 1 && ( endPage <= 0 || this.index < endPage ) ) {
            setBorder( null );
        } else {
            setBorder( BORDER_RED );
        }
    }

    /**
     * Stamps every image layer onto the given page: layers marked behind go into a prepended
     * stream under the existing content, the rest into an appended stream on top. Each layer
     * becomes a new lossless image XObject on every call. If anything throws, the error is logged,
     * later layers are skipped, and try-with-resources still closes both streams.
     */
    public void paintPage( PDDocument pdf, PDPage page ) {
        try ( PDPageContentStream prepend = new PDPageContentStream( pdf, page, PDPageContentStream.AppendMode.PREPEND, false, true );
              PDPageContentStream append = new PDPageContentStream( pdf, page, PDPageContentStream.AppendMode.APPEND, false, true ) ) {

            for ( int i = 0; i < this.documentView.model.imageLayers.size(); i++ ) {
                PdfImg node = this.documentView.model.imageLayers.get( i );
                PDImageXObject image = LosslessFactory.createFromImage( pdf, node.bufferedImage() );
                Matrix matrix = computeTransformMatrix( page, node );
                if ( node.behind ) {
                    prepend.drawImage( image, matrix );
                } else {
                    append.drawImage( image, matrix );
                }
            }

        } catch ( Exception e ) {
            Log.e( "Error painting page", e );
        }
    }

    /**
     * Builds the matrix that maps the image's unit square onto the layer's PDF rectangle, turned
     * by the page's rotation. For a rotated page the origin is shifted first so the turned square
     * still covers the rectangle. At 90 degrees with a lower-left x of 30 and width 50, x becomes
     * 80, and the rotated square spans x 30 to 80.
     */
    public Matrix computeTransformMatrix( PDPage page, PdfElementView node ) {
        System.out.println( "PDPageView.computeTransformMatrix" );
        // 1. Obtener dimensiones y ángulo de rotación de la página
        PDRectangle rect = convertToPDRectangle( page, node );
        // Any angle other than 90, 180 or 270 keeps the lower-left corner and adds no turn beyond
        // the angle itself.
        int rotationAngle = page.getRotation();
        // Especificar las coordenadas de la imagen en el PDF
        float x = rect.getLowerLeftX(); // Obtener coordenada X de la imagen
        float y = rect.getLowerLeftY(); // Obtener coordenada Y de la imagen
        float w = rect.getWidth();
        float h = rect.getHeight();

        switch ( rotationAngle ) {
            case 90:
                x = rect.getLowerLeftX() + node.getHeight();
                break;
            case 270:
                y = rect.getLowerLeftY() + node.getWidth();
                break;
            case 180:
                x = rect.getLowerLeftX() + node.getWidth();
                y = rect.getLowerLeftY() + node.getHeight();
                break;
        }

        // Scales the unit square to w by h and moves it to (x, y); rotate then acts before that
        // scale and shift.
        AffineTransform at = new AffineTransform( w, 0, 0, h, x, y );
        double radians = Math.toRadians( rotationAngle );
        at.rotate( radians );
        return new Matrix( at );
    }

    /**
     * Crop box and media box are both set to the cut rectangle on the clone, so the new page shows
     * only that area.
     */
    public PDPage cutPage( PDPage pdfPage, PdfElementView cut ) {
        PDPage newPage = PdfUtil.clone( pdfPage );
        PDRectangle newCropBox = convertToPDRectangle( newPage, cut );
        newPage.setCropBox( newCropBox );
        newPage.setMediaBox( newCropBox );
        return newPage;
    }

    public PDRectangle getMediaBox() {
        return PdfUtil.getNormalizedMediaBox( this.page );
    }

    /**
     * Converts an element's top-left-origin rectangle in page units to PDF's bottom-left origin.
     * With a page height of 792, y of 100 and height of 50, the lower-left y is 792 - 50 - 100 =
     * 642. At 90 or 270 degrees, x and y and width and height swap, and the unflipped element y
     * becomes the PDF x.
     */
    public PDRectangle convertToPDRectangle( PDPage pdfPage, PdfElementView rect ) {
        PDRectangle mediaBox = PdfUtil.getNormalizedMediaBox( pdfPage );
        float page_height = mediaBox.getHeight();
        float w = rect.getWidth();
        float h = rect.getHeight();
        float x = rect.getX();
        float y = page_height - h - rect.getY();
        int rotationAngle = pdfPage.getRotation();
        return rotationAngle == 90 || rotationAngle == 270
                ? new PDRectangle( rect.getY(), x, h, w )
                : new PDRectangle( x, y, w, h );
    }

    @Override
    protected void paintComponent( Graphics g ) {
        Graphics2D g2 = (Graphics2D) g;
        // Set before super so the label's own painting also uses antialiasing.
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        super.paintComponent( g );
        if ( this.documentView != null ) {
            for ( int i = 0; i < this.documentView.model.cutLayers.size(); i++ ) {
                PdfElementView node = this.documentView.model.cutLayers.get( i );
                node.paintComponent( g2, this.documentView.getScaleValue(), node.equals( this.documentView.focus ) );
            }
            for ( int i = 0; i < this.documentView.model.imageLayers.size(); i++ ) {
                PdfElementView node = this.documentView.model.imageLayers.get( i );
                node.paintComponent( g2, this.documentView.getScaleValue(), node.equals( this.documentView.focus ) );
            }
            // Drawn last and always as selected, so a cut still being drawn shows even before it
            // is in the model.
            PdfElementView current = this.mouseAdapter.target();
            if ( current != null ) {
                current.paintComponent( g2, this.documentView.getScaleValue(), true );
            }
        }
    }

    public final class PDFMouseAdapter extends XMouseAdapter {
        /**
         * True from the press that creates a cut until the release adds it to the view.
         */
        boolean newCut;

        @Override
        public PdfElementView componentWithThePoint( MouseEvent evt, Point p ) {
            if ( PdfPageRenderer.this.documentView == null ) {
                return null;
            }
            PdfElementView focus = PdfPageRenderer.this.documentView.focus;
            if ( focus != null && contains( focus, p ) ) {
                return focus;
            }
            for ( int i = PdfPageRenderer.this.documentView.model.imageLayers.size() - 1; i>=0; i-- ) {
                PdfElementView it = PdfPageRenderer.this.documentView.model.imageLayers.get( i );
                if ( contains( it, p ) )
                    return it;
            }
            for ( int i = PdfPageRenderer.this.documentView.model.cutLayers.size() - 1; i >= 0; i-- ) {
                PdfElementView it = PdfPageRenderer.this.documentView.model.cutLayers.get( i );
                if ( contains( it, p ) )
                    return it;
            }
            return null;
        }

        @Override
        public void mouseLeftPressed( MouseEvent evt ) {
            super.mouseLeftPressed( evt );
            // Only an empty spot under the crosshair starts a cut: a zero-size PdfCut at the press
            // point, put in resize mode so that dragging grows it.
            if ( this.target == null && PdfPageRenderer.this.getCursor() == CROSSHAIR_CURSOR ) {
                this.target = new PdfCut( p1.x, p1.y, 0, 0 );
                // a new cut starts in resize mode
                this.typeEvt = TypeEvt.RESIZE;
                this.newCut = true;
            }
            // Runs after a possible new cut is created so that the new cut receives focus.
            PdfPageRenderer.this.documentView.requestFocus( this.target );
        }

        @Override
        public void mouseRightPressed( MouseEvent evt ) {
            // The menu opens only when an element is under the point.
            PdfElementView node = componentWithThePoint( evt, p1 );
            if ( node != null && PdfPageRenderer.this.documentView != null ) {
                PdfPageRenderer.this.documentView.openMenu( evt.getLocationOnScreen(), node );
            }
        }

        @Override
        public void mouseDragged( MouseEvent evt ) {
            super.mouseDragged( evt );
            PdfPageRenderer.this.repaint();
        }

        @Override
        public void mouseMoved( MouseEvent e ) {
            // Fills p2 itself, since no press has set it during a plain move.
            getPoint( p2, e );
            PdfElementView current = componentWithThePoint( e, p2 );
            if ( current != null ) {
                int evt = getTypeEvt( current, p2 );
                // MOVED, or any value not named below, shows the move cursor.
                switch ( evt ) {
                    default:
                        PdfPageRenderer.this.setCursor( MOVE_CURSOR );
                        break;
                    case TypeEvt.RESIZE:
                        PdfPageRenderer.this.setCursor( RESIZE_CURSOR );
                        break;
                    case TypeEvt.TURN_RIGHT:
                        PdfPageRenderer.this.setCursor( TURN_R_CURSOR );
                        break;
                    case TypeEvt.TURN_LEFT:
                        PdfPageRenderer.this.setCursor( TURN_L_CURSOR );
                        break;
                }
            } else {
                // Showing the crosshair here is what enables a new cut on the next left press.
                PdfPageRenderer.this.setCursor( CROSSHAIR_CURSOR );
            }
        }

        @Override
        public void mouseReleased( MouseEvent evt ) {
            // super turns the target, then clears it, so the change is sent after the turn.
            PdfElementView released = this.target;
            super.mouseReleased( evt );
            if ( PdfPageRenderer.this.documentView != null ) {
                // Uses the reference captured before super cleared target. A null released is
                // ignored by the model, because neither of its instanceof tests matches null.
                if ( this.newCut ) {
                    PdfPageRenderer.this.documentView.addCut( (PdfCut) released );
                    this.newCut = false;
                } else {
                    PdfPageRenderer.this.documentView.model.fireContentsChanged( released );
                }
            }
        }

        @Override
        public void getPoint( Point p, MouseEvent evt ) {
            if ( PdfPageRenderer.this.documentView == null ) {
                super.getPoint( p, evt );
            } else {
                // At scale 2, a click at (300, 100) becomes (150, 50) in page units, the space the
                // elements are stored in.
                p.x = evt.getX() / PdfPageRenderer.this.documentView.getScaleValue();
                p.y = evt.getY() / PdfPageRenderer.this.documentView.getScaleValue();
            }
        }
    }
}
