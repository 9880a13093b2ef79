/*
 * Decides which entries the file picker lists. Hidden entries are always rejected and directories
 * always pass. A file passes only when the activity's extension set is empty or contains that
 * file's extension.
 */
package com.dradanex.views.explore;

import com.dradanex.model.IFile;

final class ExtensionFileFilter implements FileFilter {
    final SelectFileActivity activity;

    ExtensionFileFilter(SelectFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(IFile file) {
        boolean validType = false;

        if (!file.isHidden()) {
            validType = true;

            if (file.isFile() && !activity.filterExtensions.isEmpty()) {
                String extension = FileTypeHelper.getExtension(file);
                if (!activity.filterExtensions.contains(extension)) {
                    validType = false;
                }
            }
        }

        return validType;
    }
}
