/*
 * Tests for casting improvisers into games. RandDistributionWithPreferences fills each game with
 * distinct players, and a player count of -1 means every improviser plays. It honours favourite
 * games, moves a player out of a disliked game when a swap allows, and keeps each improviser's
 * number of games even. A game needing more players than exist raises CantDistributeImprovisers
 * and leaves nobody cast. Likes, dislikes and casting are kept on both the improviser's side and
 * the game's side, and the two swap helpers are checked on hand-built casts.
 */
package pelteRo;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import pelteRo.Throws.CantDistributeImprovisers;
import pelteRo.Throws.ImproviserCantHaveSammeFavoriveAndNotFavoriteGames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The casting rules; the distribution is random, so each rule is checked over many runs. */
public class DistributionOfImprovisersTest {
    /**
     * Each randomized test repeats the distribution 300 times, within a 20-second timeout.
     */
    private static final int RUNS = 300;

    private static Improviser[] imps(String... names) {
        Improviser[] imps = new Improviser[names.length];
        for (int i = 0; i < names.length; i++) imps[i] = new Improviser(names[i]);
        return imps;
    }

    @Test(timeout = 20000)
    public void favouriteGamesAreHonoured() throws Exception {
        for (int run = 0; run < RUNS; run++) {
            // Fresh games and improvisers each run, so no casting carries over between runs. Three
            // games of 2 make 6 places, or 2 for each of 3 players.
            Game a = new Game("A", 2), b = new Game("B", 2), c = new Game("C", 2);
            Improviser x = new Improviser("X"), y = new Improviser("Y");
            Improviser[] imps = {x, y, new Improviser("Z")};
            x.putFavoriteGame(a);
            y.putFavoriteGame(b);
            DistributionOfImprovisers.RandDistributionWithPreferences(new Game[]{a, b, c}, imps);
            assertTrue(Method.isExist(x, a.getImprovisersWillPlay()));
            assertTrue(Method.isExist(y, b.getImprovisersWillPlay()));
            for (Improviser imp : imps) assertEquals(2, imp.getGamesWillPlay().length);
        }
    }

    @Test(timeout = 20000)
    public void aDislikedGameIsSwappedAwayWhereASwapExists() throws Exception {
        for (int run = 0; run < RUNS; run++) {
            // Places 1 + 1 + 2 = 4 for 3 players. X dislikes A and Y dislikes C, and both must end
            // up outside those games.
            Game a = new Game("A", 1), b = new Game("B", 1), c = new Game("C", 2);
            Improviser x = new Improviser("X"), y = new Improviser("Y");
            x.putNotFavoriteGame(a);
            y.putNotFavoriteGame(c);
            DistributionOfImprovisers.RandDistributionWithPreferences(new Game[]{a, b, c}, new Improviser[]{x, y, new Improviser("Z")});
            assertFalse(Method.isExist(x, a.getImprovisersWillPlay()));
            assertFalse(Method.isExist(y, c.getImprovisersWillPlay()));
            // Moving players out must not change how many each game holds.
            assertEquals(1, a.getImprovisersWillPlay().length);
            assertEquals(2, c.getImprovisersWillPlay().length);
        }
    }

    @Test(timeout = 20000)
    public void everyGameIsFilledOnceAPlayerAndTheCountsStayBalanced() throws Exception {
        for (int run = 0; run < RUNS; run++) {
            Game[] games = {new Game("A", 3), new Game("B", 2), new Game("C", 4), new Game("D", 1), new Game("All", -1)};
            Improviser[] imps = imps("V", "W", "X", "Y", "Z");
            DistributionOfImprovisers.RandDistributionWithPreferences(games, imps);
            for (Game game : games) {
                // A count of -1 is read as every improviser, so "All" takes 5 of the places.
                int players = game.getNumberOfPlayers() == -1 ? imps.length : game.getNumberOfPlayers();
                assertEquals(players, game.getImprovisersWillPlay().length);
                // The set's size equals the count only when no player is cast twice in a game.
                assertEquals(players, new HashSet<>(Arrays.asList(game.getImprovisersWillPlay())).size());
            }
            int min = Integer.MAX_VALUE, max = 0;
            for (Improviser imp : imps) {
                min = Math.min(min, imp.getGamesWillPlay().length);
                max = Math.max(max, imp.getGamesWillPlay().length);
            }
            // 15 places for 5 players: 3 each.
            assertEquals(3, min);
            assertEquals(3, max);
        }
    }

    @Test
    public void aGameNeedingMorePlayersThanThereAreImprovisersCannotBeDistributed() {
        Improviser[] imps = imps("X", "Y", "Z");
        try {
            // B needs 4 players but only 3 exist.
            DistributionOfImprovisers.RandDistributionWithPreferences(new Game[]{new Game("A", 1), new Game("B", 4)}, imps);
            fail();
        } catch (CantDistributeImprovisers expected) {
        }
        // The failure leaves no improviser with any game.
        for (Improviser imp : imps) assertEquals(0, imp.getGamesWillPlay().length);
    }

    @Test
    public void aGameCannotBeBothLikedAndDisliked() throws Exception {
        Improviser imp = new Improviser("X");
        Game game = new Game("A", 2);
        imp.putFavoriteGame(game);
        try {
            // Disliking a game already liked throws.
            imp.putNotFavoriteGame(game);
            fail();
        } catch (ImproviserCantHaveSammeFavoriveAndNotFavoriteGames expected) {
        }
        // The like stays, and the rejected dislike is recorded nowhere.
        assertArrayEquals(new Improviser[]{imp}, game.getFavoriteImprovisers());
        assertEquals(0, game.getNotFavoriteImprovisers().length);
    }

    @Test
    public void aSwapThatWouldPutAPlayerTwiceIntoAGameIsRefused() throws Exception {
        Game a = new Game("A", 2), b = new Game("B", 2);
        Improviser x = new Improviser("X"), y = new Improviser("Y");
        x.putGameWillPlay(a);
        y.putGameWillPlay(a);
        y.putGameWillPlay(b);
        // X would give A to Y, who already plays A, so the swap is refused.
        assertFalse(DistributionOfImprovisers.trySwitchTwoImprovisers(a, x, b, y));
        assertArrayEquals(new Game[]{a}, x.getGamesWillPlay());
        // The refused swap leaves both sides as they were.
        assertArrayEquals(new Improviser[]{x, y}, a.getImprovisersWillPlay());
    }

    @Test
    public void twoPlayersSwapARandomGameOnlyWhenEachHasOneTheOtherLacks() throws Exception {
        Game a = new Game("A", 2), b = new Game("B", 1), c = new Game("C", 1);
        Improviser x = new Improviser("X"), y = new Improviser("Y");
        x.putGameWillPlay(a);
        x.putGameWillPlay(b);
        y.putGameWillPlay(a);
        // Y has no game that X lacks, so nothing is swapped.
        DistributionOfImprovisers.switchTwoRandomGames(x, y);
        assertArrayEquals(new Game[]{a, b}, x.getGamesWillPlay());
        assertArrayEquals(new Game[]{a}, y.getGamesWillPlay());

        y.putGameWillPlay(c);
        // Now X alone has B and Y alone has C, so B and C are the only swap possible.
        DistributionOfImprovisers.switchTwoRandomGames(x, y);
        // Each game taken in a swap takes the array slot of the game given up: X's [A, B] becomes
        // [A, C].
        assertArrayEquals(new Game[]{a, c}, x.getGamesWillPlay());
        assertArrayEquals(new Game[]{a, b}, y.getGamesWillPlay());
        // The game's own list follows the swap: B now holds only Y.
        assertArrayEquals(new Improviser[]{y}, b.getImprovisersWillPlay());
    }

    @Test
    public void aRemovedLikeOrDislikeIsGoneOnTheGamesSideToo() throws Exception {
        Game a = new Game("A", 2), b = new Game("B", 2);
        Improviser x = new Improviser("X");
        x.putFavoriteGame(a);
        x.putNotFavoriteGame(b);
        x.removeFavoriteGame(a);
        x.removeNotFavoriteGame(b);
        assertEquals(0, a.getFavoriteImprovisers().length);
        assertEquals(0, b.getNotFavoriteImprovisers().length);
        // Once the like is removed, the same game can be disliked without throwing.
        x.putNotFavoriteGame(a);
        assertArrayEquals(new Improviser[]{x}, a.getNotFavoriteImprovisers());
    }
}
