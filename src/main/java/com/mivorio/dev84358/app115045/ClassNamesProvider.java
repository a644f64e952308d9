package com.mivorio.dev84358.app115045;

import android.content.Context;

/**
 * Supplies an array of class names.
 */
public interface ClassNamesProvider {

    String[] getClassNamesArray(Context context);

}
