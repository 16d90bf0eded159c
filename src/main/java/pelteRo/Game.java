package pelteRo;

import pelteRo.Throws.CantRemoveElementGameFromArray;
import pelteRo.Throws.CantRemoveElementImproviserFromArray;
import pelteRo.Throws.GameAlreadyHaveThisImproviser;
import pelteRo.Throws.ImproviserCantHaveSammeFavoriveAndNotFavoriteGames;
import pelteRo.Throws.ImproviserNotHaveThisGame;

/**
 * A game keeps three improviser lists by plain arrays that grow or shrink by one copy per change;
 * each list mirrors a game list on the Improviser side, and the put and remove methods call across
 * to keep both sides matched.
 */
public class Game {
    private Improviser [] improviserWillPlay = new Improviser[0];                                  //сыграют в игре(массив)
    private Improviser [] favoriteImprovisers = new Improviser[0];                                 //любимые импровизаторы с this игрой(массив)
    private Improviser [] notFavoriteImprovisers = new Improviser[0];                              //нелюбимые импровизаторы с this игрой(массив)
    private String name;                                       //имя
    private int numberOfplayers;                               //кол во игроков

    /**
     * A players count of -1 means every improviser plays this game, as the slot counting in Method
     * reads it.
     */
    public Game(String name , int numberOfPlayers){
        this.name = name;
        this.numberOfplayers = numberOfPlayers;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfPlayers() {
        return numberOfplayers;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfplayers = numberOfPlayers;
    }

//массив импровизаторов будущих игроков
    public Improviser[] getImprovisersWillPlay() {
        return improviserWillPlay;
    }
//массив не любимиков
    public Improviser[] getNotFavoriteImprovisers() {
        return notFavoriteImprovisers;
    }
//массив любимиков
    public Improviser[] getFavoriteImprovisers() {
        return favoriteImprovisers;
    }

//положить любимика(проверка, что его нет ни среди любимиков, ни среди нелюбимиков)
    public void putFavoriteImproviser(Improviser imp)  throws ImproviserCantHaveSammeFavoriveAndNotFavoriteGames{
        if (Method.isExist(imp, getNotFavoriteImprovisers()) || Method.isExist(imp, getFavoriteImprovisers())){
            throw new ImproviserCantHaveSammeFavoriveAndNotFavoriteGames();
        }
        Improviser[] newArray = new Improviser[this.favoriteImprovisers.length +1];//создаем новый массив заданного размерра
        int i=0;
        while(i < this.favoriteImprovisers.length) {                                                               //перекидываем данные в новый массив
            newArray[i] = this.favoriteImprovisers[i];
            i++;
        }
        newArray[i] = imp;         //в массив новый объект
        // The field is set before the cross call, so when the improviser calls back here the check
        // finds the entry and throws, which ends the mutual recursion.
        this.favoriteImprovisers = newArray;                                                                          //теперь наш ссылаемый массив == массиву с еще одним объектом
        try{
        // The exception from the improviser side is swallowed because it also comes from the
        // callback that finds this game already recorded there.
        imp.putFavoriteGame(this);                                                                       //перекрёстный вызов
        }catch(ImproviserCantHaveSammeFavoriveAndNotFavoriteGames exc){}                                                  //игнорируем: игра уже может быть у импровизатора
    }

    public void putNotFavoriteImproviser(Improviser imp)  throws ImproviserCantHaveSammeFavoriveAndNotFavoriteGames{
        if (Method.isExist(imp, getNotFavoriteImprovisers()) || Method.isExist(imp, getFavoriteImprovisers())){
            throw new ImproviserCantHaveSammeFavoriveAndNotFavoriteGames();
        }
        Improviser[] newArray = new Improviser[this.notFavoriteImprovisers.length +1];//создаем новый массив заданного размерра
        int i=0;
        while(i < this.notFavoriteImprovisers.length) {                                                               //перекидываем данные в новый массив
            newArray[i] = this.notFavoriteImprovisers[i];
            i++;
        }
        newArray[i] = imp;         //в массив новый объект
        // Same ordering as for favorites: storing first makes the reverse call stop at its
        // duplicate check.
        this.notFavoriteImprovisers = newArray;                                                                       //теперь наш ссылаемый массив == массиву с еще одним объектом
        try{
            imp.putNotFavoriteGame(this);         //перекрёстный вызов
        }catch(ImproviserCantHaveSammeFavoriveAndNotFavoriteGames exc){}

    }

//удаляем любимика; вызывается из Improviser.removeFavoriteGame, поэтому без перекрёстного вызова
    public void removeFavoriteImproviser(Improviser imp) throws CantRemoveElementImproviserFromArray {
        if (this.favoriteImprovisers.length != 0){
            this.favoriteImprovisers = Method.removeElementImproviserFromArray(imp, this.favoriteImprovisers);
        }
    }

//удаляем нелюбимика; вызывается из Improviser.removeNotFavoriteGame
    public void removeNotFavoriteImproviser(Improviser imp) throws CantRemoveElementImproviserFromArray {
        if (this.notFavoriteImprovisers.length != 0){
            this.notFavoriteImprovisers = Method.removeElementImproviserFromArray(imp, this.notFavoriteImprovisers);
        }
    }

//добавляем импровизатора , который будет играть в эту игру,
//проверяем, нет ли уже такой пары
    public void putImproviserWillPlay(Improviser imp) throws GameAlreadyHaveThisImproviser {

        //считаем вхождения с обеих сторон
        int countOnImproviser=0;
        // Counts how often each side holds the pair; an equal nonzero count means both sides
        // already agree, so the add is refused. A one-sided entry, for example 1 on the improviser
        // side and 0 here, is allowed so the cross call can complete the pair.
        int countOnGame=0;
        for (Game i : imp.getGamesWillPlay()) {
            if (i.equals(this)) {
                countOnImproviser += 1;
            }
        }

        Improviser[] improvisersWillPlay = this.getImprovisersWillPlay();
        for (Improviser i: improvisersWillPlay) {
            if (i.equals(imp)){
                countOnGame+=1;
            }
        }
        // When the improviser side holds no entry, the pair is added even if this game already
        // lists the improviser, so duplicates can build up here.
        if (countOnImproviser > 0){
            if (countOnImproviser == countOnGame){
                throw new GameAlreadyHaveThisImproviser();
            }
        }

        //меняем массив
        Improviser [] newArray = new Improviser[this.improviserWillPlay.length +1];//создаем новый массив заданного размерра
        int i=0;
        while(i < this.improviserWillPlay.length) {
            newArray[i] = this.improviserWillPlay[i];
            i++;
        }
        newArray[i] = imp;
        // Stored before the cross call so that the improviser's own count sees this side as
        // already linked.
        this.improviserWillPlay = newArray;
        try {
            // Any failure of the reverse add is ignored, including the duplicate refusal that ends
            // the recursion.
            imp.putGameWillPlay(this);        //перекрёстный вызов
        }
        catch (Exception exception) {}
        }

    //удаляем импровизатора, который будет играть в данную игру,
    public void removeImproviserWillPlay(Improviser imp)
            throws CantRemoveElementImproviserFromArray, ImproviserNotHaveThisGame {
        for (Improviser i: this.getImprovisersWillPlay()
            ) {
            // Only the first matching entry is removed, since the helper drops one occurrence per
            // call.
            if (i.equals(imp)){
                this.improviserWillPlay = Method.removeElementImproviserFromArray(imp, this.improviserWillPlay);
                try {
                    // The reverse removal calls back here; by then this entry is gone, so the
                    // callback throws the not-have exception, which is ignored.
                    imp.removeGameWillPlay(this);
                }
                catch (ImproviserNotHaveThisGame notHaveGame){}
                catch (CantRemoveElementGameFromArray exc){
                    System.out.println("Исключение, из-за перекрёстного вызова метод removeImproviserWillPlay() не смог удалить игру у переданного обьекта :" + exc);
                    exc.printStackTrace();
                    // Keeps scanning the old array snapshot, so a later equal entry can be removed
                    // as well when the reverse removal fails.
                    continue;        //при ошибке продолжаем перебор
                }
                return;
            }
        }
        // Reached when no entry matched, or when every match failed on the improviser side.
        throw new ImproviserNotHaveThisGame();
    }

//сеттер для массива импровизаторов будущих игроков
    public void setImproviserWillPlay(Improviser [] improvisers){
        // Replaces the array without touching the improvisers' lists.
        this.improviserWillPlay= improvisers;
    }

//вывод имени при печати массивов
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Game) {
            Game game = (Game) obj;
            // Games are equal by name and players count, so two distinct objects with the same
            // pair count as one game in every lookup.
            return this.getName().equals(game.getName()) &&  this.getNumberOfPlayers() == game.getNumberOfPlayers();}
        else {
            return false;
        }
    }
}
