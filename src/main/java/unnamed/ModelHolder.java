/*
 * Holds one FormModel in a public field that callers can reassign.
 */
package unnamed;

public final class ModelHolder
{
	public FormModel model;
}
