package com.syrovio.framework.widget.multiphotopicker.model;

import java.io.Serializable;

/**
 * One photo or video of the picker: its file path, whether it is chosen, its number among the
 * chosen (0 when not chosen) and its position in the list it was taken from.
 */
public class ImageItem implements Serializable {
    public String sourcePath;
    /**
     * The adapter keeps this equal to mSelectIndex > 0.
     */
    public boolean isSelected;
    public int mSelectIndex;
    /**
     * Counts from 0, as set by ImageAllAdapter.invalidateData.
     */
    public int index;
}
