package pelteRo;

import pelteRo.Throws.CantDistributeImprovisers;
import pelteRo.Throws.CantGiveOneRandomGame;
import pelteRo.Throws.CantRemoveElementGameFromArray;
import pelteRo.Throws.ImproviserAlredyHaveThisGame;
import pelteRo.Throws.ImproviserNotHaveThisGame;

import java.util.Random;

/**
 * класс, содержающий методы для рандомного распределения импровизаторов по
 * играм учитывая все пожелания
 */
public class DistributionOfImprovisers {

	/**
	 * метод рандомно распределит импровизаторов по играм с учётом их
	 * предпочтений
	 * 
	 * @param games
	 *            массив игр, среди которых надо распределить импровизаторов
	 * @param imps
	 *            массив импровизаторов, которых надо распределить
	 * 
	 * @throws CantDistributeImprovisers
	 *             невозможно распределить импровизаторов по данным параметрам.
	 */
	public static void RandDistributionWithPreferences(Game[] games,
			Improviser[] imps) throws CantDistributeImprovisers {

		/*
		 * сначала распределим импровизаторов рандомно, без учёта предпочтений
		 */
		RandDistribution(games, imps);

		/*
		 * сегмент 2-й (распределим импровизаторов с учётом их любимых игр
		 * рандомно)
		 */
		Improviser[] improvisers = distributionOfImprovisersByPriority(games,
				imps);

		for (Improviser imp : improvisers) {
			if (imp.getFavoriteGames().length != 0) {

				/*
				 * попробуем обменяться с импровизатором, который играет в
				 * любимой игре текущего и не является её фаворитом
				 */
				for (Game g : imp.getFavoriteGames()) {

					/*
					 * посчитаем игры, в которых сейчас играет текущий
					 * импровизатор, но они не входят в его любимые игры
					 */
					int counterOfGamesToSwitch = 0;
					// Games that imp plays but does not favour, other than g itself, are what imp
					// could give up in exchange for g. The array is counted first and filled in a
					// second pass, so both passes must use the same condition.
					for (Game game : games) {
						if (!Method.isExist(game, imp.getFavoriteGames())
								&& !game.equals(g)
								&& Method.isExist(game, imp.getGamesWillPlay())) {
							counterOfGamesToSwitch++;
						}
					}

					/* массив игр, которые можно поменять */
					Game[] gamesToSwitch = new Game[counterOfGamesToSwitch];

					counterOfGamesToSwitch = 0;
					for (Game game : games) {
						if (!Method.isExist(game, imp.getFavoriteGames())
								&& !game.equals(g)
								&& Method.isExist(game, imp.getGamesWillPlay())) {
							gamesToSwitch[counterOfGamesToSwitch++] = game;
						}
					}

					/*
					 * теперь бежим циклом по импровизаторам, которые играют в g
					 * и не являються её фаворитами
					 */
					int counterOfImprovisersToSwitch = 0;
					// Only non-favourites of g may be moved out of it, so a game's favourites keep
					// their places.
					for (Improviser improviserInGame : g
							.getImprovisersWillPlay()) {
						if (!Method.isExist(improviserInGame,
								g.getFavoriteImprovisers())) {
							counterOfImprovisersToSwitch++;
						}
					}

					/* создадим массив таких импровизаторов */
					Improviser[] improvisersToSwap = new Improviser[counterOfImprovisersToSwitch];

					counterOfImprovisersToSwitch = 0;
					for (Improviser improviserInGame : g
							.getImprovisersWillPlay()) {
						if (!Method.isExist(improviserInGame,
								g.getFavoriteImprovisers())) {
							improvisersToSwap[counterOfImprovisersToSwitch++] = improviserInGame;
						}
					}

					/* по-умолчанию обмена нет */
					boolean canSwap = false;

					/*
					 * проверяем чтоб текущий импровизатор ещё не играл в игре,
					 * в которую мы пробуем его поменять
					 */
					if (!Method.isExist(imp, g.getImprovisersWillPlay())) {
						// The flag is set if any pair is valid at all, so retrying random pairs
						// below has at least one way to succeed.
						for (Improviser improviserToSwap : improvisersToSwap) {
							for (Game game : gamesToSwitch) {
								if (!Method.isExist(improviserToSwap,
										game.getImprovisersWillPlay())
										&& !imp.equals(improviserToSwap)) {
									/* значит можно делать свап */
									canSwap = true;
								}
							}
						}
					}

					if (improvisersToSwap.length != 0
							&& gamesToSwitch.length != 0) {
						// A swap is tried only if some candidate is missing from some target game.
						// The loop then keeps drawing random pairs until trySwitchTwoImprovisers
						// succeeds. It can spin forever if the one feasible pair sits among many
						// draws that always fail.
						while (canSwap
								&& !trySwitchTwoImprovisers(
										g,
										improvisersToSwap[(int) (Math.random() * improvisersToSwap.length)],
										gamesToSwitch[(int) (Math.random() * gamesToSwitch.length)],
										imp))
							;

					}
				}
			}
		}

		/*
		 * импровизаторов, которые попали в нелюбимые игры, попробуем обменять
		 * с кем-нибудь из других игр
		 */
		for (Improviser imp : improvisers) {
			// Improvisers sitting in a disliked game try to swap into some other game. Candidates
			// must not dislike g, must not already play g, and must be in a game imp is not
			// already in.
			if (imp.getNotFavoriteGames().length != 0) {
				for (Game g : imp.getNotFavoriteGames()) {
					/*
					 * проверяем чтоб импровизатор играл в этой игре пробуем
					 * сделать обмен
					 */
					if (Method.isExist(imp, g.getImprovisersWillPlay())) {
						/*
						 * пройдём циклом по играм, в поисках импровизаторов,
						 * с которыми текущего можно обменять
						 */
						int counter = 0;
						for (Game game : games) {
							for (Improviser improviser : game
									.getImprovisersWillPlay()) {
								if ((!Method.isExist(improviser,
										game.getFavoriteImprovisers())) // не фаворит своей игры
										&& !improviser.equals(imp) // !сам себя
										&& !game.equals(g) // не текущая игра
										&& !Method.isExist(g,
												improviser
														.getNotFavoriteGames()) // текущая игра ему не нелюбима
										&& !Method.isExist(imp,
												game.getImprovisersWillPlay()) // текущего импровизатора нет в обмениваемой игре
										&& !Method.isExist(imp,
												game.getNotFavoriteImprovisers()) // текущий не в нелюбимых импровизаторах обмениваемой игры
										&& !Method.isExist(improviser,
												g.getImprovisersWillPlay())) { // импровизатор не играет в текущей игре
									counter++;
								}
							}
						}

						Improviser[] impsWhoCanBeSwitched = new Improviser[counter];
						Game[] gamesWhichCanBeSwitched = new Game[counter];

						counter = 0;
						for (Game game : games) {
							for (Improviser improviser : game
									.getImprovisersWillPlay()) {
								if (!Method.isExist(improviser,
										game.getFavoriteImprovisers()) // не фаворит своей игры
										&& !improviser.equals(imp) // !сам себя
										&& !game.equals(g) // не текущая игра
										&& !Method.isExist(g,
												improviser
														.getNotFavoriteGames()) // текущая игра ему не нелюбима
										&& !Method.isExist(imp,
												game.getImprovisersWillPlay()) // текущего импровизатора нет в обмениваемой игре
										&& !Method.isExist(imp,
												game.getNotFavoriteImprovisers()) // текущий не в нелюбимых импровизаторах обмениваемой игры
										&& !Method.isExist(improviser,
												g.getImprovisersWillPlay())) { // импровизатор не играет в текущей игре
									impsWhoCanBeSwitched[counter] = improviser;
									gamesWhichCanBeSwitched[counter++] = game;
								}
							}
						}

						// Retries draw random candidate indices until a swap succeeds. Each
						// candidate was chosen so that imp sits in g, the candidate sits in its
						// own game, and neither is in the other's game, so the first draw should
						// already pass trySwitchTwoImprovisers.
						if (gamesWhichCanBeSwitched.length > 0) {
							int randInt;
							do {
								randInt = new Random()
										.nextInt(gamesWhichCanBeSwitched.length);
							} while (!trySwitchTwoImprovisers(g, imp,
									gamesWhichCanBeSwitched[randInt],
									impsWhoCanBeSwitched[randInt]));

						} else {
							/*
							 * на этот раз разрешим обмен и с фаворитом игры,
							 * если текущий импровизатор тоже её фаворит
							 */
							int counter2 = 0;
							for (Game game : games) {
								for (Improviser improviser : game
										.getImprovisersWillPlay()) {
									if ((!Method.isExist(improviser,
											game.getFavoriteImprovisers())
											|| Method.isExist(imp,
													game.getFavoriteImprovisers())) // обмениваемый не фаворит игры, либо текущий тоже её фаворит
											&& !improviser.equals(imp) // !сам себя
											&& !game.equals(g) // не текущая игра
											&& !Method.isExist(g,
													improviser
															.getNotFavoriteGames()) // текущая игра ему не нелюбима
											&& !Method.isExist(imp,
													game.getImprovisersWillPlay()) // текущего импровизатора нет в обмениваемой игре
											&& !Method.isExist(imp,
													game.getNotFavoriteImprovisers()) // текущий не в нелюбимых импровизаторах обмениваемой игры
											&& !Method.isExist(improviser,
													g.getImprovisersWillPlay())) { // импровизатор не играет в текущей игре
										counter2++;
									}
								}
							}

							impsWhoCanBeSwitched = new Improviser[counter2];
							gamesWhichCanBeSwitched = new Game[counter2];

							counter2 = 0;
							for (Game game : games) {
								for (Improviser improviser : game
										.getImprovisersWillPlay()) {
									// The filter here is the negation of the counting condition
									// above, so both passes pick out the same set and the arrays
									// are filled exactly.
									if ((Method.isExist(improviser,
											game.getFavoriteImprovisers()) && !Method
											.isExist(imp, game
													.getFavoriteImprovisers())) // обмениваемый фаворит игры, а текущий нет
											|| improviser.equals(imp) // сам себя
											|| game.equals(g) // текущая игра
											|| Method.isExist(g,
													improviser
															.getNotFavoriteGames()) // текущая игра ему нелюбима
											|| Method.isExist(imp,
													game.getImprovisersWillPlay()) // текущий уже в обмениваемой игре
											|| Method.isExist(imp,
													game.getNotFavoriteImprovisers()) // текущий в нелюбимых импровизаторах обмениваемой игры
											|| Method.isExist(improviser,
													g.getImprovisersWillPlay())) { // импровизатор уже играет в текущей игре
										// если нельзя обменять переходим на
										// следующего
										continue;
									}
									impsWhoCanBeSwitched[counter2] = improviser;
									gamesWhichCanBeSwitched[counter2++] = game;
								}
							}

							if (gamesWhichCanBeSwitched.length > 0) {
								int randInt;
								do {
									randInt = new Random()
											.nextInt(gamesWhichCanBeSwitched.length);
								} while (!trySwitchTwoImprovisers(g, imp,
										gamesWhichCanBeSwitched[randInt],
										impsWhoCanBeSwitched[randInt]));
							} else {
								/*
								 * последняя попытка: фаворитов игр больше не
								 * учитываем, остаются только обязательные
								 * условия обмена
								 */

								int counter3 = 0;
								for (Game game : games) {
									for (Improviser improviser : game
											.getImprovisersWillPlay()) {
										if (!Method.isExist(g, improviser
												.getNotFavoriteGames()) // текущая игра ему не нелюбима
										&& !improviser.equals(imp) // !сам себя
										&& !game.equals(g) // не текущая игра
										&& !Method.isExist(improviser,
												g.getImprovisersWillPlay()) // импровизатор не играет в текущей игре
										&& !Method.isExist(imp,
												game.getImprovisersWillPlay())) { // в игре, где находиться обмениваемый импровизатор, не играет уже текущий, иначе их нельзя будет обменять
											counter3++;
										}
									}
								}

								impsWhoCanBeSwitched = new Improviser[counter3];
								gamesWhichCanBeSwitched = new Game[counter3];

								counter3 = 0;
								for (Game game : games) {
									for (Improviser improviser : game
											.getImprovisersWillPlay()) {
										if (!Method.isExist(g, improviser
												.getNotFavoriteGames()) // текущая игра ему не нелюбима
										&& !improviser.equals(imp) // !сам себя
										&& !game.equals(g) // не текущая игра
										&& !Method.isExist(improviser,
												g.getImprovisersWillPlay()) // импровизатор не играет в текущей игре
										&& !Method.isExist(imp,
												game.getImprovisersWillPlay())) { // в игре, где находиться обмениваемый импровизатор, не играет уже текущий, иначе их нельзя будет обменять
											impsWhoCanBeSwitched[counter3] = improviser;
											gamesWhichCanBeSwitched[counter3++] = game;
										}
									}
								}

								if (gamesWhichCanBeSwitched.length > 0) {
									int randInt;
									do {
										randInt = new Random()
												.nextInt(gamesWhichCanBeSwitched.length);
									} while (!trySwitchTwoImprovisers(g, imp,
											gamesWhichCanBeSwitched[randInt],
											impsWhoCanBeSwitched[randInt]));
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * метод, який спробує поміняти місцями імпровізаторів, які знаходяться в
	 * різних іграх (при умові що жоден з них ще не грає в грі іншого).
	 * 
	 * @param game1
	 *            перша гра, в якій знаходиться один з імпровізаторів.
	 * @param imp1
	 *            імпровізатор з першої гри, який перейде в другу гру.
	 * @param game2
	 *            друга гра, в якій знаходиться інший імпровізатор.
	 * @param imp2
	 *            імпровізатор з другої гри, який перейде в першу гру.
	 * @return <b>true</b> при успішній операції, в іншому випадку -
	 *         <b>false</b>.
	 */
	static boolean trySwitchTwoImprovisers(Game game1, Improviser imp1,
			Game game2, Improviser imp2) {
		boolean switched = false;
		// All six conditions are needed so that neither player ends up twice in one game, and so
		// that each removal finds its player.
		if (imp1 != null && imp2 != null && game1 != null && game2 != null
				&& !imp1.equals(imp2) && !game1.equals(game2)
				&& !Method.isExist(imp1, game2.getImprovisersWillPlay())
				&& !Method.isExist(imp2, game1.getImprovisersWillPlay())
				&& Method.isExist(imp1, game1.getImprovisersWillPlay())
				&& Method.isExist(imp2, game2.getImprovisersWillPlay())) {
			// The two removals happen before the two additions. If an exception occurs partway
			// through, the stack trace is printed, false is returned, and the state may be partly
			// changed.
			try {
				game1.removeImproviserWillPlay(imp1);
				game2.removeImproviserWillPlay(imp2);

				game1.putImproviserWillPlay(imp2);
				game2.putImproviserWillPlay(imp1);

				switched = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return switched;
	}

	/**
	 * выстроит импровизаторов в одну линию: сначала по возрастанию количества
	 * любимых игр (или по убыванию количества нелюбимых), затем остальных
	 * 
	 * @param games
	 *            массив игр
	 * @param imps
	 *            массив импровизаторов
	 * @return массив импровизаторов в порядке приоритета
	 */
	static Improviser[] distributionOfImprovisersByPriority(Game[] games,
			Improviser[] imps) {

		/* линия импровизаторов в порядке приоритета */
		Improviser[] impWithFavorite = new Improviser[imps.length];

		Improviser[] shuffledImps; // тут распределим рандомно импровизаторов
		shuffledImps = Method.makeRandOrder(imps);

		/*
		 * сначала запишем импровизаторов, у которых любимых игр ровно
		 * counterOfFavorites, или нелюбимых ровно games.length -
		 * counterOfFavorites
		 */
		int counterOfFavoriteImps = 0; // сколько импровизаторов уже в линии
		// Improvisers with few favourites (or many disliked games) are placed first, so they pick
		// swaps before others fill those games. Example: with 4 games, pass 1 takes those with 1
		// favourite or 3 disliked games, then 2 and 2, then 3 and 1. Anyone with 0 favourites, or
		// with as many as there are games, is left for the second loop.
		for (int counterOfFavorites = 1; counterOfFavorites < games.length; counterOfFavorites++) {
			for (int counterOfImps = 0; counterOfImps < shuffledImps.length; counterOfImps++) {
				if ((shuffledImps[counterOfImps].getFavoriteGames().length == counterOfFavorites
						|| shuffledImps[counterOfImps].getNotFavoriteGames().length == (games.length - counterOfFavorites))
						&& !Method.isExist(shuffledImps[counterOfImps],
								impWithFavorite)) {
					impWithFavorite[counterOfFavoriteImps++] = shuffledImps[counterOfImps];
				}
			}
		}

		/* теперь допишем оставшихся импровизаторов */
		for (int counterOfImps = 0; counterOfImps < shuffledImps.length; counterOfImps++) {
			// Any slot still null after the first pass is filled with the next improviser not yet
			// in the line. impWithFavorite is as long as imps, so counterOfFavoriteImps never runs
			// past its end as long as imps holds no duplicates.
			for (int counterOfImps2 = 0; counterOfImps2 < shuffledImps.length; counterOfImps2++) {
				if (impWithFavorite[counterOfImps] == null
						&& !Method.isExist(shuffledImps[counterOfImps2],
								impWithFavorite)) {
					impWithFavorite[counterOfFavoriteImps++] = shuffledImps[counterOfImps2];
				}
			}
		}
		return impWithFavorite;
	}

	/**
	 * Метод распределит импровизаторов (Improviser) по играм (Game) случайно,
	 * без учёта предпочтений, так чтобы количество игр у импровизаторов
	 * отличалось не более чем на 1
	 * 
	 * @param games
	 *            массив игр
	 * @param imps
	 *            массив импровизаторов
	 * @throws CantDistributeImprovisers
	 *             если какой-то игре нужно больше игроков, чем есть
	 *             импровизаторов
	 */
	public static void RandDistribution(Game[] games, Improviser[] imps)
			throws CantDistributeImprovisers {

		/* проверка на возможность проведить операцию */
		if (Method.maxNumberOfSlotsInGames(games) > imps.length) {

			/* если проверка не прошла бросим исключение */
			throw new CantDistributeImprovisers();
		}

		/*
		 * сначала создадим гэймтейп: каждая игра повторяется столько раз,
		 * сколько ей нужно игроков, а там где их число -1, пишем длину imps
		 */
		Game[] gamesTape = getRandDistributedGamesTape(games, imps);

		/* раскинем импровизаторов в random порядке */
		Improviser[] shuffledImps; // тут распределим рандомно импровизаторов
		shuffledImps = Method.makeRandOrder(imps);

		/*
		 * импровизаторы берутся по кругу; если очередной уже играет в этой
		 * игре, берём следующего
		 */
		int counterOfImp = 0; // индекс в shuffledImps, идёт по кругу
		// Each tape slot goes to the next improviser in the shuffled order, wrapping round, so the
		// load stays close to even before balancing. If every improviser already has this game,
		// the inner loop never ends; the slot check only compares each game's size with
		// imps.length, so a game repeated on the tape more times than there are improvisers would
		// do this.
		for (Game g : gamesTape) {
			while (true) {
				try {
					if (counterOfImp >= shuffledImps.length) {
						counterOfImp = 0;
					}
					shuffledImps[counterOfImp].putGameWillPlay(g);
					counterOfImp++;
					break;
				} catch (ImproviserAlredyHaveThisGame e) {
					/* тот, кому выпало, уже играеть в этой */
					counterOfImp++;
				}
			}
		}

		/*
		 * теперь выловим тех игроков, которые сыграли мало игр по сравнению с
		 * другими, и дадим им какую-нибудь игру из тех, которые у игрока,
		 * который больше всех играет. Так будет продолжатся, пока разница между
		 * тем, кто больше играет и тем, кто меньше, не станет 1 и менее.
		 */
		while (whoHaveMaxAmountGamesRandReturn(shuffledImps).getGamesWillPlay().length
				- whoHaveMinAmountGamesRandReturn(shuffledImps).getGamesWillPlay().length > 1) {
			try {
				giveOneRandomGame(whoHaveMaxAmountGamesRandReturn(shuffledImps),
						whoHaveMinAmountGamesRandReturn(shuffledImps));
			} catch (CantGiveOneRandomGame e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Создаст массив игр независимо от игроков (учитывая только их количество).
	 * 
	 * @param games
	 *            массив игр
	 * @param imps
	 *            массив участников
	 * @return массив игр случайно распределённых
	 */
	static Game[] getRandDistributedGamesTape(Game[] games, Improviser[] imps) {
		/*
		 * массив игр, каждая игра занимает по столько ячеек, сколько ей надо
		 * игроков
		 */
		Game[] gamesTape;

		/* найдём длину ленты */
		int lengthArrayOfGamesTape = 0;
		for (Game g : games) {
			// A size of -1 means the game needs every improviser, so it takes imps.length tape
			// slots. Example: sizes 3 and -1 with 5 imps give a tape of 8.
			if (g.getNumberOfPlayers() != -1) {
				lengthArrayOfGamesTape += g.getNumberOfPlayers();
			} else {
				/* -1 значит, что игре нужны все импровизаторы */
				lengthArrayOfGamesTape += imps.length;
			}
		}

		gamesTape = new Game[lengthArrayOfGamesTape];

		int counter = 0;
		for (Game g : games) {
			if (g.getNumberOfPlayers() == -1) {
				/* -1 значит, что игре нужны все импровизаторы */
				for (int i = 0; i < imps.length; i++) {
					gamesTape[counter++] = g;
				}
			} else {
				for (int i = 0; i < g.getNumberOfPlayers(); i++) {
					gamesTape[counter++] = g;
				}
			}
		}

		/* теперь рандомно расскидаем эти игры */
		gamesTape = Method.makeRandOrder(gamesTape);
		return gamesTape;
	}

	/**
	 * Обменяет по одной случайной игре между двумя импровизаторами, если
	 * взятой у каждого игры нет у другого; иначе повторит попытку.
	 * 
	 * @param imp1
	 *            первый импровизатор, участвующий в обмене.
	 * @param imp2
	 *            второй импровизатор, участвующий в обмене.
	 * 
	 */
	static void switchTwoRandomGames(Improviser imp1, Improviser imp2) {
		/* если у обоих есть игры */
		if (imp1.getGamesWillPlay().length > 0
				&& imp2.getGamesWillPlay().length > 0) {

			boolean haveNonEqualGame = false;
			boolean haveNonEqualGame2 = false;

			/* проверка есть ли у imp1 хоть одна игра, которой нет у imp2 */
			for (Game g : imp1.getGamesWillPlay()) {
				if (!Method.isExist(g, imp2.getGamesWillPlay())) {
					haveNonEqualGame = true;
				}
			}

			/* и есть ли у imp2 хоть одна игра, которой нет у imp1 */
			for (Game g : imp2.getGamesWillPlay()) {
				if (!Method.isExist(g, imp1.getGamesWillPlay())) {
					haveNonEqualGame2 = true;
				}
			}

			if (haveNonEqualGame && haveNonEqualGame2) {
				/* рандомно */
				int rand1 = new Random().nextInt(imp1.getGamesWillPlay().length);
				int rand2 = new Random().nextInt(imp2.getGamesWillPlay().length);

				Game gameSave1 = imp1.getGamesWillPlay()[rand1];
				Game gameSave2 = imp2.getGamesWillPlay()[rand2];

				// The swap happens only if neither game is already held by the other player.
				// Otherwise the method calls itself again with fresh random picks; each side has a
				// game the other lacks, so some pair of picks succeeds.
				if (!Method.isExist(gameSave1, imp2.getGamesWillPlay())
						&& !Method.isExist(gameSave2, imp1.getGamesWillPlay())) {
					try {
						imp1.removeGameWillPlay(gameSave1);
						imp2.removeGameWillPlay(gameSave2);

						imp1.putGameWillPlay(gameSave2);
						imp2.putGameWillPlay(gameSave1);
					} catch (ImproviserNotHaveThisGame e) {
						e.printStackTrace();
					} catch (CantRemoveElementGameFromArray e) {
						e.printStackTrace();
					} catch (ImproviserAlredyHaveThisGame e) {
						e.printStackTrace();
					}
				} else {
					/* повторим попытку */
					switchTwoRandomGames(imp1, imp2);
				}
			}
		}
	}

	/**
	 * отдаст одну случайную игру первого импровизатора второму, если у второго
	 * её ещё нет
	 * 
	 * @param who
	 *            тот, у котого берут
	 * @param to
	 *            тот, кому дают
	 * @throws CantGiveOneRandomGame
	 *             если у первого нет ни одной игры, которой нет у второго
	 */
	static void giveOneRandomGame(Improviser who, Improviser to)
			throws CantGiveOneRandomGame {
		/* если у того, у кого берём, есть игры */
		if (who.getGamesWillPlay().length > 0) {

			boolean haveNonEqualGame = false;

			/* проверка есть ли у первого хоть одна игра, которой нет у второго */
			for (Game g : who.getGamesWillPlay()) {
				if (!Method.isExist(g, to.getGamesWillPlay())) {
					haveNonEqualGame = true;
				}
			}

			/*
			 * если у того, у которого берем, нет ни одной такой игры, которой
			 * нет у того, кому даем, бросаем исключение.
			 */
			if (!haveNonEqualGame) {
				throw new CantGiveOneRandomGame();
			} else {
				/* рандомный номер гэйма */
				int rand = new Random().nextInt(who.getGamesWillPlay().length);

				/* берём рандомный гэйм */
				Game gameSave = who.getGamesWillPlay()[rand];

				/* если у второго нет этой игры, передадим её */
				if (!Method.isExist(gameSave, to.getGamesWillPlay())) {

					/* отнимем */
					try {
						who.removeGameWillPlay(gameSave);
					} catch (ImproviserNotHaveThisGame
							| CantRemoveElementGameFromArray e) {
						e.printStackTrace();
					}

					/* отдадим */
					try {
						to.putGameWillPlay(gameSave);
					} catch (ImproviserAlredyHaveThisGame e) {
						e.printStackTrace();
					}
				} else
					/* иначе повторим попытку */
					giveOneRandomGame(who, to);
			}
		}
	}

	/**
	 * выведет импровизатора, у которого на данный момент больше всех по
	 * количеству игр при распределении
	 * 
	 * @param imps
	 *            массив импровизаторов
	 * @return импровизатор, который участвует в большем количестве игр, чем
	 *         другие
	 */
	static Improviser whoHaveMaxAmountGamesRandReturn(Improviser[] imps) {
		// A start of 0 is safe because lengths are never negative. If every player has 0 games,
		// all of them tie and one is picked at random.
		int max = 0;
		int count = 0;
		/* массив импровизаторов с наибольшим количеством игр */
		Improviser[] impsWhoHaveMaxAmountGames;
		for (Improviser i : imps) {
			if (i.getGamesWillPlay().length > max) {
				max = i.getGamesWillPlay().length;
			}
		}

		for (int i = 0; i < imps.length; i++) {
			if (imps[i].getGamesWillPlay().length == max) {
				count++;
			}
		}

		impsWhoHaveMaxAmountGames = new Improviser[count];

		count = 0;
		for (int i = 0; i < imps.length; i++) {
			if (imps[i].getGamesWillPlay().length == max) {
				impsWhoHaveMaxAmountGames[count++] = imps[i];
			}
		}

		// Ties are broken at random so repeated balancing does not always hit the same improviser.
		// nextInt needs a positive bound; the array is non-empty whenever imps is.
		int rand = new Random()
				.nextInt(impsWhoHaveMaxAmountGames.length);

		return impsWhoHaveMaxAmountGames[rand];
	}

	/**
	 * выведет импровизатора, у которого на данный момент меньше всех по
	 * количеству игр при распределении
	 * 
	 * @param imps
	 *            массив импровизаторов
	 * @return импровизатор, которые играет в меньшем количестве игр,чем другие
	 */
	static Improviser whoHaveMinAmountGamesRandReturn(Improviser[] imps) {
		// The search starts from imps[0], so an empty imps throws here.
		int min = imps[0].getGamesWillPlay().length;
		int count = 0;
		/* массив импровизаторов с наименьшим количеством игр */
		Improviser[] impsWhoHaveMinAmountGames;
		for (Improviser i : imps) {
			if (i.getGamesWillPlay().length < min) {
				min = i.getGamesWillPlay().length;
			}
		}

		for (int i = 0; i < imps.length; i++) {
			if (imps[i].getGamesWillPlay().length == min) {
				count++;
			}
		}

		impsWhoHaveMinAmountGames = new Improviser[count];

		count = 0;
		for (int i = 0; i < imps.length; i++) {
			if (imps[i].getGamesWillPlay().length == min) {
				impsWhoHaveMinAmountGames[count++] = imps[i];
			}
		}

		int rand = new Random()
				.nextInt(impsWhoHaveMinAmountGames.length);

		return impsWhoHaveMinAmountGames[rand];
	}
}
