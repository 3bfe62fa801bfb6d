package unnamed;

/**
 * Supplies items; addElement and reset let callers rebuild the list.
 */
public interface ItemSource
{

	public Item[] getItems();

	public Item getItem(final int index);

	public void addElement(final ModelItem element);

	public void reset();

}
