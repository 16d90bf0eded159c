package pelteRo;

import pelteRo.Throws.CantRemoveElementGameFromArray;
import pelteRo.Throws.CantRemoveElementImproviserFromArray;

import java.util.Random;

public class Method {
//глобальный метод, проверяющий существование объекта в массиве[](null-элементы пропускаются), если есть - true
    public static <T> boolean isExist(T obj , T [] array){
        boolean found = false;
        for (T i: array) {
            if (!(i== null)) {
                if (obj.equals(i)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
//true, если объект встречается в массиве не менее двух раз
    public static <T> boolean isExistWithoutSelf(T obj , T [] array) {
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            if (obj.equals(array[i])) {
                count += 1;
            }
            if (count >= 2) {
                return true;
            }
        }
        return false;
    }

    //метод удаления объекта из массива игр
    public static Game[] removeElementGameFromArray(Game obj , Game [] arr) throws CantRemoveElementGameFromArray {
        // если массив пустой - исключение
        if (arr.length == 0) {
            throw new CantRemoveElementGameFromArray();
        } else {
            Game [] returnArr = new Game[arr.length-1];    //инициализируем массив с длинной меньше на один
            int index=-1;
            if (Method.isExist(obj,arr)) {                 //проверяем содержит ли
                // The loop keeps the last index that matches, so with duplicates only the last
                // occurrence is removed.
                for (int i = 0; i < arr.length; i++) {     //Ищем индекс
                    if (obj.equals(arr[i])) {
                        index=i;
                    }
                }
            }
            if (index != -1){                    //если нашли нужное, то переприсуждаем
                int j=0;
                for (int i = 0; i < arr.length; i++) {
                    if (!(i==index)){
                        returnArr[j]=arr[i];
                        j++;
                    }
                }
                return returnArr;
            }
           else {                               //если не нашли, То возвр обратно
               // Missing objects return the same array instance, not a copy, so the caller cannot
               // tell by length alone whether anything was removed.
               return arr;
            }
        }
    }

    //метод удаления объекта из массива импровизаторов
    public static Improviser[] removeElementImproviserFromArray(Improviser obj , Improviser [] arr) throws CantRemoveElementImproviserFromArray {
        // если массив пустой - исключение
        if (arr.length == 0) {
            throw new CantRemoveElementImproviserFromArray();
        } else {
            Improviser [] returnArr = new Improviser[arr.length-1];    //инициализируем массив с длинной меньше на один
            int index=-1;

            if (Method.isExist(obj,arr)) {                 //проверяем содержит ли
                for (int i = 0; i < arr.length; i++) {     //Ищем индекс
                    if (obj.equals(arr[i])) {
                        index=i;
                    }
                }
            }
            if (index != -1){                        //если нашли нужное, то переприсуждаем
                int j=0;
                for (int i = 0; i < arr.length; i++) {
                    if (!(i==index)){
                        returnArr[j]=arr[i];
                        j++;
                    }
                }
            return returnArr;
            }
            else {                               //если не нашли, То возвр обратно
                return arr;
            }

        }
    }


//кол-во игроков -1 означает, что играют все импровизаторы
    public static int numberOfSlots(Game [] game , Improviser [] imp) {
        int count = 0;
        for (Game x : game) {
            count += x.getNumberOfPlayers()!= -1? x.getNumberOfPlayers() : imp.length;
        }
        return count;
    }


    /**
     * Games with -1 add nothing here, so 3 and -1 give 3.
     */
    public static int  numberOfFreeSlots(Game [] game){

        int count=0;
        for (Game x : game) {
            count += x.getNumberOfPlayers()!=-1? x.getNumberOfPlayers() : 0;
        }
        return count;
    }

    /**
     * Starts at 0, so an empty array or one holding only -1 games gives 0.
     */
    public static int maxNumberOfSlotsInGames(Game [] games){
        //перебор массива
        int count=0; int i=0;
        while (i< games.length){
            if (games[i].getNumberOfPlayers()>count){
                count=games[i].getNumberOfPlayers();
            }
            i++;
        }
        return count;
    }

    /**
     * Shuffles in place and returns the same array; j is drawn below i, never equal to it, so
     * every element moves from its start position.
     */
    public static<T> T[] makeRandOrder(T[] arr) {
        // Создаем генератор случайных чисел
        Random rnd = new Random();
        // Перебираем элементы массива начиная со второго
        for (int i=1; i<arr.length; i++) {
            // Генерируем случайное число int j, 0 <= j < i
            int j = rnd.nextInt(i);
            // Меняем местами элементы arr[i] и arr[j]
            T temp = arr[i];
            arr[i] = arr[j];
            arr[j] = temp;
        }
        // Возвращаем перемешанный массив
        return arr;
    }
}
