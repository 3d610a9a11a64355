package Serialio.tool;

import java.util.Vector;

/**
 * A Vector which can be sorted. <b />
 */
// assumes vector is intially populated with non-null elements
// elements are ordered by the Compare instance given to the constructor
public class SortVector extends Vector {
private Compare compare;
	public SortVector(Compare c) {
		compare = c;
	}
	public void sort() {
		// An empty or one-element vector gives right <= left and nothing is moved.
		quickSort(0, size()-1);
	}
	private void quickSort(int left, int right) {
		if (right > left) {
			// The last element of the range is the pivot.
			Object o1 = elementAt(right);
			int i = left - 1;
			int j = right;
			while (true) {
				// This scan relies on lessThan(pivot, pivot) being false, so it stops at the pivot
				// at the latest.
				while (compare.lessThan(elementAt(++i), o1))
					;
				// The j>0 check keeps --j from going below index 0.
				while (j>0)
					if (compare.lessThanOrEqual(elementAt(--j), o1))
						break;
				if (i >= j)
					break;
				swapElements(i, j);
			}
			// Moves the pivot to index i, its final sorted position.
			swapElements(i, right);
			quickSort(left, i-1);
			quickSort(i+1, right);
		}
	}
	private void swapElements(int i, int j) {
		Object o = elementAt(i);
		setElementAt(elementAt(j), i);
		setElementAt( o, j);
	}
}
