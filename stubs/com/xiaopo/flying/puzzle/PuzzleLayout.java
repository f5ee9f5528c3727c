// Stand-in for the puzzle library (com.xiaopo.flying.puzzle), which no registry serves: a layout is a
// list of pieces, each a rectangle given in fractions (0..1) of the whole square.
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayout {

    private final List<RectF> pieces = new ArrayList<>();

    /** A plain grid of rows x columns equal pieces. */
    public PuzzleLayout(int rows, int columns) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                pieces.add(new RectF((float) c / columns, (float) r / rows,
                        (float) (c + 1) / columns, (float) (r + 1) / rows));
            }
        }
    }

    public List<RectF> getPieces() {
        return pieces;
    }
}
