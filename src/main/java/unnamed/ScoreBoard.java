/*
 * Recomputes the sum on every call, so it keeps no state of its own.
 */
package unnamed;

/** The score on screen: the total of the levels left plus the current level's score. */
final class ScoreBoard {

    int getScore() {
        return GameScreen.totalScore + Ball.getInstance().getLevelScore();
    }
}
