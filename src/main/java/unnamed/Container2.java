package unnamed;

/**
 * What the loader registers with the document: the parts that build themselves when the models
 * are constructed.
 */
public interface Container2
{
}
