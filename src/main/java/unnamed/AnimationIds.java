package unnamed;

/**
 * Actor type to sprite slot of pack /1 (GameCanvas.sprites), with -1 for no sprite, and the view
 * constants. Types: 0 hero, 1..12 monsters, 16..22 bosses, 26..38 and 64 effects, 41..59 units,
 * 63 area trigger, 65..99 trigger events and NPCs.
 */
public interface AnimationIds {
    /**
     * Indexed by actor type, so there are 100 entries for types 0..99. A -1 entry has no sprite,
     * so callers test for it before loading, as MonsterPool.load does.
     */
    short[] animationByType = {
            0, 1, 3, 4, 5, 6, 7, 9, 10, 11, 13, 14, 15, 1, 1, 1, 16, 17, 18, 19,
            20, 21, 22, 1, 1, 1, 8, 27, 12, 24, 26, 39, 40, 47, 38, 25, 54, 56, 57, 1,
            1, 41, 42, 43, 44, 45, 46, 49, 50, 51, 52, 53, 68, 41, 42, 43, 44, 45, 46, 1,
            1, 1, 1, -1, 37, 28, 28, 35, 36, 69, 35, 36, 69, 27, 41, 42, 43, 27, 27, 27,
            27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27};

    int viewWidth = 240;
    int viewHeight = 320;
    /**
     * Half the view each: 120 by 160.
     */
    int tileWidth = viewWidth / 2;
    int tileHeight = viewHeight / 2;
}
