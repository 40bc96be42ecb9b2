/*
 * Runs transfer requests synchronously through RequestService.syncCall against the stub server and
 * checks the parsed results and the balances. transfer() builds a FormLayout with "from", "to" and
 * "amount" text boxes and wraps it in a TransferToOtherAccountRequest. setUp resets the server, so
 * every test starts from the same balances, 50000 on the own account. The tests cover a plain
 * debit with commission, a commission-only request, and 3-D Secure. In that last path a large
 * transfer waits in the server's "transfers" data until Verify3DsRequest brings back its MD and
 * PaRes.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.taltavia.faktura.multibank.api.datadroid.request.TransferToOtherAccountRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.Verify3DsRequest;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.stubserver.AccountsApi;
import ru.taltavia.faktura.stubserver.BankServer;

/** Issue 11: transfer to another account and 3-D Secure verification, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    /**
     * The debited account, worth 50000 after reset.
     */
    private static final String OWN = "40817810000000000001";
    /**
     * The user's second account; transfers to it carry no commission.
     */
    private static final String OTHER = "40817810000000000002";
    /**
     * An account outside the user's own, so transfers to it carry commission.
     */
    private static final String FOREIGN = "40702810900000000077";

    private BankServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    private TransferToOtherAccountRequest transfer(String from, String to, String amount) {
        FormLayout layout = new FormLayout(context, null);
        layout.addTextbox(Field.newTextbox("from", "Откуда", from, false));
        layout.addTextbox(Field.newTextbox("to", "Куда", to, false));
        layout.addTextbox(Field.newTextbox("amount", "Сумма", amount, false));
        TransferToOtherAccountRequest request = new TransferToOtherAccountRequest(
                "TRANSFER_TO_OTHER_ACCOUNT", layout, null, null, new ArrayList<>());
        request.setParams(null, false, false, true);
        return request;
    }

    private double balance(String number) {
        return AccountsApi.findAccount(server, number).optDouble("balance");
    }

    @Test
    public void transferFromFormDebitsAndParsesToOperation() throws Exception {
        ShadowLog.clear();
        // The source "card1" resolves to OWN, as the account number below shows.
        Bundle result = RequestService.syncCall(transfer("card1", FOREIGN, "1000"));
        CompletedOperation operation = result.getParcelable("op_inf");
        // 1% with a 30 RUB minimum
        assertEquals(1030.0, operation.getAmount(), 0.001);
        assertEquals(OWN, operation.toJson().getString("accountNumber"));
        assertFalse(operation.isByTemplate());
        // 50000 − 1030.
        assertEquals(48970.0, balance(OWN), 0.001);
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.startsWith("Logging event: pay_step_1")));

        // between the user's own accounts: no commission, the recipient is credited
        RequestService.syncCall(transfer(OWN, OTHER, "500"));
        // 48970 − 500, with no commission.
        assertEquals(48470.0, balance(OWN), 0.001);
        // The second account rises by exactly 500, to 1700.5.
        assertEquals(1700.5, balance(OTHER), 0.001);

        // not enough money: refused, nothing moves
        try {
            // 5000 is more than the 1700.5 on the second account.
            RequestService.syncCall(transfer(OTHER, FOREIGN, "5000"));
            fail();
        } catch (CustomRequestException e) {
            // The server's refusal code comes back in the exception.
            assertEquals(2, e.getErrorCode());
        }
        assertEquals(1700.5, balance(OTHER), 0.001);
    }

    @Test
    public void commissionRequestParsesToCommission() throws Exception {
        TransferToOtherAccountRequest request = transfer("card1", FOREIGN, "5000");
        // With this commission type the request only asks for the commission: 1% of 5000 is 50,
        // above the 30 minimum.
        request.setCommissionType("UP");
        Bundle result = RequestService.syncCall(request);
        assertEquals(context.getString(R.string.commission_info, NumberUtils.formatSum(50.0), "RUB"),
                result.getString("saved_bundle_data"));
        // No operation is made, and no money moves.
        assertNull(result.getParcelable("op_inf"));
        assertEquals(50000.0, balance(OWN), 0.001);
    }

    @Test
    public void threeDsCompletesWithIssuedParametersOnly() throws Exception {
        // 10000 and more wait for 3-D Secure: nothing is debited yet
        TransferToOtherAccountRequest request = transfer(OWN, FOREIGN, "20000");
        // The pending operation has no id yet.
        CompletedOperation pending = RequestService.syncCall(request).getParcelable("op_inf");
        assertNull(pending.getId());
        assertEquals(50000.0, balance(OWN), 0.001);
        // The server keeps pending transfers keyed by MD; the first key is the one just issued.
        JSONObject issued = server.data("transfers").getJSONObject("pending");
        String md = issued.keys().next();

        // a wrong PaRes is refused and the pending operation is dropped
        try {
            RequestService.syncCall(new Verify3DsRequest(request, params(md, "forged")));
            fail();
        } catch (CustomRequestException e) {
            // A wrong PaRes is refused with this code.
            assertEquals(-101, e.getErrorCode());
        }
        assertEquals(50000.0, balance(OWN), 0.001);

        // the right parameters, through a Parcel round trip of the verification
        RequestService.syncCall(request);
        // Resubmitting issues a new pending entry, so the MD is read again.
        md = issued.keys().next();
        Verify3DsRequest verify = new Verify3DsRequest(request, params(md, issued.getJSONObject(md).getString("PaRes")));
        Parcel parcel = Parcel.obtain();
        verify.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        Verify3DsRequest restored = Verify3DsRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The request read back must equal the one written.
        assertEquals(verify, restored);

        CompletedOperation done = RequestService.syncCall(restored).getParcelable("op_inf");
        // 20000 plus 1% commission, 200.
        assertEquals(20200.0, done.getAmount(), 0.001);
        // 50000 − 20200.
        assertEquals(29800.0, balance(OWN), 0.001);
        // The completed verification removes the pending entry.
        assertEquals(0, issued.length());
    }

    /**
     * Builds the two 3-D Secure return parameters, MD and PaRes, in the form Verify3DsRequest
     * takes.
     */
    private static Map<String, String> params(String md, String paRes) {
        Map<String, String> params = new HashMap<>();
        params.put("MD", md);
        params.put("PaRes", paRes);
        return params;
    }
}
