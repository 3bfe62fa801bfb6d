package unnamed;

/**
 * Container that carries an index.
 */
public interface IndexedItem extends Container2
{
	/**
	 * Only the accessors are given here; no range is imposed on the index.
	 */
	public int getIndex();

	public void setIndex(int i);
}
