/*
 * Marker interface that ties a raw Comparator to a file element type.
 */
package com.dradanex.views.explore;

import java.util.Comparator;

public interface FileComparator<T> extends Comparator {
	
}
