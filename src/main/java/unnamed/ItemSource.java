package unnamed;

/**
 * Supplies items; writeSelection writes the selected ones into a node, and reset clears the
 * selection.
 */
public interface ItemSource
{

	public Item[] getItems();

	public Item getItem(final int index);

	public void writeSelection(final ModelItem element);

	public void reset();

}
