/*
 * A range whose end may not exceed the bound a subclass reports through getMax.
 */
package au.com.melmeren.interval;

public abstract class BoundedRange<TS extends Comparable<TS>, TI extends Comparable<TI>> extends Range<TS, TI> {

	public BoundedRange(final TS start, final TI end) {
		
		super(start, end);
	}
	
	public abstract TI getMax();
	
	@Override
	public void setEnd(final TI end) {
		
		// Checked only when Java assertions are enabled; the Range constructor also calls this
		// override.
		assert(end.compareTo(getMax()) <= 0);
		
		super.setEnd(end);
	}
}
