/*
 * Shows the requisites of either an account or a loan's repayment account, taken from the fragment
 * arguments, and lets the user share them. onCreateView fills the property list through the
 * fullInfo overloads and keeps the shareable text in mDetali. onViewCreated then builds a QR
 * bitmap on a background thread, but only for accounts that carry a QR string. The share button
 * reads isQrCodeCreated, which only the UI-thread post sets, to choose between plain text and text
 * with the QR image. The image path goes through PermissionUtils with this fragment as its Host
 * and reaches action(), either straight away or after onRequestPermissionsResult.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.IOException;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.BankDetails;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.Recipient;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.view.RobotoTextView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.FileUtils;
import ru.taltavia.faktura.multibank.util.IOUtils;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsScreen;

public class AccountPropsFragment extends BaseFragment implements AnalyticsScreen, PermissionUtils.Host {

	/**
	 * Name of the file in the app's internal files directory that action() overwrites with the QR
	 * bitmap on every image share.
	 */
	private static final String QR_CODE_IMG_NAME = "qrCose.png";

	private ImageView mQrView;
	/**
	 * Set only on the UI thread, right after the generated bitmap is placed in mQrView, so
	 * action() can read the bitmap back from the view's drawable.
	 */
	private boolean isQrCodeCreated;
	/**
	 * Shareable text from DetailInterface.getDetails, sent on both the text-only and the
	 * text-with-image paths.
	 */
	private String mDetali;
	private Product product;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_props, container, false);
		Button share = view.findViewById(R.id.props_share);
		if (FakturaApp.isLiteMode()) {
			UiUtils.makeBtnDark(share);
		}
		// Without a product the bare layout is returned: no rows are filled and the share button
		// gets no listener.
		product = (Product)getArguments().get("product_info_key");
		if (product == null) {
			return view;
		}
		DetailInterface props;
		// product type 3 is a loan
		if (product.getProductType() == 3) {
			Recipient r = ((Loan) product).getRecipient();
			// A loan row has no name, so fullInfo lists the number as a plain row instead of a
			// header. The repay balance is passed as the amount, and the opening date is null.
			fullInfo(view, null, r.getAccountNumber(), r.getAccountCurrency(), r.getName(), null, r.getRepayAccountBalanceAmount(), r.getBankInfo());
			setRepayAccountData(r.getRepayAccountBalanceDate(), r.getRepayAccountBalanceMessage(), view);
			props = r;
		} else {
			Account account = (Account) product;
			// Accounts pass no amount, so the amount row is skipped. This overload looks up the
			// bank details from BanksHelper by bank id.
			fullInfo(view, account.getName(), account.getNumber(), account.getCurrency(), account.getOwner(), account.getOpenDate(), account.getBankId());
			props = account;
		}
		mDetali = props.getDetails(getContext());

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is set once the QR image is shown. Until then, or when QR generation failed,
				// sharing falls back to text only and no storage permission is requested.
				if (isQrCodeCreated) {
					PermissionUtils.safeCalledAction((PermissionUtils.Host) getFragment());
				} else {
					ActionUtils.sendText(getActivity(), mDetali, R.string.account_details);
				}
			}
		});
		return view;
	}

	/**
	 * Each line stays hidden unless its text is non-empty. The date is inserted into the
	 * repay_account_balance_date format string.
	 */
	private void setRepayAccountData(String repayAccountBalanceResponseDate, String repayAccountBalanceResponseMessage, View view) {
		RobotoTextView tvDate = view.findViewById(R.id.repay_account_balance_date);
		RobotoTextView tvMessage = view.findViewById(R.id.repay_account_balance_comment);

		if (!TextUtils.isEmpty(repayAccountBalanceResponseDate)) {
			tvDate.setText(getString(R.string.repay_account_balance_date, repayAccountBalanceResponseDate));
			tvDate.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(repayAccountBalanceResponseMessage)) {
			tvMessage.setText(repayAccountBalanceResponseMessage);
			tvMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String qrCode = null;
		// Only accounts can carry a QR string. For a loan, qrCode stays null and the QR view is
		// left with its layout visibility.
		if (product instanceof Account) {
			qrCode = ((Account) product).getQrCode();
		}

		if (!TextUtils.isEmpty(qrCode)) {
			mQrView = view.findViewById(R.id.qr);
			mQrView.setVisibility(View.VISIBLE);
			final String finalQrCode = qrCode;
			// Encoding runs off the main thread and the result is posted back to the view. The
			// getView() check drops the result if the view is already gone.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					try {
						bitmap = IOUtils.createQr(finalQrCode, getResources().getDimensionPixelSize(R.dimen.qr_size));
					} catch (WriterException e) {
						Crashlytics.logException(e);
						e.printStackTrace();
					}
					if (bitmap != null && getView() != null) {
						final Bitmap finalBitmap = bitmap;
						getView().post(() -> {
							mQrView.setImageBitmap(finalBitmap);
							isQrCodeCreated = true;
						});
					}
				}
			}).start();
		}
	}

	@Override
	public void setTitle() {
		setTitle(R.string.account_details);
	}

	/**
	 * Account variant: it resolves the bank details by id and delegates with a null amount. If the
	 * lookup returns null, the bank rows are simply left out.
	 */
	private void fullInfo(View view, String name, String number, Currency currency, String owner, String dataOpen, long bankId) {
		fullInfo(view, name, number, currency, owner, dataOpen, null, BanksHelper.getBankInfo(bankId));
	}

	/**
	 * Fills the account_props container in a fixed order. A non-empty name becomes a header whose
	 * subtitle is the number label, ": " and the number; otherwise the number is added as an
	 * ordinary row.
	 */
	private void fullInfo(View view, String name, String number, Currency currency, String owner, String dataOpen, String sum, BankDetails detail) {
		final PropsHelper helper = new PropsHelper(view.findViewById(R.id.account_props), true);
		if (TextUtils.isEmpty(name)) {
			helper.addPropsView(R.string.account_props_number, number);
		} else {
			PropsHelper.setHeader(name, getString(R.string.account_props_number) + ": " + number, view);
		}
		if (!TextUtils.isEmpty(sum)) {
			// The amount row exists only for a non-empty sum and is suffixed with the currency
			// code as formatted by SumTextView, e.g. sum "1500.00" gives "1500.00 " plus that
			// code.
			helper.addPropsView(R.string.account_props_amount, sum + " " + SumTextView.formatCode(currency.getCode(), false));
		}
		helper.addPropsView(R.string.account_props_currency, currency.toString());
		// The label is chosen from the product field's type, so product must be assigned before
		// fullInfo runs.
		helper.addPropsView(product.getProductType() != 3 ? R.string.account_props_recipient : R.string.account_props_owner, owner);
		helper.addPropsView(R.string.account_props_opened, dataOpen);
		// The five bank rows appear together or not at all.
		if (detail != null) {
			helper.addPropsView(R.string.account_props_bank, detail.getFullName());
			helper.addPropsView(R.string.account_props_bic, detail.getBic());
			helper.addPropsView(R.string.account_props_ks, detail.getCorrAcc());
			helper.addPropsView(R.string.account_props_inn, detail.getInn());
			helper.addPropsView(R.string.account_props_kpp, detail.getKpp());
		}
	}

	@Override
	public void onScreenView() {
		Analytics.onScreenView(Analytics.SCREEN_ACCOUNT_DETAILS, null);
	}

	@Override
	public void action() {
		// The file goes to internal storage. ActionUtils.getUriForFile turns it into the Uri that
		// is handed to the share intent along with the text.
		File image = new File(getContext().getFilesDir(), QR_CODE_IMG_NAME);
		try {
			// The share button only routes here once isQrCodeCreated is true, and by then mQrView
			// holds the BitmapDrawable made from the generated bitmap.
			FileUtils.recordBitmapToFile(((BitmapDrawable) mQrView.getDrawable()).getBitmap(), image);
			Uri uri = ActionUtils.getUriForFile(getContext(), image);
			ActionUtils.sendTextAndImage(this.getActivity(), mDetali, uri, R.string.account_details);
		} catch (IOException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
			showSimpleDialog(R.string.server_error_code_1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Shares with the image only for this helper's request code with the first result granted.
		// Any other code, an empty result or a denial shows the getDeniedText message instead.
		if (requestCode == PermissionUtils.REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			action();
		} else {
			showSimpleDialog(getDeniedText());
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showSimpleDialog(int text) {
		SimpleDialogFragment.createBuilder(AccountPropsFragment.this).setMessage(text).setNegativeButtonText(0).show();
	}

	/**
	 * This method and the two below supply the Host interface's denial message, the fragment that
	 * asks, and the permission it asks for.
	 */
	@Override
	public int getDeniedText() {
		return R.string.need_permision_write_storage;
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public String getPermission() {
		return Manifest.permission.WRITE_EXTERNAL_STORAGE;
	}

	/**
	 * Provides the share text for onCreateView, where both Recipient and Account are assigned to
	 * this type.
	 */
	public interface DetailInterface {
		String getDetails(Context context);
	}
}
