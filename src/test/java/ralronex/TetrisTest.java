/*
 * Starts the game through main, polls until a shown frame has the TetrisPanel as focus owner, then
 * checks the frame's title, close operation and panel size before disposing of it.
 */
package ralronex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// ===========================
// Démarrage : la fenêtre du jeu
// ===========================
class TetrisTest {

    @Test
    void startOpensTheFocusedWindow() throws Exception {
        Tetris.main(new String[0]);
        final JFrame[] found = new JFrame[1];
        // Attend que la fenêtre soit affichée et que le panneau ait le focus.
        for (int i = 0; i < 100 && found[0] == null; i++) {
            // Up to 100 polls 100 ms apart, about ten seconds, since main returns before the
            // window exists.
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Frames and focus are read on the Swing thread that builds them.
                    for (Frame f : Frame.getFrames())
                        if (f.isShowing() && f.getFocusOwner() instanceof TetrisPanel) found[0] = (JFrame) f;
                }
            });
        }
        assertNotNull(found[0], "no shown frame whose TetrisPanel owns the focus");
        assertEquals("Tetris", found[0].getTitle());
        assertEquals(JFrame.EXIT_ON_CLOSE, found[0].getDefaultCloseOperation());
        TetrisPanel panel = (TetrisPanel) found[0].getContentPane().getComponent(0);
        assertEquals(522, panel.getWidth());
        assertEquals(628, panel.getHeight());
        found[0].dispose();
    }
}
