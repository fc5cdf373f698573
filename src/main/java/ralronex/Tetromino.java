/*
 * Describes one piece: its own copy of a shape matrix, its colour and its grid position, all
 * chosen by the index type. SHAPES and COLORS are parallel arrays indexed by type. rotated builds
 * a new matrix without changing the piece, and the caller decides whether to assign it.
 */
package ralronex;

import java.awt.Color;

// ===========================
// Représentation d'une pièce
// ===========================
class Tetromino {

    /**
     * Every shape is a square matrix (4x4, 2x2 or 3x3), so rotation keeps its size and size()
     * doubles as its width.
     */
    static final int[][][] SHAPES = {
        { new int[4], {1,1,1,1},   new int[4], new int[4] },  // I
        { {1,1}, {1,1} },                                      // O
        { {0,1,0}, {1,1,1}, new int[3] },                      // T
        { {0,1,1}, {1,1,0}, new int[3] },                      // S
        { {1,1,0}, {0,1,1}, new int[3] },                      // Z
        { {1,0,0}, {1,1,1}, new int[3] },                      // J
        { {0,0,1}, {1,1,1}, new int[3] },                      // L
    };

    /**
     * COLORS[i] is the colour for SHAPES[i], so both arrays must keep the same order and length.
     */
    static final Color[] COLORS = {
        new Color(0,   200, 220),
        new Color(230, 200, 0),
        new Color(160, 60,  220),
        new Color(50,  200, 80),
        new Color(230, 60,  60),
        new Color(40,  100, 220),
        new Color(240, 130, 20),
    };

    int[][] cells;
    Color   color;
    int     type, x, y;

    Tetromino(int type) {
        this.type  = type;
        // The piece gets its own copy so that rotating it never changes SHAPES.
        this.cells = deepCopy(SHAPES[type]);
        this.color = COLORS[type];
    }

    static int[][] deepCopy(int[][] src) {
        int[][] copy = new int[src.length][];
        // Each row is cloned, because cloning only the outer array would share row arrays with the
        // source.
        for (int i = 0; i < src.length; i++) copy[i] = src[i].clone();
        return copy;
    }

    int[][] rotated() {
        int rows = cells.length, cols = cells[0].length;
        // Clockwise rotation: element (i, j) moves to (j, rows-1-i). For example, the T's top cell
        // at (0,1) moves to (1,2).
        int[][] r = new int[cols][rows];
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++)
                r[j][rows - 1 - i] = cells[i][j];
        return r;
    }

    int size() { return cells.length; }
}
