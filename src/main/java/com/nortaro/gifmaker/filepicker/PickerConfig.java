/*
 * Options for the file picker, built with Builder and carried between screens as a Parcel. The
 * constructor that reads a Parcel and writeToParcel must keep the same field order.
 * getMaxSelection combines the multiple-selection flag and the limit into the number of picks the
 * picker waits for.
 */
package com.nortaro.gifmaker.filepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import media.PickedFile;

/**
 * Opciones del selector de archivos (se pasa como extra "CONFIGS")
 */
public class PickerConfig implements Parcelable {
    private boolean multipleSelection;
    private ArrayList<PickedFile> selectedFiles = new ArrayList<>();
    private boolean folderCreation;
    private boolean showFolders;
    private int maxSelection = 1;

    /**
     * Private, so instances come only from Builder or from a Parcel.
     */
    private PickerConfig() {
    }

    protected PickerConfig(Parcel in) {
        // Booleans travel as one byte, 1 or 0, and any nonzero byte reads back as true.
        multipleSelection = in.readByte() != 0;
        selectedFiles = in.createTypedArrayList(PickedFile.CREATOR);
        folderCreation = in.readByte() != 0;
        showFolders = in.readByte() != 0;
        maxSelection = in.readInt();
    }

    public ArrayList<PickedFile> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * @return cuántos archivos se eligen antes de regresar (uno si no hay selección múltiple)
     */
    public int getMaxSelection() {
        // Without multiple selection the limit is ignored: maxSelection 5 still gives 1. With
        // multiple selection, 5 gives 5.
        return multipleSelection ? maxSelection : 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (multipleSelection ? 1 : 0));
        dest.writeTypedList(selectedFiles);
        dest.writeByte((byte) (folderCreation ? 1 : 0));
        dest.writeByte((byte) (showFolders ? 1 : 0));
        dest.writeInt(maxSelection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickerConfig> CREATOR = new Creator<PickerConfig>() {
        @Override
        public PickerConfig createFromParcel(Parcel in) {
            return new PickerConfig(in);
        }

        @Override
        public PickerConfig[] newArray(int size) {
            return new PickerConfig[size];
        }
    };

    public static class Builder {
        /**
         * build hands out this very instance, so setters called after build still change the
         * config it returned.
         */
        private final PickerConfig config = new PickerConfig();

        public Builder setMultipleSelection(boolean multipleSelection) {
            config.multipleSelection = multipleSelection;
            return this;
        }

        public Builder setSelectedFiles(ArrayList<PickedFile> selectedFiles) {
            // The list is copied, so later changes to the caller's list do not reach the config.
            config.selectedFiles = new ArrayList<>(selectedFiles);
            return this;
        }

        public Builder setFolderCreation(boolean folderCreation) {
            config.folderCreation = folderCreation;
            return this;
        }

        public Builder setShowFolders(boolean showFolders) {
            config.showFolders = showFolders;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            config.maxSelection = maxSelection;
            return this;
        }

        public PickerConfig build() {
            return config;
        }
    }
}
