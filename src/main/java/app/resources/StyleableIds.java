/*
 * Holds two kinds of static data: int constants that serve as zero-based positions, and int arrays
 * of attribute ids that such positions can select from. Nothing in the class ties a given constant
 * to a given array, so a position only has meaning alongside the array it is read against. The
 * constants range from 0 to 66, and 66 still falls inside the longest array, styleableS4, whose 67
 * entries run from index 0 to 66. Every array lists its ids in ascending numeric order.
 */
package app.resources;

/** Styleable attribute indices and the attribute id arrays they index into. */
public final class StyleableIds {
    /**
     * Each of these is a compile-time constant, so a class that reads one has the number copied
     * into its own compiled code, and changing a value here does not reach that class until it is
     * rebuilt. Values repeat freely: attrIdA3 and attrIdA4 are both 7, and 0 appears under many
     * names, so two constants sharing a value do not have to refer to the same array.
     */
    public static final int attrIdA0 = 29;
    public static final int attrIdA1 = 8;
    public static final int attrIdA2 = 2;
    public static final int attrIdA3 = 7;
    public static final int attrIdA4 = 7;
    public static final int attrIdA5 = 61;
    /**
     * The unsuffixed names from attrIdB to attrIdV count up from 0 to 20 without a gap, covering
     * 21 consecutive positions. Any array read at all of them needs at least 21 entries;
     * styleableR1 has exactly 21, and styleableA and styleableW2 have 22.
     */
    public static final int attrIdB = 0;
    public static final int attrIdB0 = 30;
    public static final int attrIdB1 = 9;
    public static final int attrIdB4 = 8;
    public static final int attrIdB5 = 62;
    public static final int attrIdC = 1;
    public static final int attrIdC0 = 31;
    public static final int attrIdC1 = 10;
    public static final int attrIdC2 = 0;
    public static final int attrIdC3 = 0;
    public static final int attrIdC4 = 9;
    public static final int attrIdC5 = 63;
    public static final int attrIdD = 2;
    public static final int attrIdD0 = 32;
    public static final int attrIdD1 = 11;
    public static final int attrIdD2 = 1;
    public static final int attrIdD3 = 1;
    public static final int attrIdD4 = 10;
    public static final int attrIdD5 = 64;
    public static final int attrIdE = 3;
    public static final int attrIdE0 = 33;
    public static final int attrIdE1 = 12;
    public static final int attrIdE2 = 2;
    public static final int attrIdE3 = 2;
    public static final int attrIdE4 = 11;
    public static final int attrIdE5 = 65;
    public static final int attrIdF = 4;
    public static final int attrIdF0 = 34;
    public static final int attrIdF1 = 13;
    public static final int attrIdF2 = 3;
    public static final int attrIdF3 = 3;
    public static final int attrIdF4 = 12;
    /**
     * At 66 this is the largest position in the class. Because positions start at 0, an array must
     * hold at least 67 ids for it to be in range, and of the arrays below only styleableS4 is that
     * long; a shorter array read at this position throws ArrayIndexOutOfBoundsException.
     */
    public static final int attrIdF5 = 66;
    public static final int attrIdG = 5;
    public static final int attrIdG0 = 35;
    public static final int attrIdG1 = 14;
    public static final int attrIdG2 = 4;
    public static final int attrIdG3 = 4;
    public static final int attrIdG4 = 13;
    public static final int attrIdH = 6;
    public static final int attrIdH0 = 36;
    public static final int attrIdH1 = 15;
    public static final int attrIdH3 = 5;
    public static final int attrIdH4 = 14;
    /**
     * Names sharing a digit suffix do not form one run: attrIdA5 to attrIdF5 sit at 61 to 66, yet
     * attrIdH5 starts again at 0, with attrIdI5 and attrIdJ5 following at 1 and 2, so the suffix
     * alone does not tell which array a position goes with.
     */
    public static final int attrIdH5 = 0;
    public static final int attrIdI = 7;
    public static final int attrIdI0 = 37;
    public static final int attrIdI1 = 16;
    public static final int attrIdI2 = 0;
    public static final int attrIdI3 = 6;
    public static final int attrIdI4 = 15;
    public static final int attrIdI5 = 1;
    public static final int attrIdJ = 8;
    /**
     * With attrIdI0 at 37 and this at 39, no 0-suffixed name refers to position 38. The 1-suffixed
     * names show the same kind of skip, where attrIdI1 is 16 and attrIdJ1 is 19, leaving 17 and 18
     * without a 1-suffixed name.
     */
    public static final int attrIdJ0 = 39;
    public static final int attrIdJ1 = 19;
    public static final int attrIdJ3 = 7;
    public static final int attrIdJ4 = 16;
    public static final int attrIdJ5 = 2;
    public static final int attrIdK = 9;
    public static final int attrIdK0 = 40;
    public static final int attrIdK1 = 20;
    public static final int attrIdK2 = 0;
    public static final int attrIdK3 = 8;
    public static final int attrIdK4 = 17;
    public static final int attrIdL = 10;
    public static final int attrIdL0 = 41;
    public static final int attrIdL3 = 9;
    public static final int attrIdL4 = 18;
    public static final int attrIdL5 = 0;
    public static final int attrIdM = 11;
    public static final int attrIdM1 = 0;
    public static final int attrIdM2 = 0;
    public static final int attrIdM3 = 10;
    public static final int attrIdM4 = 19;
    public static final int attrIdM5 = 1;
    public static final int attrIdN = 12;
    public static final int attrIdN0 = 0;
    public static final int attrIdN1 = 1;
    public static final int attrIdN2 = 1;
    public static final int attrIdN3 = 11;
    public static final int attrIdN4 = 20;
    public static final int attrIdN5 = 2;
    public static final int attrIdO = 13;
    public static final int attrIdO0 = 1;
    public static final int attrIdO1 = 2;
    public static final int attrIdO2 = 2;
    public static final int attrIdO3 = 12;
    public static final int attrIdO4 = 21;
    public static final int attrIdO5 = 3;
    public static final int attrIdP = 14;
    public static final int attrIdP0 = 2;
    public static final int attrIdP2 = 3;
    public static final int attrIdP3 = 13;
    public static final int attrIdP4 = 22;
    public static final int attrIdP5 = 4;
    public static final int attrIdQ = 15;
    public static final int attrIdQ0 = 3;
    public static final int attrIdQ1 = 1;
    public static final int attrIdQ2 = 4;
    public static final int attrIdQ3 = 14;
    public static final int attrIdQ4 = 23;
    public static final int attrIdQ5 = 5;
    public static final int attrIdR = 16;
    public static final int attrIdR0 = 4;
    public static final int attrIdR1 = 2;
    public static final int attrIdR2 = 5;
    public static final int attrIdR3 = 15;
    public static final int attrIdR4 = 24;
    public static final int attrIdR5 = 6;
    public static final int attrIdS = 17;
    public static final int attrIdS0 = 5;
    public static final int attrIdS1 = 3;
    public static final int attrIdS2 = 6;
    public static final int attrIdS3 = 16;
    public static final int attrIdS4 = 25;
    public static final int attrIdS5 = 7;
    public static final int attrIdT = 18;
    public static final int attrIdT0 = 6;
    public static final int attrIdT1 = 4;
    public static final int attrIdT2 = 7;
    public static final int attrIdT3 = 17;
    public static final int attrIdT4 = 26;
    public static final int attrIdU = 19;
    public static final int attrIdU1 = 6;
    public static final int attrIdU2 = 8;
    public static final int attrIdU3 = 18;
    public static final int attrIdU4 = 27;
    public static final int attrIdV = 20;
    public static final int attrIdV0 = 0;
    public static final int attrIdV1 = 7;
    public static final int attrIdV2 = 9;
    public static final int attrIdV3 = 19;
    public static final int attrIdV4 = 28;
    public static final int attrIdW0 = 1;
    public static final int attrIdW1 = 8;
    public static final int attrIdW3 = 20;
    public static final int attrIdW4 = 29;
    /**
     * After attrIdV reaches 20, the unsuffixed names start over: attrIdX, attrIdY and attrIdZ take
     * 0, 1 and 2. The lowercase unsuffixed names restart at 0 more than once (attrIdLowerB,
     * attrIdLowerK and attrIdLowerO are all 0), so equal values such as attrIdB and attrIdX stand
     * under different names.
     */
    public static final int attrIdX = 0;
    public static final int attrIdX1 = 9;
    public static final int attrIdX2 = 0;
    public static final int attrIdX3 = 21;
    public static final int attrIdX4 = 30;
    public static final int attrIdY = 1;
    public static final int attrIdY0 = 0;
    public static final int attrIdY2 = 2;
    public static final int attrIdY3 = 22;
    public static final int attrIdY4 = 31;
    public static final int attrIdZ = 2;
    public static final int attrIdZ0 = 1;
    public static final int attrIdZ1 = 0;
    public static final int attrIdZ2 = 3;
    public static final int attrIdZ3 = 23;
    public static final int attrIdZ4 = 32;
    /**
     * The 0-suffixed positions continue across both alphabets: attrIdLowerA0 through attrIdLowerZ0
     * climb one by one from 3 to 28, and attrIdA0 at 29 picks up straight after attrIdLowerZ0.
     * Together they step from 3 to 41, leaving out only 38.
     */
    public static final int attrIdLowerA0 = 3;
    public static final int attrIdLowerA1 = 2;
    public static final int attrIdLowerA2 = 1;
    public static final int attrIdLowerA3 = 4;
    public static final int attrIdLowerA4 = 24;
    public static final int attrIdLowerA5 = 33;
    public static final int attrIdLowerB = 0;
    public static final int attrIdLowerB0 = 4;
    public static final int attrIdLowerB2 = 2;
    public static final int attrIdLowerB3 = 5;
    public static final int attrIdLowerB4 = 25;
    public static final int attrIdLowerB5 = 34;
    public static final int attrIdLowerC = 1;
    public static final int attrIdLowerC0 = 5;
    public static final int attrIdLowerC1 = 0;
    public static final int attrIdLowerC2 = 3;
    public static final int attrIdLowerC3 = 6;
    public static final int attrIdLowerC5 = 35;
    public static final int attrIdLowerD = 2;
    public static final int attrIdLowerD0 = 6;
    public static final int attrIdLowerD1 = 1;
    public static final int attrIdLowerD2 = 4;
    public static final int attrIdLowerD3 = 7;
    public static final int attrIdLowerD4 = 0;
    public static final int attrIdLowerD5 = 36;
    public static final int attrIdLowerE = 3;
    public static final int attrIdLowerE0 = 7;
    public static final int attrIdLowerE2 = 5;
    public static final int attrIdLowerE3 = 8;
    public static final int attrIdLowerE4 = 1;
    public static final int attrIdLowerE5 = 37;
    public static final int attrIdLowerF = 4;
    public static final int attrIdLowerF0 = 8;
    public static final int attrIdLowerF1 = 0;
    public static final int attrIdLowerF2 = 6;
    public static final int attrIdLowerF3 = 9;
    public static final int attrIdLowerF4 = 2;
    public static final int attrIdLowerF5 = 38;
    public static final int attrIdLowerG = 5;
    public static final int attrIdLowerG0 = 9;
    public static final int attrIdLowerG2 = 7;
    public static final int attrIdLowerG3 = 10;
    public static final int attrIdLowerG4 = 3;
    public static final int attrIdLowerG5 = 39;
    public static final int attrIdLowerH = 6;
    public static final int attrIdLowerH0 = 10;
    public static final int attrIdLowerH1 = 0;
    public static final int attrIdLowerH2 = 8;
    public static final int attrIdLowerH3 = 11;
    public static final int attrIdLowerH4 = 4;
    public static final int attrIdLowerH5 = 40;
    public static final int attrIdLowerI = 7;
    public static final int attrIdLowerI0 = 11;
    public static final int attrIdLowerI1 = 1;
    public static final int attrIdLowerI2 = 9;
    public static final int attrIdLowerI3 = 12;
    public static final int attrIdLowerI4 = 5;
    public static final int attrIdLowerI5 = 41;
    public static final int attrIdLowerJ0 = 12;
    public static final int attrIdLowerJ3 = 13;
    public static final int attrIdLowerJ4 = 6;
    public static final int attrIdLowerJ5 = 42;
    public static final int attrIdLowerK = 0;
    public static final int attrIdLowerK0 = 13;
    public static final int attrIdLowerK1 = 0;
    public static final int attrIdLowerK2 = 0;
    public static final int attrIdLowerK3 = 14;
    public static final int attrIdLowerK4 = 7;
    public static final int attrIdLowerK5 = 43;
    public static final int attrIdLowerL = 1;
    public static final int attrIdLowerL0 = 14;
    public static final int attrIdLowerL1 = 1;
    public static final int attrIdLowerL2 = 1;
    public static final int attrIdLowerL3 = 15;
    public static final int attrIdLowerL4 = 8;
    public static final int attrIdLowerL5 = 44;
    public static final int attrIdLowerM = 2;
    public static final int attrIdLowerM0 = 15;
    public static final int attrIdLowerM1 = 2;
    public static final int attrIdLowerM2 = 2;
    public static final int attrIdLowerM3 = 16;
    public static final int attrIdLowerM4 = 9;
    public static final int attrIdLowerM5 = 45;
    public static final int attrIdLowerN0 = 16;
    public static final int attrIdLowerN3 = 17;
    public static final int attrIdLowerN4 = 10;
    public static final int attrIdLowerN5 = 46;
    public static final int attrIdLowerO = 0;
    public static final int attrIdLowerO0 = 17;
    public static final int attrIdLowerO1 = 0;
    public static final int attrIdLowerO2 = 0;
    public static final int attrIdLowerO3 = 18;
    /**
     * The lowercase 4-suffixed run skips twice here: attrIdLowerN4 is 10, attrIdLowerO4 is 12 and
     * attrIdLowerP4 is 14, so 11 and 13 have no lowercase 4-suffixed name.
     */
    public static final int attrIdLowerO4 = 12;
    public static final int attrIdLowerO5 = 47;
    public static final int attrIdLowerP = 1;
    public static final int attrIdLowerP0 = 18;
    public static final int attrIdLowerP1 = 1;
    public static final int attrIdLowerP2 = 1;
    public static final int attrIdLowerP3 = 19;
    public static final int attrIdLowerP4 = 14;
    public static final int attrIdLowerP5 = 48;
    public static final int attrIdLowerQ = 2;
    public static final int attrIdLowerQ0 = 19;
    public static final int attrIdLowerQ1 = 2;
    public static final int attrIdLowerQ3 = 20;
    public static final int attrIdLowerQ5 = 49;
    public static final int attrIdLowerR = 3;
    public static final int attrIdLowerR0 = 20;
    public static final int attrIdLowerR2 = 0;
    public static final int attrIdLowerR3 = 21;
    public static final int attrIdLowerR4 = 0;
    public static final int attrIdLowerR5 = 50;
    public static final int attrIdLowerS = 4;
    public static final int attrIdLowerS0 = 21;
    public static final int attrIdLowerS1 = 0;
    public static final int attrIdLowerS2 = 1;
    public static final int attrIdLowerS5 = 51;
    public static final int attrIdLowerT = 5;
    public static final int attrIdLowerT0 = 22;
    public static final int attrIdLowerT1 = 1;
    public static final int attrIdLowerT3 = 0;
    public static final int attrIdLowerT4 = 0;
    public static final int attrIdLowerT5 = 52;
    public static final int attrIdLowerU = 6;
    public static final int attrIdLowerU0 = 23;
    public static final int attrIdLowerU1 = 2;
    public static final int attrIdLowerU2 = 0;
    public static final int attrIdLowerU3 = 1;
    public static final int attrIdLowerU4 = 1;
    public static final int attrIdLowerU5 = 53;
    public static final int attrIdLowerV = 7;
    public static final int attrIdLowerV0 = 24;
    public static final int attrIdLowerV1 = 3;
    public static final int attrIdLowerV2 = 1;
    public static final int attrIdLowerV3 = 2;
    public static final int attrIdLowerV4 = 2;
    public static final int attrIdLowerV5 = 54;
    public static final int attrIdLowerW = 8;
    public static final int attrIdLowerW0 = 25;
    public static final int attrIdLowerW1 = 4;
    public static final int attrIdLowerW2 = 2;
    public static final int attrIdLowerW3 = 3;
    public static final int attrIdLowerW4 = 3;
    public static final int attrIdLowerW5 = 55;
    public static final int attrIdLowerX = 9;
    public static final int attrIdLowerX0 = 26;
    public static final int attrIdLowerX1 = 5;
    public static final int attrIdLowerX3 = 4;
    public static final int attrIdLowerX4 = 4;
    public static final int attrIdLowerX5 = 56;
    public static final int attrIdLowerY = 10;
    public static final int attrIdLowerY0 = 27;
    public static final int attrIdLowerY1 = 6;
    public static final int attrIdLowerY2 = 0;
    public static final int attrIdLowerY3 = 5;
    public static final int attrIdLowerY4 = 5;
    /**
     * Between attrIdLowerX5 at 56 and this at 59, positions 57 and 58 carry no 5-suffixed name;
     * the run then resumes through attrIdLowerZ5 at 60 and attrIdA5 at 61.
     */
    public static final int attrIdLowerY5 = 59;
    public static final int attrIdLowerZ = 11;
    public static final int attrIdLowerZ0 = 28;
    public static final int attrIdLowerZ1 = 7;
    public static final int attrIdLowerZ2 = 1;
    public static final int attrIdLowerZ3 = 6;
    public static final int attrIdLowerZ4 = 6;
    public static final int attrIdLowerZ5 = 60;
    /**
     * Ids are stored in ascending order, here and in every array below, so smaller values always
     * come ahead of larger ones. Because a position constant counts from the start of its array,
     * inserting or removing an id shifts every later entry by one, and any constant pointing past
     * that spot would then select a different id. final fixes only which array the field refers
     * to; its elements can still be assigned, and every reader shares the same instance.
     */
    public static final int[] styleableLowerA = new int[]{16842964, 16843919, 16844096, 2130968991, 2130969017, 2130969303,
            2130969304, 2130969724};
    public static final int[] styleableJ = new int[]{2130969300, 2130969301, 2130969302};
    public static final int[] styleableN = new int[]{2130968650, 2130968660, 2130968661, 2130968663, 2130968664, 2130968665,
            2130969163, 2130969164, 2130969391, 2130969485, 2130969937, 2130969938};
    /**
     * One id can sit at a different position in each array that holds it. 2130969637 is at index
     * 20 here (22 entries, indices 0 to 21), at 37 in styleableW, 17 in styleableR1, 0 in
     * styleableQ2 and 57 in styleableS4, so position 20 names that id only when read against this
     * array.
     */
    public static final int[] styleableA = new int[]{16843039, 16843040, 16843840, 2130968658, 2130968672, 2130968673,
            2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130969143, 2130969347,
            2130969348, 2130969349, 2130969498, 2130969500, 2130969501, 2130969504, 2130969637, 2130969640};
    /**
     * Holds 42 ids, so positions run from 0 to 41. 16843039, which opens styleableA at index 0,
     * sits at index 4 here, because the ascending order puts four smaller ids ahead of it.
     */
    public static final int[] styleableW = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968733, 2130968734, 2130968738, 2130968739, 2130968741, 2130968742, 2130968743,
            2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968756,
            2130968757, 2130968758, 2130968760, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773,
            2130968774, 2130968775, 2130969006, 2130969154, 2130969167, 2130969172, 2130969587,
            2130969637, 2130969640, 2130969648, 2130969855, 2130969865};
    public static final int[] styleableM0 = new int[]{2130968732, 2130968752, 2130968753, 2130968754, 2130969635,
            2130969657, 2130969659};
    public static final int[] styleableU0 = new int[]{2130968765, 2130968768};
    public static final int[] styleableX0 = new int[]{2130968766, 2130969379, 2130969636};
    /**
     * styleableLowerB1 and styleableLowerE1 both begin with 2130968670, so position 0 gives the
     * same id in either. Only styleableLowerB1 has a position 1; reading position 1 of the
     * one-element styleableLowerE1 goes out of bounds.
     */
    public static final int[] styleableLowerB1 = new int[]{2130968670, 2130968671};
    public static final int[] styleableLowerE1 = new int[]{2130968670};
    public static final int[] styleableLowerG1 = new int[]{2130969219, 2130969309};
    public static final int[] styleableJ1 = new int[]{16843017, 16843264, 2130969109};
    public static final int[] styleableN1 = new int[]{16843296, 2130969654, 2130969655};
    /**
     * Holds 21 ids, positions 0 to 20. The consecutive ids 16843191 to 16843194 are also the first
     * four entries of styleableY1, but here they sit at indices 1 to 4 because 16842964 comes
     * first, while in styleableY1 they sit at 0 to 3.
     */
    public static final int[] styleableR1 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968658, 2130968659, 2130968860, 2130968991, 2130969166, 2130969168, 2130969169, 2130969170,
            2130969173, 2130969174, 2130969587, 2130969637, 2130969640, 2130969755, 2130969756};
    public static final int[] styleableL1 = new int[]{2130968731, 2130969635, 2130969659};
    public static final int[] styleableP1 = new int[]{16843277, 2130968917, 2130968918, 2130968919, 2130968920,
            2130969484, 2130969577, 2130969962, 2130969963, 2130969964};
    public static final int[] styleableY1 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969200, 2130969212,
            2130969213, 2130969220, 2130969221, 2130969225};
    /**
     * styleableN2 is styleableJ2 without its middle id, so 2130969934 is at index 2 in styleableJ2
     * but at index 1 in styleableN2, while 2130968716 is at index 0 in both. A position meant for
     * one of these arrays can name a different id, or fall out of range, in the other.
     */
    public static final int[] styleableJ2 = new int[]{2130968716, 2130968726, 2130969934};
    public static final int[] styleableN2 = new int[]{2130968716, 2130969934};
    public static final int[] styleableQ2 = new int[]{2130969637, 2130969640};
    /**
     * styleableT2 and styleableX2 differ only in their first id; at positions 1 and 2 both hold
     * the same pair.
     */
    public static final int[] styleableT2 = new int[]{16843958, 16844159, 2130969308};
    public static final int[] styleableX2 = new int[]{16842804, 16844159, 2130969308};
    public static final int[] styleableB2 = new int[]{2130969327, 2130969329, 2130969477, 2130969764, 2130969888};
    /**
     * Single-entry arrays such as this one, styleableJ2Alt and styleableQ4 accept only position 0.
     */
    public static final int[] styleableH2 = new int[]{2130969379};
    public static final int[] styleableJ2Alt = new int[]{2130968677};
    public static final int[] styleableL2 = new int[]{2130968855, 2130968856, 2130968857, 2130968858, 2130968859,
            2130968861, 2130968862, 2130968863, 2130968864, 2130968865};
    public static final int[] styleableW2 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969145,
            2130969146, 2130969232, 2130969233, 2130969869, 2130969870, 2130969871, 2130969872, 2130969873,
            2130969877, 2130969878, 2130969879, 2130969883, 2130969914, 2130969915, 2130969916, 2130969918};
    public static final int[] styleableS3 = new int[]{16843039, 2130968611, 2130968632, 2130968655, 2130968658,
            2130968659, 2130968991, 2130969389};
    /**
     * Holds 26 ids, positions 0 to 25. The run climbs by one from 2130969783 to 2130969804 at
     * indices 0 to 21, then 2130969806, 2130969808, 2130969809 and 2130969810 fill indices 22 to
     * 25. From index 22 on, an entry no longer equals the first id plus its index; at index 22,
     * 2130969783 + 22 would be 2130969805, but the entry is 2130969806.
     */
    public static final int[] styleableB3 = new int[]{2130969783, 2130969784, 2130969785, 2130969786, 2130969787,
            2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969793, 2130969794, 2130969795,
            2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801, 2130969802, 2130969803,
            2130969804, 2130969806, 2130969808, 2130969809, 2130969810};
    public static final int[] styleableC4 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969097, 2130969106, 2130969815,
            2130969864};
    public static final int[] styleableQ4 = new int[]{2130969859};
    /**
     * The longest array, with 67 ids at positions 0 to 66, and the only one long enough for the
     * largest position constant, 66, which here is the last entry, 2130969770. The shared id
     * 2130969637 sits at index 57, behind the 57 smaller ids that the ascending order places
     * before it.
     */
    public static final int[] styleableS4 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095,
            16843098, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968698, 2130968699, 2130968700, 2130968701, 2130968866, 2130968867, 2130968868, 2130968869,
            2130968870, 2130968871, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003,
            2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969018,
            2130969149, 2130969150, 2130969151, 2130969152, 2130969157, 2130969158, 2130969159, 2130969160,
            2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969546, 2130969547, 2130969548,
            2130969565, 2130969566, 2130969567, 2130969637, 2130969640, 2130969712, 2130969713, 2130969714,
            2130969715, 2130969716, 2130969768, 2130969769, 2130969770};
    public static final int[] styleableG5 = new int[]{16842804, 2130969004, 2130969005};
    /**
     * Holds eight ids, positions 0 to 7. Its first id, 16842804, is also the first entry of
     * styleableW, styleableX2 and styleableG5, so position 0 gives the same id in each of these
     * four arrays.
     */
    public static final int[] styleableK5 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072,
            16843087, 2130968658};
}
