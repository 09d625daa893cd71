package app.util.weak;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * An iterator over WeakReferenceLists. It skips and removes references whose objects
 * have been collected.
 */
public class WeakReferenceIterator<T> implements Iterator<T> {

	// This iterator wraps the base Iterator.
	// The next live object, or null when there is none left.
	public Iterator<WeakReference<T>> backingIterator;
	/**
	 * This strong reference keeps the object from being collected between hasNext and next.
	 */
	public T nextItem = null;
	// Set after next() until the backing iterator is moved on to the following object.
	private boolean advancePending = false;

	public WeakReferenceIterator(List<WeakReference<T>> itemList) {
		backingIterator = itemList.iterator();
		advance();
	}

	/**
	 * Moves to the next object still reachable and removes cleared references on the way. nextItem
	 * stays null once the list runs out.
	 */
	public final void advance() {
		nextItem = null;
		while (backingIterator.hasNext() && nextItem == null) {
			nextItem = backingIterator.next().get();
			if (nextItem == null) {
				backingIterator.remove();
			}
		}
	}

	@Override
	public boolean hasNext() {
		catchUp();
		return nextItem != null;
	}

	@Override
	public T next() {
		// When nothing is left this returns null instead of throwing.
		catchUp();
		T ret = nextItem;
		advancePending = ret != null;
		return ret;
	}

	private void catchUp() {
		if (advancePending) {
			advancePending = false;
			advance();
		}
	}

	@Override
	public void remove() {
		if (!advancePending) {
			throw new IllegalStateException();
		}
		backingIterator.remove();
	}
}
