/*
 * Keeps one improviser's name and three game lists (games to play, favorite games and not favorite
 * games), each mirrored by a list on the Game side. Every add grows the array by copying into a
 * new one of length plus one, then calls the matching Game method so the game records this
 * improviser too. That call comes back here, meets the entry just stored and throws, and the
 * caller swallows the throw, which ends the exchange. Removals drop the entry through Method's
 * helpers and then ask the game to drop this improviser. Equality goes by name only.
 */
package pelteRo;

import pelteRo.Throws.CantRemoveElementGameFromArray;
import pelteRo.Throws.CantRemoveElementImproviserFromArray;
import pelteRo.Throws.ImproviserAlredyHaveThisGame;
import pelteRo.Throws.ImproviserCantHaveSammeFavoriveAndNotFavoriteGames;
import pelteRo.Throws.ImproviserNotHaveThisGame;

public class Improviser {
    private int [] gamesWillPlayPriority;
    private int old;
    private boolean tossFlag = true;
    private Game[] gamesWillPlay;                              //игры в которые он будет играть
    private Game [] notFavoriteGames = new Game[0];            //не любимые игры
    private Game [] favoriteGames= new Game[0];                //любимые игры
    private String name;                                       //имя

    public Improviser(String name) {
        this.gamesWillPlay = new Game[0];

        this.name = name;
    }


    public void setTossFlag(boolean bol){
        this.tossFlag=bol;
    }
    public boolean getTossFlag(){
        return tossFlag;
    }

    public String getName() {
        return this.name;
    }


    public Game [] getGamesWillPlay(){
        return this.gamesWillPlay;
    }
    /**
     * Stores the given array as is; the games' own lists of improvisers are not changed, so the
     * two sides can drift apart.
     */
    public void setGamesWillPlay(Game [] games) {
        this.gamesWillPlay = games;
    }

    public Game [] getNotFavoriteGames() {
        return this.notFavoriteGames;
    }

    public Game [] getFavoriteGames() {
        return this.favoriteGames;
    }


    //положить нелюбимую игру(массив растёт на 1,
    //элементы переносятся и в конец добавляется нелюбимая игра)(проверка на двойника в обоих списках)
    public void putNotFavoriteGame(Game game) throws ImproviserCantHaveSammeFavoriveAndNotFavoriteGames {
        // A game may sit in only one of the two lists; finding it in either, matched by
        // Game.equals on name and player count, rejects the add before anything changes.
        if (Method.isExist(game,getNotFavoriteGames()) || Method.isExist(game,getFavoriteGames())){
            throw new ImproviserCantHaveSammeFavoriveAndNotFavoriteGames();
        }
        Game[] newArr = new Game[this.notFavoriteGames.length+1];                       //расти
        int i = 0;
        while (i<this.notFavoriteGames.length){                                         //переносим
            newArr[i]=this.notFavoriteGames[i];
            i++;
        }
        newArr[i]=game;                                                                 //объект на конец
        this.notFavoriteGames=newArr;                                                   //переприсуждение поля
        // Storing the game first matters: Game.putNotFavoriteImproviser calls back into this
        // method, which now finds the game and throws, and Game ignores that throw. A throw
        // reaching here means the game already had this improviser in one of its two lists.
        try{
        game.putNotFavoriteImproviser(this);                                            //перекрёстный вызов
        }catch(ImproviserCantHaveSammeFavoriveAndNotFavoriteGames exc){
            System.out.println("исключение  из-за перекрёстного вызова метода putNotFavoriteGame() :  "+ exc);
        }
    }


    //положить любимую игру(массив растёт на 1,
    //элементы переносятся и в конец добавляется любимая игра)
    public void putFavoriteGame(Game game) throws ImproviserCantHaveSammeFavoriveAndNotFavoriteGames {
        if (Method.isExist(game,getNotFavoriteGames()) || Method.isExist(game,getFavoriteGames())){
            throw new ImproviserCantHaveSammeFavoriveAndNotFavoriteGames();
        }
        Game[] newArr = new Game[this.favoriteGames.length+1];                       //расти
        int i = 0;
        while (i<this.favoriteGames.length){                                         //переносим
            newArr[i]=this.favoriteGames[i];
            i++;
        }
        newArr[i]=game;                                                               //объект на конец
        this.favoriteGames=newArr;                                                    //переприсуждение поля
        // Same exchange as above, but a rejection from the game side is dropped without a message,
        // leaving this list changed even if the game's lists were not.
        try{
        game.putFavoriteImproviser(this);                                            //перекрёстный вызов
        }catch(ImproviserCantHaveSammeFavoriveAndNotFavoriteGames exc){}
    }



    //удалить любимую игру(ставим проверку на кол-во...)
    public void removeFavoriteGame(Game game) throws CantRemoveElementGameFromArray, CantRemoveElementImproviserFromArray {
        // An empty list is skipped because the helper throws on an empty array; the game then
        // drops this improviser from its own list.
        if (this.favoriteGames.length != 0){
            // The helper removes the last matching entry and returns the array unchanged when the
            // game is absent; the game's removal does not call back here.
            this.favoriteGames = Method.removeElementGameFromArray(game,this.favoriteGames);
            game.removeFavoriteImproviser(this);                                          //перекрёстный вызов
        }
    }

    //удалить нелюбимую игру(ставим проверку на кол-во...)
    public void removeNotFavoriteGame(Game game) throws CantRemoveElementGameFromArray, CantRemoveElementImproviserFromArray {
        // Skipped on an empty list because the helper throws on an empty array; the game's own
        // removal makes no call back, so no loop arises.
        if (this.notFavoriteGames.length != 0){
            this.notFavoriteGames = Method.removeElementGameFromArray(game,this.notFavoriteGames);
            game.removeNotFavoriteImproviser(this);                                       //перекрёстный вызов
        }
    }


    //добавляем игру, в которую будет играть импровизатор
    //проверка на существование двойника
    public void putGameWillPlay(Game game) throws ImproviserAlredyHaveThisGame {
        //считаем вхождения с обеих сторон
        int countOnGame=0;
        // Counts how often each side already holds the pair; the add is refused only when both
        // counts are equal and above zero.
        int countOnImproviser=0;
        for (Improviser imp: game.getImprovisersWillPlay()) {
            if (imp.equals(this)) {
                countOnGame += 1;
            }
        }

        Game[] gamesWillPlay = this.getGamesWillPlay();
        for (Game i: gamesWillPlay) {
            if (i.equals(game)){
                countOnImproviser+=1;
            }
        }
        // Trace for a new pair: both counts are 0, so the game is added here (1 entry).
        // Game.putImproviserWillPlay then sees 1 on this side and 0 on its own, adds this
        // improviser and calls back, where both counts are 1 and the throw stops the exchange.
        if (countOnGame > 0){
            if (countOnGame == countOnImproviser){
                throw new ImproviserAlredyHaveThisGame();
            }
        }


        //меняем гэймы
        Game[] newArray = new Game[this.gamesWillPlay.length+1];
        int i = 0;
        while (i<this.gamesWillPlay.length){
            newArray[i]=this.gamesWillPlay[i];
            i+=1;
        }
        newArray[i]=game;
        this.gamesWillPlay=newArray;
        //перекрёстный вызов
        try{
        // Any exception from the game side, including the throw that ends the exchange, is
        // ignored.
        game.putImproviserWillPlay(this);
        }catch(Exception exc){}
    }

    //удаляем игру, в которую будет играть импровизатор
    public void removeGameWillPlay(Game game)throws ImproviserNotHaveThisGame,CantRemoveElementGameFromArray{
        // The loop walks the array taken at its start, so reassigning gamesWillPlay inside does
        // not disturb it.
        for (Game g: this.getGamesWillPlay()
             ) {
            if (game.equals(g)){
                // Only the last matching copy is removed. The game then removes this improviser
                // and calls back here; with a single copy the game is no longer found, and Game
                // catches the resulting throw.
                this.gamesWillPlay = Method.removeElementGameFromArray(game,this.gamesWillPlay);
                try{
                game.removeImproviserWillPlay(this);
                }catch(CantRemoveElementImproviserFromArray exc){
                    System.out.println("Исключение. из-за перекрёстного вызова метод removeGameWillPlay()" +
                            " не смог удалить импровизатора у переданного обьекта: (перекрёстный вызов метода)  "+exc);
                    exc.printStackTrace();
                    // After a failed removal on the game side, the loop goes on over the remaining
                    // entries.
                    continue;        //при ошибке продолжаем перебор
                }
                catch (ImproviserNotHaveThisGame notHaveGame){}
                return;
            }
        }
        // Reached when no entry equals the game, or after a failed game-side removal with no later
        // match.
        throw new ImproviserNotHaveThisGame();
    }

    @Override                                          //сравнение по имени
    public boolean equals(Object obj){
        if (this == obj) return true;
        // Only the name is compared, so two improvisers with the same name count as one in every
        // duplicate check and removal.
        if (obj instanceof Improviser) {
            Improviser imp = (Improviser) obj;
            return this.getName().equals(imp.getName());}
        else {
            return false;
        }

    }
    @Override                                          //переопределен вывод
    public String toString() {
        return this.name;
    }
}
