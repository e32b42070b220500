/*
 * Constant per-stage and per-id tables shared by implementing classes; Effects indexes
 * resourcePaths, levelFlags and emptyBytes by GameCanvas.stage. The five stage tables from
 * resourcePaths to zoneLevels each hold fifteen entries, so valid stages run from 0 to 14.
 */
package unnamed;

public interface LevelData {
    String[] resourcePaths = {"/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10", "/11", "/12", "/13", "/14",
            "/15", "/16"};

    /**
     * Effects uses each entry both as the record index of a stage's extra layers and as the sprite
     * index loaded from pack /17.
     */
    byte[] levelFlags = {4, 1, 0, 0, 0, 0, 4, 4, 4, 3, 3, 3, 2, 1, 1};

    String[] regionNames = {"\u68a6\u5883", "\u8352\u91ce", "\u5927\u672c\u8425", "\u4fee\u9053\u9662\u7981\u5730", "\u7981\u5730\u6df1\u5904", "\u7981\u5730\u5730\u5bab", "\u4fee\u9053\u9662\u65e7\u5740", "\u9b54\u95e8\u88c2\u7f1d", "\u65e7\u5740\u5730\u7a96", "\u9b54\u5e7b\u6797\u5730", "\u6797\u5730\u9b54\u7a74", "\u6811\u6797\u8ff7\u5bab", "\u51c4\u51c9\u4e4b\u6f20", "\u8352\u6f20\u9b54\u7a9f", "\u8352\u6f20\u6c99\u6d1e"};

    byte[] zoneTiers = {0, 0, 1, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2};

    byte[] zoneLevels = {0, 0, 0, 0, 5, 10, 11, 20, 30, 21, 30, 40, 30, 40, 50};

    /**
     * Each of the four id lists ends with a run stepping by five, starting at 0, 1, 2 and 3 in
     * turn.
     */
    short[] tileIdsA = {1001, 1002, 1003, 1012, 1013, 1023, 1024, 1025, 1034, 1035, 0, 5, 10, 15};

    short[] tileIdsB = {1004, 1005, 1014, 1015, 1016, 1026, 1027, 1036, 1, 6, 11, 16};

    short[] tileIdsC = {1006, 1007, 1017, 1018, 1028, 1029, 1038, 1039, 1040, 2, 7, 12, 17};

    short[] tileIdsD = {1008, 1009, 1010, 1011, 1019, 1020, 1021, 1022, 1030, 1031, 1032, 1033, 1041, 1042, 1043, 1044, 3, 8, 13, 18};

    short[] cornerOffsetsA = {5, 10, 15, 20};

    short[] cornerOffsetsB = {30, 35, 40, 45};

    /**
     * dropTable is these twelve ids followed by the eight values of offsetsA.
     */
    short[] tileGroupA = {1001, 1002, 1003, 1012, 1013, 1014, 1023, 1024, 1025, 1034, 1035, 1036};

    short[] offsetsA = {0, 1, 5, 6, 10, 11, 15, 16};

    short[] tileGroupB = {1015, 1016, 1026, 1027, 1037, 1038};

    short[] offsetsB = {1, 2, 6, 7, 11, 12, 16, 17};

    short[] tileGroupC = {1017, 1018, 1019, 1028, 1029, 1030, 1039, 1040, 1041};

    short[] offsetsC = {2, 3, 7, 8, 12, 13, 17, 18};

    short[] tileGroupD = {1020, 1021, 1022, 1031, 1032, 1033, 1042, 1043, 1044};

    short[] offsetsD = {3, 8, 13, 18};

    /** Item ids a killed monster may drop on a normal stage: the first zone's stones and props. */
    short[] dropTable = {1001, 1002, 1003, 1012, 1013, 1014, 1023, 1024, 1025, 1034, 1035, 1036, 0, 1, 5, 6, 10, 11, 15, 16};

    /**
     * Indexed by stage for the tile palette and the image build; its 23 entries cover all fifteen
     * stages.
     */
    byte[] emptyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    int[] palette = {16777215, 16711680, 4210752, 255, 16777215, 16777215, 16777215, 65280, 16777215, 16776960, 12632128, 0, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 65535, 16777215, 16777215, 40863, 16777215, 16777215, 16777215, 16777215};
}
