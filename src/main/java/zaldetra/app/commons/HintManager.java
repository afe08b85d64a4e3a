package zaldetra.app.commons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import zaldetra.db.LocalStorage;

/**
 * One-time balloons beside a component. A hint is shown once per user: its key is stored in the
 * user's LocalStorage when it is shown, and a click on the balloon closes it.
 */
public class HintManager {

    public static class Hint {

        public final String text;
        public final JComponent component;
        /**
         * SwingConstants.TOP, LEFT, BOTTOM or RIGHT of the component.
         */
        public final int side;
        public final String storageKey;
        /**
         * Called when the balloon is clicked, or null.
         */
        public final ActionListener listener;

        public Hint(String text, JComponent component, int side, String storageKey, ActionListener listener) {
            this.text = text;
            this.component = component;
            this.side = side;
            this.storageKey = storageKey;
            this.listener = listener;
        }
    }

    /**
     * Does nothing when the hint was already shown or its component is not on screen.
     */
    public static void showHint(final Hint hint) {
        LocalStorage storage = LocalStorage.user();
        if (storage.getBool(hint.storageKey, false) || !hint.component.isShowing()) {
            return;
        }
        storage.put(hint.storageKey, true);
        storage.commit();

        final JWindow window = new JWindow(SwingUtilities.getWindowAncestor(hint.component));
        JLabel label = new JLabel(hint.text);
        label.setOpaque(true);
        label.setBackground(new Color(255, 250, 205));
        label.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.DARK_GRAY),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                window.dispose();
                if (hint.listener != null) {
                    hint.listener.actionPerformed(new ActionEvent(hint, ActionEvent.ACTION_PERFORMED, hint.storageKey));
                }
            }
        });
        window.getContentPane().add(label);
        window.pack();

        Point p = hint.component.getLocationOnScreen();
        Dimension c = hint.component.getSize();
        Dimension w = window.getSize();
        int gap = 4;
        switch (hint.side) {
            case SwingConstants.LEFT:
                p.translate(-w.width - gap, (c.height - w.height) / 2);
                break;
            case SwingConstants.TOP:
                p.translate((c.width - w.width) / 2, -w.height - gap);
                break;
            case SwingConstants.BOTTOM:
                p.translate((c.width - w.width) / 2, c.height + gap);
                break;
            default: // RIGHT
                p.translate(c.width + gap, (c.height - w.height) / 2);
                break;
        }
        window.setLocation(p);
        window.setVisible(true);
    }
}
