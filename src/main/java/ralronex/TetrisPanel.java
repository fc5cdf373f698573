/*
 * Runs a single-player Tetris game inside a Swing panel and draws it. A Swing Timer applies
 * gravity by calling moveDown on each tick, and key presses move, rotate or drop the falling
 * piece. When a piece can no longer fall, lockPiece copies it into board, then runs clearLines,
 * spawnPiece and startTimer in that order, so the score and level are updated before the next
 * piece appears and the new delay takes effect. The logic and paintComponent share the fields
 * board, current, ghost, next, score, lines, level, gameOver and paused, and each change is
 * followed by repaint.
 */
package ralronex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import javax.swing.JPanel;

// ===========================
// Panneau principal de jeu
// ===========================
class TetrisPanel extends JPanel implements KeyListener {

    // Dimensions
    static final int COLS   = 10;
    static final int ROWS   = 20;
    static final int CELL   = 30;
    static final int PANEL_W = CELL * COLS;   // 300
    static final int PANEL_H = CELL * ROWS;   // 600
    static final int SIDE_W  = 180;           // largeur panneau latéral
    static final int PAD     = 14;            // marge globale

    // ---- Palette ----
    static final Color BG          = new Color(235, 237, 245);
    static final Color BOARD_BG    = new Color(252, 252, 255);
    static final Color GRID_COL    = new Color(215, 218, 232);
    static final Color BORDER_COL  = new Color(180, 185, 210);
    static final Color PANEL_BG     = new Color(255, 255, 255);
    static final Color PANEL_BORD   = new Color(210, 213, 228);
    static final Color ACCENT       = new Color(90, 110, 220);   // bleu-violet
    static final Color ACCENT2      = new Color(160, 60, 220);   // violet
    static final Color TEXT_MAIN    = new Color(30, 35, 70);
    static final Color TEXT_SUB     = new Color(130, 135, 165);
    static final Color TEXT_VALUE   = new Color(50, 60, 180);
    static final Color DIVIDER      = new Color(225, 228, 240);

    /**
     * Indexed [row][col] with row 0 at the top; null marks an empty cell and a Color marks a
     * locked block.
     */
    private Color[][]   board;
    /**
     * ghost is a copy of current moved down to the lowest valid row, and next is the piece shown
     * in the preview box.
     */
    private Tetromino   current, ghost, next;
    private Random      rng = new Random();
    private int         score, lines, level;
    private boolean     gameOver, paused;
    /**
     * Replaced by startTimer after each lock, so its delay follows the current level.
     */
    private javax.swing.Timer gameTimer;

    TetrisPanel() {
        board = new Color[ROWS][COLS];
        // The preferred size fits a padded board next to the side panel: width 14+300+14+180+14 =
        // 522 and height 14+600+14 = 628.
        int totalW = PAD + PANEL_W + PAD + SIDE_W + PAD;
        int totalH = PAD + PANEL_H + PAD;
        setPreferredSize(new Dimension(totalW, totalH));
        setBackground(BG);
        // The panel must be focusable to receive key events, because it listens to its own keys.
        setFocusable(true);
        addKeyListener(this);
        newGame();
    }

    // ---------- LOGIQUE ----------

    void newGame() {
        board    = new Color[ROWS][COLS];
        score    = 0; lines = 0; level = 1;
        gameOver = false; paused = false;
        // next must be filled before spawnPiece, because spawnPiece moves next into current.
        next     = randomPiece();
        spawnPiece();
        startTimer();
        requestFocusInWindow();
        repaint();
    }

    void spawnPiece() {
        current = next;
        next    = randomPiece();
        // Centres the piece using its row count, which works because every shape matrix is square:
        // I (4) gives x = 3, while O (2) and the 3x3 shapes give x = 4.
        current.x = COLS / 2 - current.size() / 2;
        current.y = 0;
        updateGhost();
        // If the new piece overlaps locked cells, the game ends; current stays set so it is still
        // drawn under the overlay.
        if (!isValid(current.cells, current.x, current.y)) {
            gameOver = true;
            stopTimer();
        }
    }

    Tetromino randomPiece() { return new Tetromino(rng.nextInt(Tetromino.SHAPES.length)); }

    void startTimer() {
        // The previous timer is stopped before it is replaced, so that only one timer drives
        // gravity.
        if (gameTimer != null) gameTimer.stop();
        gameTimer = new javax.swing.Timer(dropInterval(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // While paused, the timer keeps firing but its ticks do nothing.
                if (!paused && !gameOver) {
                    if (!moveDown()) lockPiece();
                    repaint();
                }
            }
        });
        gameTimer.start();
    }

    void stopTimer() { if (gameTimer != null) gameTimer.stop(); }

    /**
     * Each level cuts 70 ms from an 800 ms start, with a floor of 100 ms: level 1 gives 800, level
     * 5 gives 520, and level 11 or higher gives 100.
     */
    int dropInterval() { return Math.max(100, 800 - (level - 1) * 70); }

    void togglePause() {
        // Pausing is ignored after game over, so the game-over overlay stays alone.
        if (!gameOver) { paused = !paused; repaint(); }
    }

    /**
     * A move happens only if the shifted position is valid; the ghost is recomputed because its
     * column changed.
     */
    boolean moveLeft()  { if (isValid(current.cells, current.x-1, current.y)) { current.x--; updateGhost(); return true; } return false; }
    boolean moveRight() { if (isValid(current.cells, current.x+1, current.y)) { current.x++; updateGhost(); return true; } return false; }

    /**
     * The ghost is not updated here, because falling does not change the row where the piece would
     * land.
     */
    boolean moveDown() {
        if (isValid(current.cells, current.x, current.y + 1)) { current.y++; return true; }
        return false;
    }

    void hardDrop() {
        while (moveDown()) score += 2;
        // lockPiece already spawns the next piece and restarts the timer; a hard drop gives 2
        // points per row fallen.
        lockPiece(); repaint();
    }

    void rotate() {
        int[][] rot = current.rotated();
        // Wall kicks: the rotated shape is tried in place, then shifted 1 left, 1 right, 2 left
        // and 2 right. The first fit is kept, and if none fits the rotation is dropped. The row
        // never changes.
        for (int kick : new int[]{0, -1, 1, -2, 2}) {
            if (isValid(rot, current.x + kick, current.y)) {
                current.cells = rot; current.x += kick;
                updateGhost(); return;
            }
        }
    }

    void updateGhost() {
        // The type only supplies the colour; the cells are then replaced by a copy of the current
        // orientation.
        ghost        = new Tetromino(current.type);
        ghost.cells  = Tetromino.deepCopy(current.cells);
        ghost.x = current.x; ghost.y = current.y;
        while (isValid(ghost.cells, ghost.x, ghost.y + 1)) ghost.y++;
    }

    void lockPiece() {
        // Every non-zero cell is stamped into board with the piece colour. Cells outside the grid,
        // such as those above row 0, are discarded.
        for (int r = 0; r < current.cells.length; r++)
            for (int c = 0; c < current.cells[r].length; c++)
                if (current.cells[r][c] != 0) {
                    int br = current.y + r, bc = current.x + c;
                    if (br >= 0 && br < ROWS && bc >= 0 && bc < COLS)
                        board[br][bc] = current.color;
                }
        clearLines();
        spawnPiece();
        // The timer is restarted here so that a level change from clearLines sets the new drop
        // delay.
        startTimer();
    }

    void clearLines() {
        int cleared = 0;
        // Scans bottom-up. After a row is removed the rows above shift into index r, so r++ makes
        // the loop check the same index again.
        for (int r = ROWS - 1; r >= 0; r--)
            if (isLineFull(r)) { removeLine(r); r++; cleared++; }
        if (cleared > 0) {
            // Points are indexed by the number of lines cleared and multiplied by the level before
            // it is updated: 2 lines at level 3 give 300*3 = 900. The level rises every 10 lines,
            // so 10 lines means level 2.
            int[] pts = {0, 100, 300, 500, 800};
            score += pts[Math.min(cleared, 4)] * level;
            lines += cleared;
            level  = lines / 10 + 1;
        }
    }

    boolean isLineFull(int row) {
        for (int c = 0; c < COLS; c++) if (board[row][c] == null) return false;
        return true;
    }

    void removeLine(int row) {
        // Each row takes a copy of the row above it, and row 0 becomes a fresh empty row.
        for (int r = row; r > 0; r--) board[r] = board[r-1].clone();
        board[0] = new Color[COLS];
    }

    /**
     * Only filled cells are checked. Cells above the top (br < 0) are allowed, so a piece can
     * stick out above the board, but leaving the columns or passing the bottom makes the position
     * invalid.
     */
    boolean isValid(int[][] cells, int px, int py) {
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c < cells[r].length; c++) {
                if (cells[r][c] == 0) continue;
                int br = py + r, bc = px + c;
                if (bc < 0 || bc >= COLS || br >= ROWS) return false;
                if (br >= 0 && board[br][bc] != null) return false;
            }
        return true;
    }

    // ---------- RENDU ----------

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,      RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,         RenderingHints.VALUE_RENDER_QUALITY);

        // Fond dégradé doux
        GradientPaint bgGrad = new GradientPaint(0, 0, new Color(228, 230, 242),
                                                  0, getHeight(), new Color(240, 242, 250));
        g2.setPaint(bgGrad);
        g2.fillRect(0, 0, getWidth(), getHeight());

        // The board's top-left corner sits at the padding offset, and the side panel starts PAD to
        // the right of the board.
        int ox = PAD, oy = PAD;

        // --- Plateau ---
        drawBoard(g2, ox, oy);
        drawGhost(g2, ox, oy);
        drawPiece(g2, current, ox, oy);
        drawGrid(g2, ox, oy);
        drawBorder(g2, ox, oy);

        // --- Panneau latéral ---
        drawSidePanel(g2, ox + PANEL_W + PAD, oy);

        // --- Overlays ---
        if (paused)   drawOverlay(g2, ox, oy, "PAUSE",    "Appuyez sur P pour reprendre");
        if (gameOver) drawOverlay(g2, ox, oy, "GAME OVER", "Score : " + score + "   •   N = Nouvelle partie");
    }

    // ---- Plateau ----

    void drawBoard(Graphics2D g2, int ox, int oy) {
        // Ombre portée du plateau
        g2.setColor(new Color(0, 0, 0, 18));
        // A faint black copy offset by (3, 4) acts as a drop shadow behind the board.
        g2.fillRoundRect(ox + 3, oy + 4, PANEL_W, PANEL_H, 10, 10);
        // Fond plateau
        g2.setColor(BOARD_BG);
        g2.fillRoundRect(ox, oy, PANEL_W, PANEL_H, 8, 8);

        // Blocs verrouillés
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++)
                if (board[r][c] != null)
                    drawCell(g2, board[r][c], ox + c * CELL, oy + r * CELL, CELL, false);
    }

    void drawGrid(Graphics2D g2, int ox, int oy) {
        g2.setColor(GRID_COL);
        g2.setStroke(new BasicStroke(0.5f));
        // Only interior lines are drawn, starting at 1; the outer edge is left to drawBorder.
        for (int r = 1; r < ROWS; r++)
            g2.drawLine(ox, oy + r * CELL, ox + PANEL_W, oy + r * CELL);
        for (int c = 1; c < COLS; c++)
            g2.drawLine(ox + c * CELL, oy, ox + c * CELL, oy + PANEL_H);
        // The stroke is reset to 1 so later drawing is not affected; the other draw methods follow
        // the same rule.
        g2.setStroke(new BasicStroke(1f));
    }

    void drawBorder(Graphics2D g2, int ox, int oy) {
        g2.setColor(BORDER_COL);
        g2.setStroke(new BasicStroke(1.5f));
        g2.drawRoundRect(ox, oy, PANEL_W, PANEL_H, 8, 8);
        g2.setStroke(new BasicStroke(1f));
    }

    void drawGhost(Graphics2D g2, int ox, int oy) {
        if (ghost == null) return;
        for (int r = 0; r < ghost.cells.length; r++)
            for (int c = 0; c < ghost.cells[r].length; c++) {
                if (ghost.cells[r][c] == 0) continue;
                // Grid coordinates are converted to pixels by adding the board origin to column or
                // row times CELL.
                int px = ox + (ghost.x + c) * CELL;
                int py = oy + (ghost.y + r) * CELL;
                int R = ghost.color.getRed(), G = ghost.color.getGreen(), B = ghost.color.getBlue();
                // The ghost uses the piece colour at alpha 35 for the fill and alpha 100 for the
                // outline, so it looks faint next to the solid piece.
                g2.setColor(new Color(R, G, B, 35));
                g2.fillRoundRect(px + 2, py + 2, CELL - 4, CELL - 4, 5, 5);
                g2.setColor(new Color(R, G, B, 100));
                g2.setStroke(new BasicStroke(1.2f));
                g2.drawRoundRect(px + 2, py + 2, CELL - 4, CELL - 4, 5, 5);
                g2.setStroke(new BasicStroke(1f));
            }
    }

    void drawPiece(Graphics2D g2, Tetromino t, int ox, int oy) {
        if (t == null) return;
        for (int r = 0; r < t.cells.length; r++)
            for (int c = 0; c < t.cells[r].length; c++) {
                if (t.cells[r][c] == 0) continue;
                int px = ox + (t.x + c) * CELL;
                int py = oy + (t.y + r) * CELL;
                // Cells are drawn only from row -1 down, so parts of a piece higher above the
                // board are hidden.
                if (py >= oy - CELL) drawCell(g2, t.color, px, py, CELL, false);
            }
    }

    void drawCell(Graphics2D g2, Color color, int x, int y, int size, boolean small) {
        // A 2 px margin on every side makes a 30 px cell a 26x26 body and a 22 px preview cell an
        // 18x18 body.
        int m   = 2;
        int arc = small ? 3 : 5;
        int w   = size - m * 2;
        int h   = size - m * 2;

        // Ombre douce
        g2.setColor(color.darker());
        g2.fillRoundRect(x + m, y + m, w, h, arc, arc);
        // Corps avec dégradé
        GradientPaint grad = new GradientPaint(x+m, y+m, blend(color, Color.WHITE, 0.35f),
                                               x+m, y+m+h, color.darker());
        g2.setPaint(grad);
        // The body is 2 px shorter than the dark shadow fill, so a dark strip shows along the
        // bottom edge.
        g2.fillRoundRect(x + m, y + m, w, h - 2, arc, arc);
        // Reflet
        g2.setColor(new Color(255, 255, 255, 90));
        g2.fillRoundRect(x + m + 2, y + m + 2, w - 4, h / 3, arc, arc);
        // Contour fin
        g2.setColor(color.darker().darker());
        g2.setStroke(new BasicStroke(0.8f));
        g2.drawRoundRect(x + m, y + m, w, h, arc, arc);
        g2.setStroke(new BasicStroke(1f));
    }

    /**
     * Linear blend per channel: ratio 0 returns c and 1 returns t. A red of 230 toward 255 at 0.35
     * gives 230 + 25*0.35 = 238.75, truncated to 238.
     */
    Color blend(Color c, Color t, float ratio) {
        int r = (int)(c.getRed()   + (t.getRed()   - c.getRed())   * ratio);
        int g = (int)(c.getGreen() + (t.getGreen() - c.getGreen()) * ratio);
        int b = (int)(c.getBlue()  + (t.getBlue()  - c.getBlue())  * ratio);
        return new Color(Math.min(255,r), Math.min(255,g), Math.min(255,b));
    }

    // ---- Panneau latéral ----

    void drawSidePanel(Graphics2D g2, int ox, int oy) {
        // Ombre
        g2.setColor(new Color(0, 0, 0, 15));
        g2.fillRoundRect(ox + 3, oy + 4, SIDE_W, PANEL_H, 14, 14);
        // Fond carte
        g2.setColor(PANEL_BG);
        g2.fillRoundRect(ox, oy, SIDE_W, PANEL_H, 12, 12);
        g2.setColor(PANEL_BORD);
        g2.setStroke(new BasicStroke(1.2f));
        g2.drawRoundRect(ox, oy, SIDE_W, PANEL_H, 12, 12);
        g2.setStroke(new BasicStroke(1f));

        int cx = ox;           // x du contenu
        // y is a running baseline cursor that each section moves down by a fixed amount.
        int y  = oy + 38;      // curseur vertical

        // ---- Titre ----
        GradientPaint titleGrad = new GradientPaint(cx+20, y-18, ACCENT, cx+SIDE_W-20, y-18, ACCENT2);
        g2.setPaint(titleGrad);
        // The title pill spans from 20 px inside each edge, 140 px wide, around the text baseline.
        g2.fillRoundRect(cx + 20, y - 22, SIDE_W - 40, 28, 14, 14);
        drawCenteredString(g2, "TETRIS", cx, y, SIDE_W, new Font("SansSerif", Font.BOLD, 17), Color.WHITE);
        y += 27;

        // ---- Score ----
        drawStatBlock(g2, cx, y, "SCORE", String.format("%,d", score));
        y += 80;

        drawDivider(g2, cx, y); y += 13;

        // ---- Lignes ----
        drawStatBlockSmall(g2, cx, y, "LIGNES", String.valueOf(lines));
        y += 57;

        // ---- Niveau ----
        drawStatBlockSmall(g2, cx, y, "NIVEAU", String.valueOf(level));
        y += 45;

        // Barre de progression niveau
        drawLevelBar(g2, cx, y); y += 28;

        drawDivider(g2, cx, y); y += 20;

        // ---- Prochaine pièce ----
        drawCenteredString(g2, "SUIVANT", cx, y, SIDE_W, new Font("SansSerif", Font.BOLD, 11), TEXT_SUB);
        y += 10;
        drawNextPiece(g2, cx, y);
        y += 90;

        drawDivider(g2, cx, y); y += 18;

        // ---- Commandes ----
        drawCenteredString(g2, "COMMANDES", cx, y, SIDE_W, new Font("SansSerif", Font.BOLD, 11), TEXT_SUB);
        y += 19;
        String[][] cmds = {{"← →","déplacer"},{"↑","rotation"},{"↓","descendre"},
                           {"Espace","drop"},{"P","pause"},{"N","nouveau"}};
        Font kFont = new Font("SansSerif", Font.BOLD, 11);
        Font dFont = new Font("SansSerif", Font.PLAIN, 11);
        for (String[] cmd : cmds) {
            g2.setFont(kFont); g2.setColor(ACCENT);
            int kx = cx + 18;
            g2.drawString(cmd[0], kx, y);
            g2.setFont(dFont); g2.setColor(TEXT_SUB);
            // Descriptions are set in a second column 52 px to the right of the key labels.
            g2.drawString(cmd[1], kx + 52, y);
            y += 17;
        }
    }

    void drawStatBlock(Graphics2D g2, int ox, int y, String label, String value) {
        // Label
        drawCenteredString(g2, label, ox, y, SIDE_W, new Font("SansSerif", Font.PLAIN, 11), TEXT_SUB);
        // Valeur grande
        drawCenteredString(g2, value, ox, y + 40, SIDE_W, new Font("SansSerif", Font.BOLD, 34), TEXT_VALUE);
    }

    void drawStatBlockSmall(Graphics2D g2, int ox, int y, String label, String value) {
        int lx = ox + 22;
        g2.setFont(new Font("SansSerif", Font.PLAIN, 11)); g2.setColor(TEXT_SUB);
        g2.drawString(label, lx, y);
        g2.setFont(new Font("SansSerif", Font.BOLD, 22)); g2.setColor(TEXT_VALUE);
        g2.drawString(value, lx, y + 28);
    }

    void drawLevelBar(Graphics2D g2, int ox, int y) {
        int barX = ox + 22, barW = SIDE_W - 44, barH = 6;
        // Shows the share of the current level's 10 lines done: 23 lines gives 3/10 = 0.3, a fill
        // of 136*0.3 = 40 px.
        float progress = (lines % 10) / 10f;
        // Fond
        g2.setColor(DIVIDER);
        g2.fillRoundRect(barX, y, barW, barH, 3, 3);
        // Progression
        if (progress > 0) {
            GradientPaint gp = new GradientPaint(barX, y, ACCENT, barX + barW, y, ACCENT2);
            g2.setPaint(gp);
            g2.fillRoundRect(barX, y, (int)(barW * progress), barH, 3, 3);
        }
    }

    void drawDivider(Graphics2D g2, int ox, int y) {
        g2.setColor(DIVIDER);
        g2.setStroke(new BasicStroke(1f));
        g2.drawLine(ox + 16, y, ox + SIDE_W - 16, y);
    }

    void drawNextPiece(Graphics2D g2, int ox, int y) {
        if (next == null) return;
        int previewSize = 22;
        int boxW = SIDE_W, boxH = 90;

        // Fond boîte
        g2.setColor(new Color(240, 241, 250));
        g2.fillRoundRect(ox + 16, y, boxW - 32, boxH, 8, 8);
        g2.setColor(DIVIDER);
        g2.setStroke(new BasicStroke(1f));
        g2.drawRoundRect(ox + 16, y, boxW - 32, boxH, 8, 8);

        // Pièce centrée
        int pieceW = next.cells[0].length * previewSize;
        int pieceH = next.cells.length    * previewSize;
        int startX = ox + (boxW - pieceW) / 2;
        int startY = y  + (boxH - pieceH) / 2;

        for (int r = 0; r < next.cells.length; r++)
            for (int c = 0; c < next.cells[r].length; c++)
                if (next.cells[r][c] != 0)
                    drawCell(g2, next.color,
                             startX + c * previewSize,
                             startY + r * previewSize,
                             previewSize, true);
    }

    // ---- Overlay ----

    void drawOverlay(Graphics2D g2, int ox, int oy, String title, String sub) {
        // Dimmer
        g2.setColor(new Color(240, 243, 255, 185));
        g2.fillRoundRect(ox, oy, PANEL_W, PANEL_H, 8, 8);

        // Boîte centrée
        int cw = 260, ch = 110;
        // A 260x110 box centred on the board lands at ox + 20, oy + 245.
        int cx = ox + (PANEL_W - cw) / 2;
        int cy = oy + (PANEL_H - ch) / 2;

        g2.setColor(new Color(0, 0, 0, 20));
        g2.fillRoundRect(cx + 3, cy + 5, cw, ch, 16, 16);
        g2.setColor(Color.WHITE);
        g2.fillRoundRect(cx, cy, cw, ch, 16, 16);
        g2.setColor(PANEL_BORD);
        g2.setStroke(new BasicStroke(1.2f));
        g2.drawRoundRect(cx, cy, cw, ch, 16, 16);
        g2.setStroke(new BasicStroke(1f));

        // Bande titre
        GradientPaint stripe = new GradientPaint(cx, cy, ACCENT, cx+cw, cy, ACCENT2);
        g2.setPaint(stripe);
        g2.fillRoundRect(cx, cy, cw, 36, 16, 16);
        // The extra rectangle squares off the stripe's lower corners, so only the top corners stay
        // rounded.
        g2.fillRect(cx, cy + 18, cw, 18);

        drawCenteredString(g2, title, cx, cy+25, cw, new Font("SansSerif", Font.BOLD, 20), Color.WHITE);
        drawCenteredString(g2, sub,   cx, cy+70, cw, new Font("SansSerif", Font.PLAIN,  13), TEXT_MAIN);
    }

    // Utilitaire : centre un texte dans une zone
    void drawCenteredString(Graphics2D g2, String s, int ox, int cy, int w, Font font, Color color) {
        g2.setFont(font); g2.setColor(color);
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D bounds = font.getStringBounds(s, frc);
        // The text width is subtracted from w and halved to centre it; cy is used as the baseline,
        // not as the vertical centre.
        int x = ox + (int)(w - bounds.getWidth()) / 2;
        g2.drawString(s, x, cy);
    }

    // ---------- CLAVIER ----------

    public void keyPressed(KeyEvent e) {
        // After game over only N has any effect.
        if (gameOver) { if (e.getKeyCode() == KeyEvent.VK_N) newGame(); return; }
        // P is handled before the pause check so it can also resume the game; all other keys are
        // ignored while paused.
        if (e.getKeyCode() == KeyEvent.VK_P) { togglePause(); return; }
        if (paused) return;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:  moveLeft();  break;
            case KeyEvent.VK_RIGHT: moveRight(); break;
            case KeyEvent.VK_UP:    rotate();    break;
            // Soft drop adds one point on each press, whether the piece moved or locked.
            case KeyEvent.VK_DOWN:  if (!moveDown()) lockPiece(); score++; break;
            // These return early because hardDrop and newGame already call repaint.
            case KeyEvent.VK_SPACE: hardDrop(); return;
            case KeyEvent.VK_N:     newGame();  return;
        }
        repaint();
    }
    /**
     * Required by KeyListener and left empty.
     */
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}
}
