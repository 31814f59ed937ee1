package au.com.melmeren.util.id;

import java.util.UUID;

/**
 * ID Generator 
 * @see au.com.melmeren.util.id.IdGenerator
 */
public class UuidGenerator implements IdGenerator {
	
	static UuidGenerator instance = null;
	
	/**
	 * Lazy initialisation without synchronisation, so concurrent first calls can each create an
	 * instance.
	 */
	public static UuidGenerator getInstance() {
		if(instance == null) {
			instance = new UuidGenerator();
		}
		return instance;
	}
		
	/**
	 * Generate a new Id following UUID standard
	 * @see java.util.UUID
	 * @return a new random UUID string
	 */
	@Override
	public String generate(){
		// Each call returns a fresh random UUID in its 36-character text form.
		return UUID.randomUUID().toString();
	}

}
