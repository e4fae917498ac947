package com.braviren.trueyoga;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Lets spinners run Android's own code: a selection is reported after layout, and never for an
 * empty list. Robolectric's shadow reports it at once, even for an empty list.
 */
@Implements(AbsSpinner.class)
public class SpinnerShadow extends ShadowAdapterView<SpinnerAdapter> {
}
