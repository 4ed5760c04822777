package unnamed;

/** Flags the game tick reads. */
final class Settings {

    /** The level's sprites are placed: the tick may animate them. */
    static boolean spritesReady;
    /** Effects are out and move. */
    static boolean effectsEnabled;
}
