/*
 * Checks the rules of the PIECES table. Its length must be a whole number of STRIDE-sized rows.
 * The RISE rows must carry args 0 through RISE_COUNT-1 in table order. Each letter slot must have
 * a LETTER row and a GLOW row with one shared pivot.
 */
package com.renrano.rpcity.splash;

import static com.renrano.rpcity.splash.LaunchLogoAtlas.PIECES;
import static com.renrano.rpcity.splash.LaunchLogoAtlas.STRIDE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The rules of the atlas table that LaunchLogoView rests on, as its comments state them. */
public class LaunchLogoAtlasTest {

    @Test
    public void piecesFollowTheTableRules() {
        assertEquals(0, PIECES.length % STRIDE);
        List<Integer> rise = new ArrayList<>();
        int[][] letterPivots = new int[LaunchLogoAtlas.LETTER_COUNT][];
        int[][] glowPivots = new int[LaunchLogoAtlas.LETTER_COUNT][];
        // Columns 6 and 7 of a row hold its group and arg, and columns 8 and 9 hold its pivot. A
        // LETTER or GLOW arg at or past LETTER_COUNT throws and fails the test. A repeated slot
        // keeps only its last pivot.
        for (int base = 0; base < PIECES.length; base += STRIDE) {
            int group = PIECES[base + 6];
            int arg = PIECES[base + 7];
            int[] pivot = {PIECES[base + 8], PIECES[base + 9]};
            if (group == LaunchLogoAtlas.RISE) {
                rise.add(arg);
            } else if (group == LaunchLogoAtlas.LETTER) {
                letterPivots[arg] = pivot;
            } else if (group == LaunchLogoAtlas.GLOW) {
                glowPivots[arg] = pivot;
            }
        }
        List<Integer> expected = new ArrayList<>();
        for (int arg = 0; arg < LaunchLogoAtlas.RISE_COUNT; arg++) {
            expected.add(arg);
        }
        // The args are compared as ordered lists, so a RISE row that is out of order, missing or
        // repeated fails here.
        assertEquals(expected, rise);
        for (int slot = 0; slot < LaunchLogoAtlas.LETTER_COUNT; slot++) {
            assertNotNull("slot " + slot, letterPivots[slot]);
            // A slot with a LETTER row but no GLOW row fails here, since a null array never equals
            // the letter's pivot.
            assertArrayEquals("slot " + slot, letterPivots[slot], glowPivots[slot]);
        }
    }
}
