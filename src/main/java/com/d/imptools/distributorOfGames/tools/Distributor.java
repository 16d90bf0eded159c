/*
 * Builds Improviser and Game objects from the screen's maps and links each improviser to the games
 * named in their favourite and not-favourite lists. It then runs the random distribution with
 * preferences and writes the result back as two row lists: one row per saved game with its
 * players, and one row per improviser with their games. Both lists and the run time live in static
 * fields, so getDistributedImprovisers and getLastDeltaTime report the most recent distribute
 * call.
 */
package com.d.imptools.distributorOfGames.tools;

import pelteRo.DistributionOfImprovisers;
import pelteRo.Game;
import pelteRo.Improviser;
import pelteRo.Throws.CantDistributeImprovisers;
import pelteRo.Throws.ImproviserCantHaveSammeFavoriveAndNotFavoriteGames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Distributor {
	/**
	 * Milliseconds for the whole last distribute call, including building the result rows.
	 */
	private static long deltaTime = 0;										/** время работы алгоритма распределения **/
	private static ArrayList<HashMap<String, String>> distributedGames = new ArrayList<>();						/** список построчных данных для отображения во ViewList (игра(строка): участники(в одну строку)) **/
	private static ArrayList<HashMap<String, String>> distributedImprovisers = new ArrayList<>();				/** список построчных данных для отображения во ViewList(импровизатор(строка): игры(в одну строку)) **/

	public static ArrayList<HashMap<String, String>> distribute(HashMap<String, HashMap<String, String>> improvisers, ArrayList<HashMap<String, String>> savedGames) throws ImproviserCantHaveSammeFavoriveAndNotFavoriteGames, CantDistributeImprovisers {	/** заполняем сохраняем все в классы, выполняем алгоритм распределения, загоняем результат в массивы для ListView **/
		long startTime = System.currentTimeMillis();
		Improviser[] improvisersArray = new Improviser[improvisers.size()];											/** массив импровизаторов **/
		Game[] gamesArray = new Game[savedGames.size()];														/** массив игр **/
		int i = 0;
		// Improviser order follows the HashMap key order, which is unspecified; the same array
		// order is reused at the end to build the improviser rows.
		for (String name : improvisers.keySet()) {																	/** заполняем массив импровизаторов **/
			improvisersArray[i] = new Improviser(name);
			i++;
		}

		for (int j = 0; j < savedGames.size(); j++) {															/** заполняем массив игр **/
			// Only a single digit from 1 to 9 is parsed as the player count; anything else, such
			// as "12" or "", becomes -1.
			Game game = new Game(savedGames.get(j).get("GAME_NAME"), ((savedGames.get(j).get("PLAYER_COUNT")).matches("[1-9]") ? Integer.parseInt(savedGames.get(j).get("PLAYER_COUNT")) : -1));
			gamesArray[j] = game;
		}

		for (int j = 0; j < improvisersArray.length; j++) {
			// Lists are split on ", " exactly, so "A, B" gives A and B; names are then matched to
			// games by exact equality, and a name with no matching game is ignored.
			ArrayList<String> splitedFavoriteGames = new ArrayList<>(Arrays.asList(improvisers.get(improvisersArray[j].getName()).get("IMPROVISER_FAVORITE_GAMES").split(", ")));			/** временные массивы игр, разбитых по строкам **/
			ArrayList<String> splitedNotFavoriteGames = new ArrayList<>(Arrays.asList(improvisers.get(improvisersArray[j].getName()).get("IMPROVISER_NOT_FAVORITE_GAMES").split(", ")));

			for (Game game : gamesArray) {
				for (String nameFavorite : splitedFavoriteGames) {
					if (nameFavorite.equals(game.getName())) {
						improvisersArray[j].putFavoriteGame(game);
					}
				}

				for (String nameNotFavorite : splitedNotFavoriteGames) {
					if (nameNotFavorite.equals(game.getName())) {
						improvisersArray[j].putNotFavoriteGame(game);
					}
				}
			}
		}
		DistributionOfImprovisers.RandDistributionWithPreferences(gamesArray, improvisersArray);		/** запускаем алгоритм распределения импровизаторов **/

		/** Выводим результаты **/
		distributedGames.clear();
		for (HashMap<String, String> hash : savedGames) {
			// Each saved row is shallow-copied, so adding PLAYERS_NAME below leaves the caller's
			// maps unchanged.
			distributedGames.add((HashMap<String, String>) hash.clone());
		}

		// Row j and gamesArray[j] both come from savedGames.get(j), so index j pairs a row with
		// its game.
		for (int j = 0; j < distributedGames.size(); j++) {

			String playersName = "";
			for (Improviser imp : gamesArray[j].getImprovisersWillPlay()) {

				// Joins names with ", ": players A and B give "A, B", and a game with nobody gets
				// "".
				if ((!playersName.equals(""))) {
					playersName += ", ";
				}

				playersName += imp.getName();
			}
			distributedGames.get(j).put("PLAYERS_NAME", playersName);
		}

		distributedImprovisers.clear();
		for (Improviser imp : improvisersArray) {
			HashMap<String, String> hash = new HashMap<>();
			hash.put("GAME_NAME", imp.getName());
			distributedImprovisers.add(hash);
		}

		for (int j = 0; j < distributedImprovisers.size(); j++) {

			String gamesName = "";
			for (Game g : improvisersArray[j].getGamesWillPlay()) {
				if (!(gamesName.equals(""))) {
					gamesName += ", ";
				}
				gamesName += g.getName();
			}
			distributedImprovisers.get(j).put("PLAYERS_NAME", gamesName);
			// Copies the improviser's IMPROVISER_COUNT_IN_LIST from the input, which
			// getDistributedImprovisers sorts on.
			distributedImprovisers.get(j).put("IMPROVISER_COUNT_IN_LIST", improvisers.get(distributedImprovisers.get(j).get("GAME_NAME")).get("IMPROVISER_COUNT_IN_LIST"));
		}
		deltaTime = System.currentTimeMillis() - startTime;

		return distributedGames;
	}

	/**
	 * Sorts the stored list in place on every call, numerically ascending, so "10" follows "9"; a
	 * non-integer value makes parseInt throw.
	 */
	public static ArrayList<HashMap<String, String>> getDistributedImprovisers() {
		Collections.sort(distributedImprovisers, new Comparator<HashMap<String, String>>() {		//отсортируем по параметру "IMPROVISER_COUNT_IN_LIST"
			@Override
			public int compare(HashMap<String, String> t1, HashMap<String, String> t2) {
				return Integer.compare(Integer.parseInt(t1.get("IMPROVISER_COUNT_IN_LIST")), Integer.parseInt(t2.get("IMPROVISER_COUNT_IN_LIST")));
			}
		});

		return distributedImprovisers;
	}

	public static long getLastDeltaTime() {
		return deltaTime;
	}
}
