/*
 * Checked exception without a message, so toString prints only the class name.
 */
package pelteRo.Throws;

public class CantRemoveElementImproviserFromArray extends Exception{
}
