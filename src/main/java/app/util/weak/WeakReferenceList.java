package app.util.weak;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A List of weak references to objects. Elements that are null-references have been
 * garbage collected.
 */
public class WeakReferenceList<T> extends WeakListBase<T> {
	// Backing list of weak references; this class mostly wraps it.
	public List<WeakReference<T>> items;

	// Needed for the WeakListBase base class
	@Override
	public List<WeakReference<T>> getItems() {
		// Returns the backing list itself, not a copy, so changes made through it change this
		// list.
		return items;
	}
	
	public WeakReferenceList() {
		super();
		items = new ArrayList<WeakReference<T>>();
	}
	
	public WeakReferenceList(int initialCapacity) {
		super();
		items = new ArrayList<WeakReference<T>>(initialCapacity);
	}

	/**
	 * Copies the given references into a new list, so later changes to arr are not seen here.
	 */
	public WeakReferenceList(Collection<? extends WeakReference<T>> arr) {
		super();
		items = new ArrayList<WeakReference<T>>(arr);
	}
	
}
