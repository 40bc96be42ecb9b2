/*
 * Abstract payment form base for FPS screens; it adds nothing to PaymentFragment.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_fragment;

import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment;

public abstract class FpsFragment extends PaymentFragment {
}
