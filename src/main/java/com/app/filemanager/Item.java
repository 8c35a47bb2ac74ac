package com.app.filemanager;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * A file or folder of the file list with the icon shown for it. Folders sort before files, then by
 * name ignoring case.
 */
public class Item extends File {
    private final transient Drawable icon;

    public Item(String path, Drawable icon) {
        super(path);
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int compareTo(@NonNull File other) {
        // When one side is a folder and the other a file, the folder goes first whatever the
        // names.
        if (isDirectory() != other.isDirectory()) {
            return isDirectory() ? -1 : 1;
        }
        // Names that differ only in case compare as equal.
        return getName().compareToIgnoreCase(other.getName());
    }
}
