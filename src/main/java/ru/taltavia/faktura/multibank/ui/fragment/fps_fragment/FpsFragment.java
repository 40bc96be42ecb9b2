package ru.taltavia.faktura.multibank.ui.fragment.fps_fragment;

import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment;

/**
 * Base of the fast payment system forms (their template settings differ); no screen of its own.
 */
public abstract class FpsFragment extends PaymentFragment {
}
