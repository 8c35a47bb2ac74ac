/*
 * Wraps a DocumentFile together with the Drawable shown as its icon, so the two travel as one list
 * item; both fields are set in the constructor and can be replaced.
 */
package com.app.filemanager;

import android.graphics.drawable.Drawable;

import androidx.documentfile.provider.DocumentFile;

public class DocItem {
    private DocumentFile file;
    private Drawable icon;

    public DocItem(DocumentFile file, Drawable icon) {
        this.file = file;
        this.icon = icon;
    }

    public DocumentFile getFile() {
        return file;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setFile(DocumentFile file) {
        this.file = file;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
