package com.calridex.XYNetCarPassenger.controller.callcar.utils;

import androidx.fragment.app.DialogFragment;

/**
 * Fragment form of ChangeDialog (the car-type choice of the special-line tabs); the tabs only
 * dismiss it after a choice.
 */
public class ChangeDialogFragment extends DialogFragment {
}
