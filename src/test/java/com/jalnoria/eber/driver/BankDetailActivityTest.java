/*
 * Drives the bank-detail screen against the test server. One test fills all seven fields, saves
 * with a password and checks the add request, then reopens the screen to see the stored values and
 * sends an update. The other test walks each empty field and then the password checks. FIELDS,
 * KEYS and VALUES are parallel arrays, so index i ties a view to its request key and its test
 * value.
 */
package com.jalnoria.eber.driver;


import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BankDetailActivityTest extends Harness {
    private static final int[] FIELDS = {R.id.etAccountHolderName, R.id.etAccountNumber, R.id.etBankName,
            R.id.etBankBranch, R.id.etBankUniqueCode, R.id.etBankSwiftCode, R.id.etBankBeneficiaryAddress};
    private static final String[] KEYS = {"bank_account_holder_name", "bank_account_number", "bank_name",
            "bank_branch", "bank_unique_code", "bank_swift_code", "bank_beneficiary_address"};
    private static final String[] VALUES = {"Dana Reyes", "00123456789", "First Bank", "Elm Street",
            "FB-001", "FBUS33", "12 Elm Street"};

    /**
     * Reads a field's text from the screen's whole window through the inherited text helper.
     */
    private static String value(BankDetailActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void startsEmptyThenAddsWithPasswordThenUpdates() throws Exception {
        signIn();
        BankDetailActivity screen = launch(BankDetailActivity.class);
        // On a first visit each field must start blank before its value is typed.
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals("", value(screen, FIELDS[i]));
            type(screen, FIELDS[i], VALUES[i]);
        }
        saveWithPassword(screen, "secret123");
        // lastRequest gives the JSON body of the newest call to that path. Each sent key must
        // carry exactly what was typed at the same index.
        JSONObject added = server.lastRequest("add_bank_detail");
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(VALUES[i], added.getString(KEYS[i]));
        }
        assertTrue(screen.isFinishing());

        // A second launch finds saved details, so this save goes to update_bank_detail rather than
        // add_bank_detail.
        screen = launch(BankDetailActivity.class);
        assertEquals("First Bank", value(screen, R.id.etBankName));
        type(screen, R.id.etBankName, "Second Bank");
        saveWithPassword(screen, "secret123");
        JSONObject updated = server.lastRequest("update_bank_detail");
        assertEquals("Second Bank", updated.getString("bank_name"));
        // The update must carry the same token the session stores.
        assertEquals(SessionManager.getInstance(context).getSessionToken(), updated.get("token"));
        assertEquals("prov-1", updated.get("provider_id"));
        assertTrue(screen.isFinishing());
        // A third launch shows the new name, so later visits load the updated value.
        assertEquals("Second Bank", value(launch(BankDetailActivity.class), R.id.etBankName));
    }

    @Test
    public void formNeedsEveryFieldAndAPassword() throws Exception {
        signIn();
        BankDetailActivity screen = launch(BankDetailActivity.class);
        String message = context.getString(R.string.msg_plz_enter_remain_detail);
        // Each pass fills every field except the one at index missing, so exactly one blank field
        // is tested per pass.
        for (int missing = 0; missing < FIELDS.length; missing++) {
            for (int i = 0; i < FIELDS.length; i++) {
                type(screen, FIELDS[i], i == missing ? "" : VALUES[i]);
            }
            // Clearing recorded dialogs lets the null check below see only a dialog opened by this
            // click.
            ShadowDialog.reset();
            click(screen, R.id.ivToolbarIcon);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            // Focus must move to the blank field.
            assertTrue(screen.findViewById(FIELDS[missing]).hasFocus());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The final pass left the last field empty, so it is refilled here to complete the form.
        type(screen, FIELDS[FIELDS.length - 1], VALUES[FIELDS.length - 1]);
        // An empty password is refused with a toast and no add request is sent.
        saveWithPassword(screen, "");
        assertEquals(context.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
        assertFalse(server.paths().contains("add_bank_detail"));
        // A wrong password ends with the error_code_406 text, and the screen stays open.
        saveWithPassword(screen, "wrong-password");
        assertEquals(context.getString(R.string.error_code_406), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
