package au.com.melmeren.util.id;

/**
 * Generate ID
 * @see au.com.melmeren.util.id.UuidGenerator
 */
public interface IdGenerator {

	/**
	 * Generate a new Id 
	 * @return a new Id
	 */
	public String generate();

}
