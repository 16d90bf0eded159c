/*
 * Checked exception with no fields; callers must catch or declare it.
 */
package pelteRo.Throws;

public class ImproviserCantHaveSammeFavoriveAndNotFavoriteGames extends Exception{
    /**
     * Fixed Russian text replaces the default toString, while getMessage still returns null.
     */
    @Override
    public String toString() {
        return "Исключение ImproviserCantHaveSammeFavoriveAndNotFavoriteGames." +
                " Импровизатор не может одновнеменно иметь одну и ту же игру в качестве favoriteGame и notFavoriteGame";
    }
}
