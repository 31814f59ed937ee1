/*
 * Maps each method-name prefix that marks an accessor to the access mode it grants; discovery
 * tries the kinds in declaration order and takes the first prefix that matches.
 */
package au.com.melmeren.beans;

/**
 * Enumerates the kinds of accessors that will be recognised.
 */
enum AccessorKind
{
	Getter("get", AccessMode.Read),
    BooleanGetter("is", AccessMode.Read),
    Setter("set", AccessMode.Write);

	private String prefix;
	private AccessMode accessMode;

	AccessorKind(String prefix, AccessMode accessMode)
	{
		this.prefix = prefix;
		this.accessMode = accessMode;
	}

	public static AccessorKind[] copyOfValues() {
		return AccessorKind.values().clone();
	}

	public String getPrefix()
	{
		return prefix;
	}

	public AccessMode getAccessMode() {
		return accessMode;
	}
}
