/*
 * Drives TetrisPanel the way a player would, through keyPressed and hand-fired timer listeners,
 * and reads or writes its private fields by reflection to check state, score and drawing. Each
 * test starts with the timer stopped, an O at column 4, row 0 and a T queued next, so every step
 * is deterministic. OnEdt runs setUp and every test on the Swing thread.
 */
package ralronex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

// ===========================
// Le jeu et ses règles, par les touches et le timer du panneau
// ===========================
@ExtendWith(TetrisPanelTest.OnEdt.class)
class TetrisPanelTest {

    /**
     * Piece type indexes for Tetromino and SHAPES.
     */
    static final int O = 1, T = 2, I = 0;

    TetrisPanel p;

    @BeforeEach
    void setUp() {
        p = new TetrisPanel();
        // tick() calls the listeners directly, so a running timer would only add unplanned moves
        // between assertions.
        timer().stop();                   // les ticks ne viennent que des tests
        put(O, 4, 0);
        set("next", new Tetromino(T));
    }

    // ---------- Partie ----------

    @Test
    void gravityFallsOneRowATickThenLocksAndSpawnsNext() {
        // Level 1 starts at 800 ms, kept in step with dropInterval.
        assertEquals(800, timer().getDelay());
        assertEquals(p.dropInterval(), timer().getDelay());
        tick();
        assertEquals(1, cur().y);
        // From row 18 the piece rests on the floor: the tick locks it into row 19, and the queued
        // T becomes current at row 0.
        cur().y = 18;
        tick();
        assertNotNull(board()[19][4]);
        assertEquals(T, cur().type);
        assertEquals(0, cur().y);
    }

    @Test
    void leftAndRightMoveOneColumnUnlessBlocked() {
        press(KeyEvent.VK_LEFT);
        assertEquals(3, cur().x);
        press(KeyEvent.VK_RIGHT);
        assertEquals(4, cur().x);
        board()[0][6] = Color.RED;
        press(KeyEvent.VK_RIGHT);
        assertEquals(4, cur().x);
    }

    @Test
    void upTurnsClockwiseTryingKickMinusOneBeforePlusOne() {
        put(I, 3, 5);
        board()[8][5] = Color.RED;        // bloque la colonne sans décalage
        press(KeyEvent.VK_UP);
        assertArrayEquals(new int[][]{{0,0,1,0},{0,0,1,0},{0,0,1,0},{0,0,1,0}}, cur().cells);
        assertEquals(2, cur().x);
        Tetromino ghost = get("ghost");   // le fantôme suit la rotation
        assertArrayEquals(cur().cells, ghost.cells);
        assertEquals(2, ghost.x);
    }

    @Test
    void softDropMovesAndScoresAndLocksWhenBlocked() {
        press(KeyEvent.VK_DOWN);
        assertEquals(1, cur().y);
        assertEquals(1, (int) get("score"));
        // When blocked, down locks the piece and still scores its point, taking the score from 1
        // to 2.
        cur().y = 18;
        press(KeyEvent.VK_DOWN);
        assertNotNull(board()[19][4]);
        assertEquals(2, (int) get("score"));
    }

    @Test
    void hardDropFallsToTheGhostScoringTwoARow() {
        press(KeyEvent.VK_LEFT);
        Tetromino ghost = get("ghost");
        // Worked number: the piece falls from row 0 to the ghost row 18, and 18 rows at two points
        // each give 36.
        press(KeyEvent.VK_SPACE);
        assertNotNull(board()[ghost.y][3]);
        assertEquals(18, ghost.y);
        assertEquals(36, (int) get("score"));
        assertEquals(T, cur().type);
    }

    @Test
    void fullRowsClearScoreAndRaiseTheLevel() {
        // Rows 18 and 19 are full except columns 4 and 5, which the O fills when hard-dropped from
        // column 4.
        for (int c = 0; c < 10; c++)
            if (c != 4 && c != 5) board()[18][c] = board()[19][c] = Color.RED;
        board()[17][0] = Color.BLUE;
        set("lines", 9);
        press(KeyEvent.VK_SPACE);
        assertEquals(Color.BLUE, board()[19][0]);
        assertNull(board()[18][1]);
        assertEquals(11, (int) get("lines"));
        assertEquals(2, (int) get("level"));
        assertEquals(36 + 300, (int) get("score"));
        assertEquals(730, timer().getDelay());
        Color bar = pixel(352, 277);      // 1 ligne sur 10 : le début de la barre est rempli
        assertTrue(bar.getRed() < 150, "level bar not filled: " + bar);
    }

    @Test
    void ghostTintsWhereThePieceLandsAndFollowsMoves() {
        press(KeyEvent.VK_LEFT);
        // Middle of the cell at column 3, row 19, where the O lands after moving left; column 5,
        // which the piece has left, must show no tint.
        Color cell = pixel(14 + 3 * 30 + 15, 14 + 19 * 30 + 15);
        assertTrue(cell.getBlue() < cell.getRed() - 20, "no ghost tint: " + cell);
        Color empty = pixel(14 + 5 * 30 + 15, 14 + 19 * 30 + 15);
        assertTrue(empty.getBlue() >= empty.getRed(), "ghost left behind: " + empty);
    }

    @Test
    void sidePanelPreviewsTheNextPiece() {
        set("next", new Tetromino(I));
        Color cell = pixel(385, 366);      // 1re case de la ligne pleine du I dans SUIVANT
        assertTrue(cell.getBlue() > cell.getRed() + 80, "no cyan next piece: " + cell);
    }

    @Test
    void pauseStopsGravityAndKeysUntilPAgain() {
        // While paused, ticks and move keys change neither position nor score.
        press(KeyEvent.VK_P);
        tick();
        press(KeyEvent.VK_LEFT);
        press(KeyEvent.VK_DOWN);
        assertEquals(0, cur().y);
        assertEquals(4, cur().x);
        assertEquals(0, (int) get("score"));
        assertStripe();
        press(KeyEvent.VK_P);
        tick();
        assertEquals(1, cur().y);
    }

    @Test
    void gameOverOnBlockedSpawnIgnoresAllButN() {
        // With the O dropped at column 0, the T spawning next overlaps this block, which ends the
        // game.
        board()[1][5] = Color.RED;
        cur().x = 0;
        press(KeyEvent.VK_SPACE);
        assertTrue((boolean) get("gameOver"));
        int score = get("score");
        // After game over only N acts: P does not pause and down scores nothing.
        press(KeyEvent.VK_P);
        press(KeyEvent.VK_DOWN);
        assertFalse((boolean) get("paused"));
        assertEquals(score, (int) get("score"));
        assertStripe();
        press(KeyEvent.VK_N);
        assertFalse((boolean) get("gameOver"));
    }

    @Test
    void newGameResetsEverything() {
        Tetromino oldCurrent = cur(), oldNext = get("next");
        set("score", 500); set("lines", 12); set("level", 2);
        board()[19][0] = Color.RED;
        press(KeyEvent.VK_N);
        assertEquals(0, (int) get("score"));
        assertEquals(0, (int) get("lines"));
        assertEquals(1, (int) get("level"));
        assertNull(board()[19][0]);
        assertNotSame(oldCurrent, cur());
        assertNotSame(oldNext, get("next"));
        assertEquals(800, timer().getDelay());
    }

    // ---------- Règles ----------

    @Test
    void clearedRowsScoreByCountTimesLevel() {
        // Points for one to four cleared rows; at level 3 each is tripled, and lines grow by the
        // count cleared.
        int[] points = {100, 300, 500, 800};
        for (int n = 1; n <= 4; n++) {
            set("board", new Color[20][10]);
            set("score", 0); set("lines", 23); set("level", 3);
            for (int r = 20 - n; r < 20; r++) Arrays.fill(board()[r], Color.RED);
            p.clearLines();
            assertEquals(points[n - 1] * 3, (int) get("score"));
            assertEquals(23 + n, (int) get("lines"));
        }
    }

    @Test
    void removeLineShiftsRowsDownAndEmptiesTheTop() {
        board()[0][0] = Color.GREEN;
        board()[17][0] = Color.BLUE;
        board()[18][0] = Color.RED;
        // Each row above 19 moves down by one and row 0 comes back empty, so the block at row 0
        // ends up at row 1.
        p.removeLine(19);
        assertEquals(Color.RED, board()[19][0]);
        assertEquals(Color.BLUE, board()[18][0]);
        assertEquals(Color.GREEN, board()[1][0]);
        assertArrayEquals(new Color[10], board()[0]);
    }

    @Test
    void isValidRefusesWallsFloorAndBlocksButNotAboveTheTop() {
        int[][] o = Tetromino.SHAPES[O];
        board()[10][5] = Color.RED;
        // x -1 crosses the left wall, x 9 the right wall, y 19 the floor, and y 9 at x 4 meets the
        // block at row 10, column 5; y -1 is above the top and still allowed.
        assertFalse(p.isValid(o, -1, 5));
        assertFalse(p.isValid(o, 9, 5));
        assertFalse(p.isValid(o, 4, 19));
        assertFalse(p.isValid(o, 4, 9));
        assertTrue(p.isValid(o, 4, -1));
    }

    @Test
    void turnThatNoKickFitsLeavesThePiece() {
        put(I, 3, 5);
        // A full row 7 crosses rows 5 to 8 of every vertical placement, so no kick fits and shape
        // and x stay.
        Arrays.fill(board()[7], Color.RED);
        press(KeyEvent.VK_UP);
        assertArrayEquals(Tetromino.SHAPES[I], cur().cells);
        assertEquals(3, cur().x);
    }

    @Test
    void changingAPieceNeverChangesTheShapes() {
        Tetromino t = new Tetromino(T);
        t.cells[0][1] = 0;
        t.cells = t.rotated();
        assertEquals(1, Tetromino.SHAPES[T][0][1]);
    }

    @Test
    void dropIntervalHasAFloorOf100() {
        set("level", 10);
        assertEquals(170, p.dropInterval());
        set("level", 11);
        assertEquals(100, p.dropInterval());
    }

    @Test
    void leftAgainstTheWallOrAnUnusedKeyChangesNothing() {
        cur().x = 0;
        press(KeyEvent.VK_LEFT);
        press(KeyEvent.VK_A);
        assertEquals(0, cur().x);
        assertEquals(0, cur().y);
        assertEquals(0, (int) get("score"));
    }

    // ---------- Outils ----------

    void put(int type, int x, int y) {
        // Sets the current piece directly, bypassing the spawn.
        Tetromino t = new Tetromino(type);
        t.x = x; t.y = y;
        set("current", t);
    }

    Tetromino cur()    { return get("current"); }
    Color[][] board()  { return get("board"); }
    Timer     timer()  { return get("gameTimer"); }

    void press(int code) {
        // Calls keyPressed directly with a key-pressed event carrying no character, so no focus or
        // event queue is involved.
        p.keyPressed(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    void tick() {
        for (ActionListener l : timer().getActionListeners())
            l.actionPerformed(new ActionEvent(timer(), ActionEvent.ACTION_PERFORMED, null));
    }

    Color pixel(int x, int y) {
        BufferedImage img = new BufferedImage(522, 628, BufferedImage.TYPE_INT_RGB);
        // The panel is never laid out here, so it gets its preferred size before painting into a
        // 522 by 628 image.
        p.setSize(p.getPreferredSize());
        p.paintComponent(img.createGraphics());
        return new Color(img.getRGB(x, y));
    }

    // Bande titre de l'overlay (PAUSE ou GAME OVER), à gauche du texte.
    void assertStripe() {
        Color c = pixel(40, 262);
        assertTrue(c.getBlue() > c.getGreen() + 60, "no overlay: " + c);
    }

    @SuppressWarnings("unchecked")
    <V> V get(String name) {
        // Reflection failures become AssertionError so tests need no checked exceptions; V is
        // chosen by the caller, and a wrong type fails there with ClassCastException.
        try { return (V) field(name).get(p); } catch (Exception e) { throw new AssertionError(e); }
    }

    void set(String name, Object value) {
        try { field(name).set(p, value); } catch (Exception e) { throw new AssertionError(e); }
    }

    Field field(String name) throws NoSuchFieldException {
        // Only fields declared by TetrisPanel itself are found; setAccessible lifts the private
        // access check.
        Field f = TetrisPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // Chaque test et son setUp tournent sur le thread Swing, entre deux ticks du jeu.
    static class OnEdt implements InvocationInterceptor {
        public void interceptBeforeEachMethod(Invocation<Void> invocation,
                ReflectiveInvocationContext<Method> context, ExtensionContext extension) throws Throwable {
            onEdt(invocation);
        }

        public void interceptTestMethod(Invocation<Void> invocation,
                ReflectiveInvocationContext<Method> context, ExtensionContext extension) throws Throwable {
            onEdt(invocation);
        }

        static void onEdt(final Invocation<Void> invocation) throws Throwable {
            // The Runnable cannot throw checked exceptions, so any failure, assertion errors
            // included, waits in this one-slot array and is rethrown on the JUnit thread once
            // invokeAndWait returns.
            final Throwable[] failure = new Throwable[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try { invocation.proceed(); } catch (Throwable t) { failure[0] = t; }
                }
            });
            if (failure[0] != null) throw failure[0];
        }
    }
}
