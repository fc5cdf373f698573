/*
 * Opens the game window: main hands the setup to the Swing event thread, which builds a frame
 * holding one TetrisPanel, sizes the frame to that panel and shows it.
 */
package ralronex;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

// ===========================
// Point d'entrée : fenêtre du jeu
// ===========================
class Tetris {

    public static void main(String[] args) {
        // La fenêtre est créée sur le thread Swing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Tetris");
                // Closing the window ends the whole program.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(new TetrisPanel());
                frame.pack();                  // 522 x 628, la taille du panneau
                // Seul composant focusable, le panneau reçoit le focus dès l'affichage.
                frame.setVisible(true);
            }
        });
    }
}
