package com.renrano.rpcity.splash;

/**
 * The logo pieces, packed onto one atlas bitmap.
 *
 * Per piece (stride {@value #STRIDE}): [atlasX, atlasY, width, height,
 * dstX, dstY, group, formulaArg, pivotX, pivotY]. The first four give the
 * piece's rectangle in the atlas; the rest are logo-canvas pixels, where
 * {@code dst} is the same size placed at {@code (dstX, dstY)}.
 *
 * Groups select the entrance motion in {@link LaunchLogoView}:
 * <ul>
 *   <li>{@link #GROUND}: grows out sideways from its pivot.</li>
 *   <li>{@link #RISE}: buildings rise with a spring (arg = stagger index).</li>
 *   <li>{@link #POP}: pieces spring in from zero size (arg = stagger index).</li>
 *   <li>{@link #WHEEL}: a wheel spins in.</li>
 *   <li>{@link #CAR}: car body drives in and brakes (arg unused).</li>
 *   <li>{@link #GLOW}: pops in with the letters, flashes, then a shine
 *       sweeps across them (arg = letter slot).</li>
 *   <li>{@link #LETTER}: logotype letters pop in (arg = letter slot).</li>
 * </ul>
 */
final class LaunchLogoAtlas {
    static final int GROUND = 0;
    static final int RISE = 1;
    static final int POP = 2;
    static final int WHEEL = 3;
    static final int CAR = 4;
    static final int GLOW = 5;
    static final int LETTER = 6;

    /**
     * Must equal the number of values in each PIECES row. The view divides PIECES.length by it to
     * count pieces, so a row of another length shifts every later piece.
     */
    static final int STRIDE = 10;
    /**
     * Matches the RISE rows below, whose stagger args run 0 to 11.
     */
    static final int RISE_COUNT = 12;
    /**
     * Matches the LETTER rows and GLOW rows, whose slots run 0 to 5.
     */
    static final int LETTER_COUNT = 6;

    /**
     * Logo canvas size in pixels, used for fitting and centring. For example, the ground piece
     * spans 9 + 807 = 816, the full width.
     */
    static final int LOGO_WIDTH = 816;
    static final int LOGO_HEIGHT = 390;

    /**
     * A GLOW row and the LETTER row with the same slot share a pivot, so they pop in as one. Keep
     * their pivots and slots in step when editing.
     */
    static final int[] PIECES = {
            0, 488, 807, 15, 9, 270, GROUND, 0, 412, 283,
            0, 0, 92, 278, 347, 0, RISE, 0, 393, 276,
            141, 0, 71, 188, 431, 90, RISE, 1, 466, 276,
            316, 0, 44, 148, 311, 130, RISE, 2, 333, 276,
            274, 0, 42, 159, 494, 118, RISE, 3, 515, 275,
            212, 0, 62, 169, 257, 109, RISE, 4, 288, 276,
            92, 0, 49, 221, 523, 57, RISE, 5, 547, 276,
            165, 278, 71, 120, 194, 157, RISE, 6, 229, 275,
            127, 406, 100, 66, 556, 212, RISE, 7, 606, 276,
            53, 406, 74, 77, 648, 201, RISE, 8, 685, 276,
            227, 406, 201, 48, 0, 229, RISE, 9, 100, 275,
            334, 278, 56, 94, 715, 184, RISE, 10, 743, 276,
            0, 406, 53, 82, 763, 196, RISE, 11, 789, 276,
            428, 406, 28, 42, 43, 191, POP, 0, 57, 231,
            456, 406, 20, 42, 148, 191, POP, 1, 158, 231,
            476, 406, 26, 42, 164, 191, POP, 2, 177, 231,
            236, 278, 98, 98, 560, 160, WHEEL, 0, 609, 209,
            502, 406, 50, 17, 84, 216, CAR, 0, 109, 231,
            360, 0, 151, 128, 93, 282, GLOW, 0, 168, 388,
            511, 0, 148, 128, 207, 282, GLOW, 1, 281, 388,
            659, 0, 144, 128, 318, 282, GLOW, 2, 390, 388,
            803, 0, 74, 128, 425, 282, GLOW, 3, 462, 388,
            877, 0, 144, 128, 461, 282, GLOW, 4, 533, 388,
            0, 278, 165, 128, 563, 282, GLOW, 5, 645, 388,
            390, 278, 111, 88, 113, 302, LETTER, 0, 168, 388,
            501, 278, 108, 88, 227, 302, LETTER, 1, 281, 388,
            609, 278, 104, 88, 338, 302, LETTER, 2, 390, 388,
            713, 278, 34, 88, 445, 302, LETTER, 3, 462, 388,
            747, 278, 104, 88, 481, 302, LETTER, 4, 533, 388,
            851, 278, 125, 88, 583, 302, LETTER, 5, 645, 388,
    };

    private LaunchLogoAtlas() {
    }
}
