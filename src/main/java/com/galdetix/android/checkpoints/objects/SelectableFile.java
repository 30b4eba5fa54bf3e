/*
 * Pairs a File with a selection flag set through setSelected.
 */
package com.galdetix.android.checkpoints.objects;

import java.io.File;

public class SelectableFile {

    private File file;
    /**
     * This Boolean wrapper stays null until setSelected runs, so unboxing it before then throws.
     */
    private Boolean isSelected;

    public SelectableFile(File file) {
        this.file = file;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public File getFile() {
        return file;
    }
}
