/*
 * Lists the loyalty bonus categories passed in the arguments and lets the user activate one.
 * newInstance packs the categories, loyalty id and card id into the arguments and links the caller
 * as the target fragment. onCreateView resolves the loyalty settings from the selected bank, and
 * setData renders from the arguments. Activating a category sends a request; its listener writes
 * the returned categories back into the arguments, re-renders through setData and passes them to
 * the target if the target implements OnChaneCategories.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.ActivateLoyaltyCategoryRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.LoyaltyCategories;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.adapter.BonusCategoriesAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;

public class BonusCategoriesFragment extends DataDroidFragment implements BonusCategoriesAdapter.OnActionListener, BackInterface {

	private static final String LOYALTY_ID = "questionlid";
	private static final String CATEGORIES_ARGS = "sta";
	private static final String CARD_ID = "qcardid";
	private LoyaltySettings ls;
	private LoyaltyCategories loyaltyCategories;
	private ViewState viewState;

	/**
	 * The target link is what lets ActivateCategoryListener reach the caller through
	 * getTargetFragment. The onlyOneProduct flag is stored under the "opk_one_prod" key.
	 */
	protected static Fragment newInstance(LoyaltyCategories categories, long loyaltyId, String cardId, DataDroidFragment fragment, boolean onlyOneProduct) {
		Fragment f = new BonusCategoriesFragment();
		Bundle args = new Bundle();
		args.putLong(LOYALTY_ID, loyaltyId);
		args.putString(CARD_ID, cardId);
		args.putParcelable(CATEGORIES_ARGS, categories);
		args.putBoolean("opk_one_prod", onlyOneProduct);
		f.setArguments(args);
		f.setTargetFragment(fragment, 42);
		return f;
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		BankSettings currentBank = BanksHelper.getSelectedBankSettings();
		// ls is null when no bank is selected; otherwise it is looked up by the loyalty id from
		// the arguments.
		ls = currentBank == null ? null : currentBank.getLoyaltySettingsById(args.getLong(LOYALTY_ID));
		View view = inflater.inflate(R.layout.fragment_bonus_categories, container, false);
		viewState = new ViewState(view, savedInstanceState, true);
		setData();
		return view;
	}

	@Override
	public void setTitle() {
		setTitle(R.string.bonus_categories);
	}

	/**
	 * Categories are read from the arguments on every call rather than from the field, so the list
	 * that the listener writes back is picked up on re-render.
	 */
	protected void setData() {
		Bundle args = getArguments();
		loyaltyCategories = args == null ? null : args.getParcelable(CATEGORIES_ARGS);
		BonusCategoriesAdapter adapter = new BonusCategoriesAdapter(this, loyaltyCategories);
		// An adapter with zero items shows the no_objects empty state, and the list is not set up.
		if (adapter.getItemCount() == 0) {
			viewState.setEmptyShow(R.string.no_objects);
		} else {
			viewState.setContentShow();
			RecyclerView list = viewState.getContent().findViewById(R.id.recycler);
			list.setAdapter(adapter);
			// The hint is shown only when categories exist and none of them is active; null
			// categories keep it hidden.
			boolean noActiveCategories = loyaltyCategories != null && !loyaltyCategories.hasActiveCategories();
			viewState.getContent().findViewById(R.id.helper_text).setVisibility(noActiveCategories ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onOActivate(String categoryId) {
		Bundle args = getArguments();
		if (args != null) {
			// The listener holds this fragment so that, on success, it can update the arguments
			// and re-render.
			sendRequest(new ActivateLoyaltyCategoryRequest(ls.getLoyaltyId(), args.getString(CARD_ID), categoryId)
					.addListener(new ActivateCategoryListener(BonusCategoriesFragment.this)));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The help item is added only when the loyalty settings allow a page info. Selecting it
		// opens LoyaltyInfoFragment for the same loyalty id.
		if (ls.isAvailablePageInfo()) {
			inflater.inflate(R.menu.menu_question, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.notifications_help) {
			innerClick(LoyaltyInfoFragment.newInstance(ls.getLoyaltyId()));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean customBackBehaviour() {
		return oneProductBackBehaviour();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current categories under their own key, in addition to the base state.
		outState.putParcelable("saved_bundle_data", loyaltyCategories);
	}

	protected static class ActivateCategoryListener extends OverContentRequestListener<BonusCategoriesFragment> {

		ActivateCategoryListener(BonusCategoriesFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle data) {
			// The response replaces the categories in the arguments, so setData, and any later
			// recreation from the arguments, shows the activated state.
			LoyaltyCategories loyaltyCategories = data.getParcelable("json/activateLoyaltyCategory");
			if (fragment.getArguments() != null) {
				fragment.getArguments().putParcelable(CATEGORIES_ARGS, loyaltyCategories);
			}
			fragment.setData();
			// The target receives fragment.loyaltyCategories, which setData has just reloaded from
			// the updated arguments.
			if (fragment.getTargetFragment() instanceof OnChaneCategories) {
				((OnChaneCategories) fragment.getTargetFragment()).onChangeCategories(fragment.loyaltyCategories);
			}
		}
	}

	public interface OnChaneCategories {
		void onChangeCategories(LoyaltyCategories loyaltyCategories);
	}
}
