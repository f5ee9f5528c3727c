// Stand-in for the puzzle library (com.xiaopo.flying.puzzle), which no registry serves: the template
// layouts, a few plain grids of pieces.
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayouts {

    /** Rows x columns of each template, in list order. */
    private static final int[][] GRIDS = {{1, 2}, {2, 1}, {2, 2}, {1, 3}, {3, 1}, {3, 3}};

    public static List<PuzzleLayout> getTemplates() {
        List<PuzzleLayout> layouts = new ArrayList<>();
        for (int[] grid : GRIDS) {
            layouts.add(new PuzzleLayout(grid[0], grid[1]));
        }
        return layouts;
    }
}
