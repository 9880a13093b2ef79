/*
 * Orders IFiles so directories come before files, then by name ignoring case.
 */
package com.dradanex.views.explore;

import com.dradanex.model.IFile;

public final class FileNameComparator<T extends IFile> implements FileComparator<T> {
	private int sortOrder = 0;

	public FileNameComparator() {
		
	}

	@Override
	public int compare(Object object1, Object object2) {
		IFile file1 = (IFile) object1;
		IFile file2 = (IFile) object2;

		if (file1.isFile() && file2.isDirectory()) {
			return 1;
		} else if (file1.isDirectory() && file2.isFile()) {
			return -1;
		} else if (sortOrder == 0) {
			return file1.getName().compareToIgnoreCase(file2.getName());
		} else {
			return file2.getName().compareToIgnoreCase(file1.getName());
		}
	}

	@Override
	public String toString() {
		return "FileNameComparator";
	}
}
