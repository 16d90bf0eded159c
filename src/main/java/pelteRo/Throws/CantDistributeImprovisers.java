/*
 * Checked exception with no fields; callers must catch or declare it.
 */
package pelteRo.Throws;

public class CantDistributeImprovisers extends Exception{
    /**
     * Fixed Russian text replaces the default toString, while getMessage still returns null.
     */
    @Override
    public String toString() {
        return "Не возможно распределить импровизаторов по играм. Это исключение может возникнуть, например, " +
                "если самое большое число свободных мест в играх больше, чем число импровизаторов";
    }
}
