/*
 * Predicate that decides whether an IFile appears in a directory listing.
 */
package com.dradanex.views.explore;

import com.dradanex.model.IFile;

public interface FileFilter {
	boolean accept(IFile file);
}
